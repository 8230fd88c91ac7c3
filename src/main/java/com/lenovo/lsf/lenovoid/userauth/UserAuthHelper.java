package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.Constants;

/**
 * The device's accounts of type com.lenovo.lsf.account in AccountManager, and their user data.
 */
public class UserAuthHelper {
    /**
     * The account with that name, or null when there is none.
     */
    public static Account getAccountByName(Context context, String name) {
        // Case-sensitive. A null name never matches.
        for (Account account : AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    public static String getUserData(Context context, String key, Account account) {
        // A null account gives null, the same as a missing key.
        if (account == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(account, key);
    }

    public static void setUserData(Context context, String key, String value, Account account) {
        // With a null account the value is silently not stored.
        if (account != null) {
            AccountManager.get(context).setUserData(account, key, value);
        }
    }

    private UserAuthHelper() {
    }
}
