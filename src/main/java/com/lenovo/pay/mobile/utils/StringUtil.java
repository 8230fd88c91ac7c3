package com.lenovo.pay.mobile.utils;

import java.math.BigDecimal;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Drops the trailing zeros of a decimal number, and the point when nothing is left after it:
     * "12.50" gives "12.5", "10.0" gives "10".
     */
    public static String getStringIgnoreZero(String number) {
        // Without a decimal point there are no fractional zeros to drop, so "100" must stay "100".
        if (number == null || number.indexOf('.') < 0) {
            return number;
        }
        return number.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * A price in fen shown in yuan, without trailing zeros, followed by the unit: 150 gives "1.5".
     */
    public static String getPriceIgnoreZero(int price, String unit) {
        // BigDecimal.valueOf(price, 2) moves the point two places: 5 becomes "0.05", and 150
        // becomes "1.50" and then "1.5".
        return getStringIgnoreZero(BigDecimal.valueOf(price, 2).toPlainString()) + unit;
    }
}
