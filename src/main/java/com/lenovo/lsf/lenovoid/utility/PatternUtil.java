package com.lenovo.lsf.lenovoid.utility;

import java.util.regex.Pattern;

/**
 * The two account name forms: an email address, or an 11-digit mobile number starting with 1
 * (the same forms that Utility.checkUserName accepts).
 */
public class PatternUtil {
    private static final Pattern EMAIL = Pattern.compile("\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * matches() needs the whole string, so "+8613800000000" or "138000000001" fail.
     */
    private static final Pattern PHONE = Pattern.compile("1[0-9]{10}");

    public static boolean checkEmail(String name) {
        // Null is neither form.
        return name != null && EMAIL.matcher(name).matches();
    }

    public static boolean checkPhoneNum(String name) {
        return name != null && PHONE.matcher(name).matches();
    }

    private PatternUtil() {
    }
}
