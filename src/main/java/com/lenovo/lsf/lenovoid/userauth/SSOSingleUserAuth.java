package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.Constants;

/**
 * The account that the account app keeps in AccountManager (type com.lenovo.lsf.account, one
 * account): its name, and its st for a realm.
 */
public class SSOSingleUserAuth {

    /**
     * The st that the account app gives for the realm, or null when it has no account or no st.
     * The account app holds a single account, so userName does not choose among accounts.
     */
    public static String syncGetStData(Context context, String rid, String userName, boolean notifyAuthFailure) {
        Account account = getAccount(context);
        if (account == null) {
            return null;
        }
        try {
            // Blocks until the account app answers, so call it off the main thread.
            return AccountManager.get(context).blockingGetAuthToken(account, rid, notifyAuthFailure);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUserName(Context context) {
        Account account = getAccount(context);
        return account == null ? null : account.name;
    }

    private static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE);
        // The first account of the type. Any others are ignored.
        return accounts.length > 0 ? accounts[0] : null;
    }
}
