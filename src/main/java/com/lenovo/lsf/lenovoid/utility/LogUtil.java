/*
 * Thin wrappers over android.util.Log. Each wrapper passes the message through String.valueOf, so
 * a null message is logged as the text "null".
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

/**
 * The account code's log, written to the Android log.
 */
public class LogUtil {
    private static final String TAG = "LenovoID";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The short form that logs under the shared TAG.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    private LogUtil() {
    }
}
