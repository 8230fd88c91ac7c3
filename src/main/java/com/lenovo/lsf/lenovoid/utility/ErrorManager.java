/*
 * Keeps the most recent error code and message in one process-wide singleton. Creation and reset
 * share the ErrorManager.class lock, while reads and writes of the two fields share the instance
 * lock. Callers record an error in one of two ways: they pass a ready message, or they pass a code
 * that one of two lookup methods turns into a string resource. The getters return whatever the
 * last of these calls stored, and after clean the next getInstance starts from nulls.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.res.Resources;

public class ErrorManager {
    private final static String TAG = "ErrorManager";
    /**
     * Created lazily by getInstance and set back to null by clean, both under the
     * ErrorManager.class lock, so a reset can't interleave with creation.
     */
    private static ErrorManager instance = null;
    private String error_code;
    private String error_message;

    public synchronized static ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance call builds a fresh one with null code and
     * message; a caller still holding the old reference keeps its values.
     */
    public void clean(Context context) {
        synchronized (ErrorManager.class) {
            instance = null;
        }
    }

    public synchronized void addError(String error_code, String error_message) {
        LogUtil.d(TAG, "Error code = " + error_code + ";Error message = "
                + error_message);
        this.error_code = error_code;
        this.error_message = error_message;
    }

    public synchronized String getErrorCode() {
        return error_code;
    }

    public synchronized String getErrorMessage() {
        return error_message;
    }

    /**
     * Records errorCode and resolves its message from the app's string resources. Each listed code
     * picks one resource, and several codes share one: 100, 103 and 135 all give error3. Any
     * unlisted code gets the same resource as 200. For example, addError("135", ctx) stores "135"
     * and the text of com_lenovo_lsf_psauthen_error3. errorCode must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public synchronized void addError(String errorCode, Context mContext) {
        int resId;
        final String packageName;
        final Resources rs;
        // If the package name or resources can't be read, the method returns before touching
        // either field, so the previous error stays in place.
        try {
            packageName = mContext.getPackageName();
            rs = mContext.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The code is stored before the lookup, so it changes even when the message ends up as the
        // unknown-error text.
        error_code = errorCode;
        if (errorCode.equalsIgnoreCase("-1")) {
            // A fully qualified name of the form package:string/entry lets getIdentifier work
            // without separate type or package arguments.
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error1", null, null);
        } else if (errorCode.equalsIgnoreCase("101")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error4", null, null);
        } else if (errorCode.equalsIgnoreCase("100")
                || errorCode.equalsIgnoreCase("103")
                || errorCode.equalsIgnoreCase("135")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error3", null, null);
        } else if (errorCode.equalsIgnoreCase("105")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error5", null, null);
        } else if (errorCode.equalsIgnoreCase("111")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error6", null, null);
        } else if (errorCode.equalsIgnoreCase("151")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error7", null, null);
        } else if (errorCode.equalsIgnoreCase("200")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error8", null, null);
        } else if (errorCode.equalsIgnoreCase("202")) {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error2", null, null);
        } else if (errorCode.equalsIgnoreCase("204")) {
            // These branches go through ResourceProxy with a short entry name instead of a
            // package-qualified one.
            resId = ResourceProxy.getIdentifier(mContext, "string",
                    "psauthen_error10");
        } else if (errorCode.equalsIgnoreCase("999")) {
            resId = ResourceProxy.getIdentifier(mContext, "string",
                    "psauthen_text20");
        } else if (errorCode.equalsIgnoreCase("120")) {
            resId = ResourceProxy.getIdentifier(mContext, "string", "tgt_error");
        } else if (errorCode.equalsIgnoreCase("104")) {
            resId = ResourceProxy.getResource(mContext, "string",
                    "com_lenovo_lsf_error_uss_0104");
        } else {
            resId = rs.getIdentifier(packageName
                    + ":string/com_lenovo_lsf_psauthen_error8", null, null);
        }
        if (resId != -1) {
            error_message = rs.getString(resId);
            return;
        }
        error_message = "unknown error";
    }

    /**
     * Uses the same code table as addError(String, Context), but every entry goes through
     * ResourceProxy.getIdentifier with a short name. Here 121 has its own entry, while 104 falls
     * to the default. For example, "999" yields the psauthen_text20 string, and "300" yields the
     * same psauthen_error8 string as "200".
     */
    public synchronized String getErrorString(Context mContext, String errorCode) {
        String ErrorStr;
        final Resources rs = mContext.getResources();

        if (errorCode.equalsIgnoreCase("-1")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error1"));
        } else if (errorCode.equalsIgnoreCase("101")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error4"));
        } else if (errorCode.equalsIgnoreCase("100")
                || errorCode.equalsIgnoreCase("103")
                || errorCode.equalsIgnoreCase("135")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error3"));
        } else if (errorCode.equalsIgnoreCase("105")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error5"));
        } else if (errorCode.equalsIgnoreCase("111")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error6"));
        } else if (errorCode.equalsIgnoreCase("151")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error7"));
        } else if (errorCode.equalsIgnoreCase("200")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error8"));
        } else if (errorCode.equalsIgnoreCase("202")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error2"));
        } else if (errorCode.equalsIgnoreCase("204")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error10"));
        } else if (errorCode.equalsIgnoreCase("999")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_text20"));
        } else if (errorCode.equalsIgnoreCase("120")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "tgt_error"));
        } else if (errorCode.equalsIgnoreCase("121")) {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "lenovouser_login_error13"));
        } else {
            ErrorStr = rs.getString(ResourceProxy.getIdentifier(mContext,
                    "string", "psauthen_error8"));
        }
        // Both fields are written only after a string has been read, so a lookup that throws
        // leaves the previous error intact.
        error_message = ErrorStr;
        error_code = errorCode;
        return ErrorStr;
    }

    private ErrorManager() {
    }
}
