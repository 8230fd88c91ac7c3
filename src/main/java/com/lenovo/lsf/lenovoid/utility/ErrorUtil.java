/*
 * Turns server error codes into Android string resource ids and into log text. The static block
 * reads three index-aligned tables once into two maps: one from normalized code string to message,
 * and one from numeric code to table position. The resource lookups use these maps only to test
 * membership and build the resource name from the code itself, while the log helpers read the
 * message. Codes outside the tables fall back to a network-error resource for 300 to 599, and
 * otherwise to a default the caller supplies.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Locale;

public class ErrorUtil {

    /**
     * Table key form of each code: lower case, an underscore, then four digits. Position i here,
     * in ERROR_MSG and in ERROR_CODE must describe the same error, because the static block pairs
     * them only by index.
     */
    private final static String[] ERROR_USS_CODE = {"uss_0100", "uss_0101",
            "uss_0103", "uss_0104", "uss_0105", "uss_0106", "uss_0107",
            "uss_0108", "uss_0110", "uss_0111", "uss_0112", "uss_0113",
            "uss_0120", "uss_0121", "uss_0122", "uss_0123", "uss_0124",
            "uss_0125", "uss_0126", "uss_0127", "uss_0131", "uss_0135",
            "uss_0140", "uss_0141", "uss_0150", "uss_0151", "uss_0160",
            "uss_0161", "uss_0162", "uss_0163", "uss_0164", "uss_0170",
            "uss_0180", "uss_0181", "uss_0190", "uss_0191", "uss_0193",
            "uss_0194", "uss_0195", "uss_0200", "uss_0201", "uss_0210",
            "uss_0211", "uss_0212", "uss_0213", "uss_0214", "uss_0220",
            "uss_0221", "uss_0222", "uss_0230", "uss_0231", "uss_0404",
            "uss_0530", "uss_0531", "uss_0532", "uss_0540", "uss_0542",
            "uss_0550", "uss_0551", "uss_0560", "uss_0605", "uss_0606",
            "uss_0607", "uss_0608", "uss_0700", "uss_0701", "uss_0801"};

    /**
     * Messages paired by index with ERROR_USS_CODE; they reach callers only through getLogError,
     * never as a resource.
     */
    private final static String[] ERROR_MSG = {
            "\u65e0\u6548\u7684\u7528\u6237\u540d\uff0c\u9700\u8981\u68c0\u67e5\u7528\u6237\u540d\u683c\u5f0f\u662f\u5426\u6b63\u786e",
            "\u53e3\u4ee4\u9519\u8bef",
            "\u65e0\u6b64\u7528\u6237\uff0c\u8bf7\u68c0\u67e5\u7528\u6237\u540d\u662f\u5426\u6b63\u786e",
            "\u7528\u6237\u540d\u5df2\u5b58\u5728\uff0c\u4e0d\u5141\u8bb8\u91cd\u590d\u6ce8\u518c",
            "\u5e10\u53f7\u5fc5\u987b\u6fc0\u6d3b\u540e\u624d\u80fd\u767b\u5f55",
            "\u5207\u6362\u65b0\u8bbe\u5907\u524d\u5fc5\u987b\u4ece\u8001\u8bbe\u5907\u4e0a\u6ce8\u9500",
            "\u65e0\u6548\u7684\u5e10\u53f7ID",
            "\u8be5\u7528\u6237\u5df2\u6fc0\u6d3b\uff0c\u8bf7\u52ff\u91cd\u590d\u64cd\u4f5c",
            "\u65e0\u6548\u7684IMEI\uff0cSN\u6216MAC", "\u5e10\u53f7\u5df2\u88abdisable.",
            "\u8bbe\u5907\u6ce8\u518c\u5728SDI\u7cfb\u7edf\u4e2d\u6821\u9a8c\u4e0d\u5408\u6cd5",
            "\u53e3\u4ee4\u7c7b\u578b\u9519\u8bef", "\u65e0\u6548\u7684TGT",
            "\u65e0\u6548\u7684realm", "\u6b64\u670d\u52a1\u4e0d\u652f\u6301\u8be5realm",
            "\u8be5\u670d\u52a1\u65e0\u6743\u8bbf\u95ee",
            "\u627e\u4e0d\u5230\u4e0e\u6307\u5b9a\u7528\u6237\u6709\u5173\u7684\u7f13\u5b58",
            "\u5728\u7528\u6237\u7f13\u5b58\u4e2d\u627e\u4e0d\u5230\u6307\u5b9a\u7684Ticket",
            "Ticket\u503c\u89e3\u6790\u5931\u8d25",
            "\u5728\u7f13\u5b58\u4e2d\u627e\u4e0d\u5230\u6536\u56de\u65e0\u6548Ticket\u7684\u4fe1\u606f",
            "ticket\u548crealm\u4e0d\u4e00\u81f4\u8be5Ticket\u4e0d\u5c5e\u4e8e\u8be5\u5b89\u5168\u57df",
            "\u65e0\u6548\u7684\u8bf7\u6c42\u6570\u636e",
            "\u65e0\u6548\u7684\u9a8c\u8bc1\u7801\uff08\u9488\u5bf9\u4f7f\u7528\u56fe\u5f62\u9a8c\u8bc1\u7801\u7684\u63a5\u53e3\uff0c\u5982\u679c\u5ba2\u6237\u7aef\u63d0\u4ea4\u7684\u9a8c\u8bc1\u7801\u548c\u56fe\u5f62\u4e2d\u7684\u4e0d\u4e00\u81f4\uff0c\u670d\u52a1\u7aef\u8fd4\u56de\u8be5\u9519\u8bef\u77ed\u4fe1\u6821\u9a8c\u7801\u4e5f\u8fd4\u56de\u6b64\u9519\u8bef\uff09",
            "\u8fc7\u671f\u7684\u94fe\u63a5(\u8c03\u7528\u5e10\u53f7\u6fc0\u6d3b\u548c\u5bc6\u7801\u91cd\u7f6e\u63a5\u53e3\u540e\uff0c\u53d1\u81f3\u90ae\u4ef6\u4e2d\u94fe\u63a5\u5730\u5740\u5931\u6548)",
            "\u63d0\u4ea4\u7684\u5bc6\u7801\u627e\u56de\u7b54\u6848\u9519\u8bef", "\u8d26\u53f7\u5df2\u9501\u5b9a",
            "\u9700\u8981\u4f7f\u7528\u9a8c\u8bc1\u7801\uff08\u5728\u7533\u8bf7\u5e10\u53f7\u65f6\uff0c\u5982\u679c\u670d\u52a1\u7aef\u68c0\u6d4b\u5230\u5f02\u5e38\u884c\u4e3a\uff0c\u4f1a\u8fd4\u56de\u8be5\u9519\u8bef\u7ed9\u5ba2\u6237\u7aef\uff0c\u5ba2\u6237\u7aef\u9700\u8981\u4f7f\u7528\u56fe\u5f62\u9a8c\u8bc1\u7801\uff09",
            "pidpassword\u9519\u8bef", "bindpid\u65e0\u6548", "bindpid\u5df2\u88abdisable",
            "\u975e\u4e00\u952e\u6ce8\u518c\u672a\u8bbe\u7f6e\u5bc6\u7801\u7528\u6237",
            "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef(\u5bc6\u7801\u7684\u9650\u5236\u89c4\u5219\u662f:  4\uff5e20\u4f4d\u5b57\u7b26\uff0c\u5305\u62ec\u82f1\u6587\u5927\u5c0f\u5199\u5b57\u6bcd\u3001\u82f1\u6587\u6570\u5b57\u3001\u51cf\u53f7\u548c\u4e0b\u5212\u7ebf)",
            "\u5df2\u7ecf\u6821\u9a8c",
            "\u6821\u9a8c\u7801\u9519\u8bef\u6216\u5931\u6548\uff0c\u9488\u5bf9\u624b\u673a\u8d26\u53f7\u5bf9\u8d26\u53f7\u6821\u9a8c\u65f6\u53ef\u80fd\u4ea7\u751f",
            "(\u9488\u5bf9\u77ed\u4fe1\u6ce8\u518c\uff0c\u670d\u52a1\u7aef\u4e0d\u652f\u6301\u8be5\u8fd0\u8425\u5546\u7684\u53f7\u7801)  \u5c1a\u672a\u5f00\u901a\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u65b9\u5f0f\u6ce8\u518c",
            "\u4e09\u65b9\u767b\u5f55\u8d85\u65f6", "\u4e09\u65b9\u5e10\u53f7\u7ed1\u5b9a\u51fa\u73b0\u9519\u8bef,\u8bf7\u91cd\u8bd5\uff01",
            "\u8054\u60f3\u8d26\u53f7\u5df2\u7ecf\u7ed1\u5b9a\u5176\u5b83\u4e09\u65b9\u5e10\u53f7",
            "\u4e09\u65b9\u5e10\u53f7\u5df2\u7ecf\u7ed1\u5b9a\u5176\u5b83\u8054\u60f3\u5e10\u53f7",
            "\u63d0\u4ea4\u7684\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff0c\u65e0\u6cd5\u89e3\u6790\uff0c\u8bf7\u68c0\u67e5\u8bf7\u6c42\u6570\u636e\u683c\u5f0f\u662f\u5426\u5408\u6cd5",
            "\u63d0\u4ea4\u7684XML\u6570\u636e\u4e0d\u7b26\u5408XSD\u8981\u6c42\uff0c\u8bf7\u68c0\u67e5\u6570\u636e\u6b63\u786e\u6027",
            "appkey\u65e0\u6548",
            "\u4e09\u65b9\u8d26\u53f7\u672a\u7ed1\u5b9a\uff0c\u4e09\u65b9\u7528\u6237\u540d\u975e\u8054\u60f3\u8d26\u53f7",
            "\u4e09\u65b9\u8d26\u53f7\u672a\u7ed1\u5b9a\uff0c\u4e09\u65b9\u7528\u6237\u540d\u4e3a\u8054\u60f3\u8d26\u53f7",
            "\u4e09\u65b9\u8d26\u53f7\u672a\u7ed1\u5b9a",
            "\u4e09\u65b9\u8d26\u53f7\u672a\u7ed1\u5b9a\uff0c\u4e09\u65b9\u7528\u6237\u540d\u4e3a\u8054\u60f3\u975e\u4fe1\u4efb\u57df\u8d26\u53f7\uff0c\u9700\u8981\u624b\u52a8\u7ed1\u5b9a",
            "accesstoken\u6821\u9a8c\u4e0d\u5408\u6cd5", "authcode\u6821\u9a8c\u4e0d\u5408\u6cd5",
            "tid \u4e0d\u5408\u6cd5", "thirdName\u65e0\u6548", "\u7ed1\u5b9a\u8d26\u53f7\u4e0d\u7b26\u5408\u89c4\u5219",
            "\u8be5\u63a5\u53e3\u5df2\u8fc7\u65f6\uff0c\u670d\u52a1\u7aef\u4e0d\u518d\u652f\u6301\u5ba2\u6237\u7aef\u5e94\u63d0\u793a\u7528\u6237\u5347\u7ea7\u7248\u672c",
            "\u65e0\u6548\u7684lpsst", "Ticket\u548crealm\u4e0d\u4e00\u81f4", "\u672a\u63d0\u4f9blpsst\u4fe1\u606f",
            "\u65e0\u6548\u7684lpsust", "\u672a\u63d0\u4f9blpsust\u4fe1\u606f",
            "\u65e0\u6548\u7684\u8de8\u5b89\u5168\u670d\u52a1\u7968\u636e",
            "\u4e0d\u7b26\u5408\u5e94\u7528\u7684\u8de8\u5b89\u5168\u57df\u670d\u52a1\u7968\u636e\u5f3a\u5ea6\u8981\u6c42",
            "\u8fdc\u7a0b\u56fe\u7247\u6821\u9a8c\u5931\u8d25",
            "\u7528\u4e8eGateway\u4f7f\u7528silentlogin\u65b9\u5f0f\u767b\u5f55\u5931\u8d25",
            "\u65e0\u6548\u7684\u56de\u8c03\u5730\u5740", "\u65e0\u6548\u7684\u7b7e\u540d",
            "\u65e0\u6548\u7684\u9a8c\u8bc1\u968f\u673a\u6570",
            "\u8bf7\u6c42\u5730\u5740\u65e0\u6548\uff08\u7528\u4e8eGateway\u548cProxy\u63a5\u53e3\uff09",
            "\u65e0\u6743\u9650\u83b7\u53d6\u5bf9\u5e94realm\u7684UST", "\u7528\u6237\u6388\u6743\u62d2\u7edd"};

    /**
     * Numeric form of the same codes in ascending order, which keeps each SparseIntArray.append in
     * the static block a cheap add at the end.
     */
    private final static int[] ERROR_CODE = {100, 101, 103, 104, 105, 106,
            107, 108, 110, 111, 112, 113, 120, 121, 122, 123, 124, 125, 126,
            127, 131, 135, 140, 141, 150, 151, 160, 161, 162, 163, 164, 170,
            180, 181, 190, 191, 193, 194, 195, 200, 201, 210, 211, 212, 213,
            214, 220, 221, 222, 230, 231, 404, 530, 531, 532, 540, 542, 550,
            551, 560, 605, 606, 607, 608, 700, 701, 801};

    /**
     * Keyed by the normalized string code, e.g. "uss_0151"; getErrorMessage(String) uses it only
     * to test membership.
     */
    private final static HashMap<String, String> ERROR_MAP = new HashMap<>();
    // maps a numeric error code to its 1-based index in the tables above
    private final static SparseIntArray ERROR_ARRAY = new SparseIntArray();

    static {
        // The loop runs to ERROR_CODE.length, so the other two tables need at least that many
        // entries or class initialization fails with an index error.
        for (int i = 0; i < ERROR_CODE.length; i++) {
            ERROR_MAP.put(ERROR_USS_CODE[i], ERROR_MSG[i]);
            // Storing i + 1 keeps every value above zero, because SparseIntArray.get returns 0 for
            // a missing key; code 100 at index 0 is stored as 1 and still counts as present.
            ERROR_ARRAY.append(ERROR_CODE[i], i + 1);
        }
    }

    private ErrorUtil() {
    }

    /**
     * Accepts codes in either case and with a dash. "USS-0135" becomes "uss_0135", is found in the
     * table, and returns the id of com_lenovo_lsf_error_uss_0135. A code missing from the table is
     * tried as a plain number: "503" goes through netError to the network-exception resource,
     * while "USS-9999" fails to parse and defRes comes back. ussCode must not be null.
     */
    public static int getErrorMessage(Context context, String ussCode, int defRes) {
        String code = ussCode.toLowerCase(Locale.US).replace("-", "_");
        if (ERROR_MAP.containsKey(code)) {
            defRes = ResourceProxy.getResource(context, "string", "com_lenovo_lsf_error_" + code);
        } else {
            try {
                // Parses the caller's original string, not the normalized one, so only bare digits
                // reach netError.
                int parseCode = Integer.parseInt(ussCode);
                defRes = netError(context, parseCode, defRes);
            } catch (Exception e) {
                // not a numeric code, keep the default resource
            }
        }
        return defRes;
    }

    /**
     * Numeric variant: a table code such as 135 gives com_lenovo_lsf_error_uss_0135, and anything
     * else goes to netError. Because the table is checked first, 404 and the 5xx codes it lists
     * get their own resource rather than the network one.
     */
    public static int getErrorMessage(Context context, int errorCode, int defRes) {
        return ERROR_ARRAY.get(errorCode) > 0
                ? ResourceProxy.getResource(context, "string", "com_lenovo_lsf_error_uss_0" + errorCode)
                : netError(context, errorCode, defRes);
    }

    /**
     * The half-open range 300 to 599 maps to the shared network-exception resource; e.g. 502 gets
     * it, while 299 and 600 return defRes unchanged.
     */
    private static int netError(Context context, int error, int defRes) {
        return error >= 300 && error < 600
                ? ResourceProxy.getResource(context, "string", "com_lenovo_lsf_error_net_exception") : defRes;
    }

    /**
     * Produces "code-message" in the caller's own spelling, e.g. "USS-0120-" followed by the table
     * text; for an unknown code the map returns null and string concatenation appends the word
     * null.
     */
    public static String getLogError(String ussCode) {
        return ussCode + "-" + ERROR_MAP.get(ussCode.toLowerCase(Locale.US).replace("-", "_"));
    }

    /**
     * Prefixes "uss_0", so a three-digit code such as 120 becomes the table key uss_0120.
     */
    public static String getLogError(int errorCode) {
        return getLogError("uss_0" + errorCode);
    }

    /**
     * The verify-code default is resolved first and passed as defRes, so it is returned only when
     * the code is neither in the table nor in the network range.
     */
    public static int getVerifyCodeError(Context context, String ussCode) {
        return getErrorMessage(context, ussCode,
                ResourceProxy.getResource(context, "string", "com_lenovo_lsf_error_verifycode_exception"));
    }

    /**
     * Same pattern as getVerifyCodeError, with the registration default as the fallback.
     */
    public static int getRegistError(Context context, String ussCode) {
        return getErrorMessage(context, ussCode,
                ResourceProxy.getResource(context, "string", "com_lenovo_lsf_error_regist_default"));
    }
}
