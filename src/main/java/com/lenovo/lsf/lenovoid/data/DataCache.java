/*
 * Gives the rest of the library one lazily created singleton through which account, token, user
 * and history data are read and written. Most methods pass straight through to DBDataStorage or
 * SharedPreferenceDataStorage, and only a few choose a source per call. getAccounts and
 * getUserData read the system AccountManager first when Utility.isCalledByAPK is true. getValue
 * and setValue send one fixed sid through UserAuthHelper and other sids to the "userdata"
 * preferences. getHistories and getNonLenovoAccount combine the stored login history with email-
 * or phone-style names of device accounts of other types, returning either the union or only the
 * names missing from the history.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class DataCache {

    /**
     * Created on the first call to getInstance and kept in this static field afterwards; DataCache
     * has no other state.
     */
    private static DataCache instance = null;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public synchronized static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void setUserId(Context context, String packageName, String uid) {
        DBDataStorage.setUserId(context, packageName, uid);
    }

    public String getUserId(Context context, String packageName) {
        return DBDataStorage.getUserId(context, packageName);
    }

    public void setLocation(Context context, String packageName, String location) {
        DBDataStorage.setLocation(context, packageName, location);
    }

    public String getLocation(Context context, String packageName) {
        return DBDataStorage.getLocation(context, packageName);
    }

    public boolean addAccount(Context context, String accountName) {
        return DBDataStorage.addAccount(context, accountName);
    }

    public void removeAccount(Context context, String accountName) {
        DBDataStorage.removeAccount(context, accountName);
    }

    public void removeAuthTokenByAccount(Context context, String accountName) {
        DBDataStorage.removeAuthTokenByAccount(context, accountName);
    }

    public boolean setAuthToken(Context context, String accountName, String type, String token, String ttl, String time) {
        return DBDataStorage.setAuthToken(context, accountName, type, token, ttl, time);
    }

    public boolean setSsoAuthToken(Context context, String userId, String type, String otheruserbean, String ssoauthtoken, String packagename) {
        return DBDataStorage.setSsoAuthToken(context, userId, type, otheruserbean, ssoauthtoken, packagename);
    }

    public String getAuthTokenByColumName(Context context, String accountName, String type, String column) {
        return DBDataStorage.getAuthTokenByColumName(context, accountName, type, column);
    }

    public String getSsoAuthTokenByColumName(Context context,  String otheruserbaen,String packagename,String userid) {
        return DBDataStorage.getSsoAuthTokenByColumName(context, otheruserbaen,packagename,userid);
    }

    public void deleteAuthToken(Context context, String type, boolean isApk) {
        DBDataStorage.deleteAuthToken(context, type, isApk);
    }

    public void deleteSsoAuthToken(Context context,Account account) {
        DBDataStorage.deleteSsoAuthToken(context,account);
    }

    /**
     * On the AccountManager path an empty result gives null, not an empty array, so callers must
     * check for null.
     */
    public String[] getAccounts(Context context) {
        String[] accountNames = null;
        if (Utility.isCalledByAPK(context)) {
            AccountManager am = AccountManager.get(context);
            // Only accounts of the library's own type are listed here, the same type that
            // getHistories skips.
            Account[] accounts = am.getAccountsByType("com.lenovo.lsf.account");
            if (accounts != null && accounts.length > 0) {
                accountNames = new String[accounts.length];
                // i indexes the output array in step with the for-each loop, so names keep the
                // order AccountManager returned.
                int i = 0;
                for (Account account : accounts) {
                    accountNames[i++] = account.name;
                }
            }
        } else {
            accountNames = DBDataStorage.getAccounts(context);
        }
        return accountNames;
    }

    public void setUserData(Context context, String type, String value, String accountname) {
        DBDataStorage.setUserData(context, type, value, accountname);
    }

    public String getUserData(Context context, String type, String accountname) {
        String value = null;

        // On the APK path the AccountManager value wins, and the database is read only when that
        // value is null or an empty string.
        if (Utility.isCalledByAPK(context)) {
            Account account = UserAuthHelper.getAccountByName(context, accountname);
            // Reads through getValue with the fixed sid, so st-type values are cut at their first
            // '#'.
            value = getValue(context, "LenovoUser", type, account);
            if (!TextUtils.isEmpty(value))
                return value;
        }
        value = DBDataStorage.getUserData(context, type, accountname);
        return value;
    }

    public void setCommenData(Context context, String type, String value) {
        DBDataStorage.setCommenData(context, type, value);
    }

    public String getCommenData(Context context, String type) {
        return DBDataStorage.getCommenData(context, type);
    }

    public boolean delAllStValue(Context context, Account account) {
        return SharedPreferenceDataStorage.delAllStValue(context);
    }

    public String getUserDataSid(Context context, String sid, String type, Account account) {
        return SharedPreferenceDataStorage.getUserDataSid(context, sid, type, account);
    }

    public String getLdsValue(Context context, String sid) {
        return SharedPreferenceDataStorage.getLdsValue(context, sid);
    }

    public boolean setLdsValue(Context context, String serviceid, String value) {
        return SharedPreferenceDataStorage.setLdsValue(context, serviceid, value);
    }

    public boolean delLdsAllValues(Context context) {
        return SharedPreferenceDataStorage.delLdsAllValues(context);
    }

    /**
     * Returns null when nothing is stored or when any step throws, since the catch resets result.
     */
    public String getValue(Context context, String sid, String type, Account account) {
        String result = null;
        try {
            if ("LenovoUser".equals(sid)) {
                // indexOf matches "st" anywhere in the type, so a type such as "first" also takes
                // this path.
                if (type.indexOf("st") >= 0) {
                    // st values are stored as "value#..."; only the first part is returned
                    result = UserAuthHelper.getUserData(context, sid + "#" + type, account);
                    // Example: a stored "abc#123" yields "abc"; a value with no '#' comes back
                    // whole.
                    if (result != null)
                        return result.split("#")[0];
                }
                // Non-st types, and st types with no stored value, are read here without
                // splitting.
                result = UserAuthHelper.getUserData(context, sid + "#" + type, account);
            } else {
                String accountnmae = null;
                if (account != null)
                    accountnmae = account.name;
                // The preference key is sid#type, with #accountName when an account is present,
                // as setValue writes it.
                result = SharedPreferenceDataStorage.getUserDataSid(context, sid, type, account);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;

    }

    /**
     * Returns whether the chosen preference write succeeded; any exception yields false.
     */
    public boolean setValue(Context context, String sid, String type, String value, Account account) {
        boolean result = false;
        try {
            if ("LenovoUser".equals(sid)) {
                // For the fixed sid the value is stored through UserAuthHelper first, and the
                // result then depends only on the preference write chosen below; types that are
                // neither st nor "Userid" return true without touching preferences.
                UserAuthHelper.setUserData(context, sid + "#" + type, value, account);
                if (type.indexOf("st") >= 0) {
                    // setStValue stores only the key sid#type, not the value, so the st file
                    // records which st types have been set.
                    result = SharedPreferenceDataStorage.setStValue(context, sid, type, value, account);
                } else if ("Userid".equals(type))
                    result = SharedPreferenceDataStorage.setUserIdValue(context, sid, type, value, account);
                else
                    result = true;
            } else
                result = SharedPreferenceDataStorage.setUserDataValue(context, sid, type, value, account);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

    public void addHistory(Context context, String username) {
        // A null context or an empty name is ignored without any error.
        if (context != null && !TextUtils.isEmpty(username)) {
            DBDataStorage.addHistory(context, username);
        }
    }

    public String[] getHistories(Context context) {
        if (context == null) {
            return null;
        }
        // The stored history is the base list and keeps its order; device account names are
        // appended after it.
        List<String> tmphistories = DBDataStorage.getHistories(context);

        AccountManager mAccountManager = AccountManager.get(context);
        Account[] accounts = mAccountManager.getAccounts();
        if (accounts != null && accounts.length > 0) {
            for (Account a : accounts) {
                String type = a.type;
                // Accounts of the library's own type are skipped; of the rest, only names that
                // pass the email or phone-number check are added, and names already in the list
                // are not repeated.
                if (!"com.lenovo.lsf.account".equals(type)) {
                    String name = a.name;
                    if (!TextUtils.isEmpty(name) && !tmphistories.contains(name)) {
                        if (PatternUtil.checkEmail(name)) {
                            tmphistories.add(name);
                        } else if (PatternUtil.checkPhoneNum(name)) {
                            tmphistories.add(name);
                        }
                    }
                }
            }
        }
        // Sized exactly, so toArray fills and returns this array; an empty list gives a
        // zero-length array.
        String[] histories = new String[tmphistories.size()];
        return tmphistories.toArray(histories);
    }

    public String[] getNonLenovoAccount(Context context) {
        if (context == null) {
            return null;
        }
        // Here the history is used only to exclude names: the result holds device names that are
        // not in it.
        List<String> tmphistories = DBDataStorage.getHistories(context);

        AccountManager mAccountManager = AccountManager.get(context);
        Account[] accounts = mAccountManager.getAccounts();
        List<String> nonlenovoaccountslist = new ArrayList<String>();
        if (accounts != null && accounts.length > 0) {
            for (Account a : accounts) {
                String type = a.type;
                if (!"com.lenovo.lsf.account".equals(type)) {
                    String name = a.name;
                    // The second contains check stops two device accounts with the same name, such
                    // as one email under two account types, from both being listed.
                    if (!TextUtils.isEmpty(name) && !tmphistories.contains(name)
                        && !nonlenovoaccountslist.contains(name)) {
                        if (PatternUtil.checkEmail(name)) {
                            nonlenovoaccountslist.add(name);
                        } else if (PatternUtil.checkPhoneNum(name)) {
                            nonlenovoaccountslist.add(name);
                        }
                    }
                }
            }
        }
        String[] nonlenovoaccounts = new String[nonlenovoaccountslist.size()];
        return nonlenovoaccountslist.toArray(nonlenovoaccounts);
    }

    public void setLastTimeVisit(Context context, String lasttime) {
        SharedPreferenceDataStorage.setLastTimeVisit(context, lasttime);
    }

    public String getLastTimeVisit(Context context) {
        return SharedPreferenceDataStorage.getLastTimeVisit(context);
    }

    private DataCache() {

    }
}
