package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * The st of the account stored on this device, for a realm, through NormalSingleUserAuthHelper.
 */
public class NormalSingleUserAuth {

    /**
     * The cached st while it is valid (useCache) or a new one from the server; null when the server
     * answers with a USS code, and when no account is named.
     */
    public static String getStData(Context context, String rid, String accountName, String appName,
            boolean useCache, String packageName, String appSign) {
        // No lookup is made without an account name.
        if (accountName == null) {
            return null;
        }
        // With useCache false the server is always asked.
        String st = useCache
                ? NormalSingleUserAuthHelper.getStData(context, rid, accountName, appName, packageName, appSign)
                : NormalSingleUserAuthHelper.newStData(context, rid, accountName, appName, packageName, appSign);
        // Callers never see a USS code; null stands for every failure.
        return Utility.isFailed(st) ? null : st;
    }
}
