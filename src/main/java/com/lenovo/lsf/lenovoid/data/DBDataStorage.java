package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store behind DataCache: the accounts logged in on this device with their user data,
 * each account's st per realm (token, ttl and fetch time), SSO tokens, common data, the login
 * history, and the user id and location per package.
 */
public class DBDataStorage {
    private static final String DB_NAME = "lenovoid.db";
    /**
     * Raising this runs onUpgrade, which does nothing, so the existing tables stay as they are.
     */
    private static final int DB_VERSION = 1;

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE accounts (name TEXT PRIMARY KEY)");
            // One value per account and type, so setUserData overwrites the earlier value.
            db.execSQL("CREATE TABLE userdata (account TEXT, type TEXT, value TEXT, PRIMARY KEY (account, type))");
            db.execSQL("CREATE TABLE authtokens (account TEXT, type TEXT, authtoken TEXT, authtokenTtl TEXT,"
                    + " authtokenTime TEXT, PRIMARY KEY (account, type))");
            // type is not part of the key, so storing another type for the same userid,
            // otheruserbean and package replaces the row.
            db.execSQL("CREATE TABLE ssotokens (userid TEXT, type TEXT, otheruserbean TEXT, ssoauthtoken TEXT,"
                    + " packagename TEXT, PRIMARY KEY (userid, otheruserbean, packagename))");
            db.execSQL("CREATE TABLE commondata (type TEXT PRIMARY KEY, value TEXT)");
            // One row per name; a later login only moves its time.
            db.execSQL("CREATE TABLE history (name TEXT PRIMARY KEY, time INTEGER)");
            db.execSQL("CREATE TABLE packages (packagename TEXT PRIMARY KEY, userid TEXT, location TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static void setUserId(Context context, String packageName, String uid) {
        // Only the userid column changes; the location stays.
        setPackageValue(context, packageName, "userid", uid);
    }

    public static String getUserId(Context context, String packageName) {
        return query(context, "packages", "userid", "packagename=?", packageName);
    }

    public static void setLocation(Context context, String packageName, String location) {
        // Only the location column changes; the userid stays.
        setPackageValue(context, packageName, "location", location);
    }

    public static String getLocation(Context context, String packageName) {
        return query(context, "packages", "location", "packagename=?", packageName);
    }

    /**
     * True when the account was not stored yet.
     */
    public static boolean addAccount(Context context, String accountName) {
        ContentValues values = new ContentValues();
        values.put("name", accountName);
        // With CONFLICT_IGNORE an existing name gives -1, so false means already stored or a
        // failed insert.
        return open(context).insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Forgets the account with its user data and tokens.
     */
    public static void removeAccount(Context context, String accountName) {
        // The account's history row and SSO tokens stay.
        delete(context, "accounts", "name=?", accountName);
        delete(context, "userdata", "account=?", accountName);
        removeAuthTokenByAccount(context, accountName);
    }

    public static void removeAuthTokenByAccount(Context context, String accountName) {
        delete(context, "authtokens", "account=?", accountName);
    }

    /**
     * Stores the account's st for the realm (type), with its ttl and the time it was fetched.
     */
    public static boolean setAuthToken(Context context, String accountName, String type, String token, String ttl,
            String time) {
        ContentValues values = new ContentValues();
        values.put("account", accountName);
        values.put("type", type);
        values.put("authtoken", token);
        values.put("authtokenTtl", ttl);
        values.put("authtokenTime", time);
        // The key is account and type, so a new st for the realm replaces the old one.
        return replace(context, "authtokens", values);
    }

    public static boolean setSsoAuthToken(Context context, String userId, String type, String otherUserBean,
            String ssoAuthToken, String packageName) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("type", type);
        values.put("otheruserbean", otherUserBean);
        values.put("ssoauthtoken", ssoAuthToken);
        values.put("packagename", packageName);
        return replace(context, "ssotokens", values);
    }

    /**
     * One column (authtoken, authtokenTtl or authtokenTime) of the account's st for the realm (type).
     */
    public static String getAuthTokenByColumName(Context context, String accountName, String type, String column) {
        // column goes into the query as a column name and is not bound, so only the three names
        // listed above belong here.
        return query(context, "authtokens", column, "account=? AND type=?", accountName, type);
    }

    public static String getSsoAuthTokenByColumName(Context context, String otherUserBean, String packageName,
            String userId) {
        return query(context, "ssotokens", "ssoauthtoken", "otheruserbean=? AND packagename=? AND userid=?",
                otherUserBean, packageName, userId);
    }

    /**
     * Forgets every account's st for the realm (type).
     */
    public static void deleteAuthToken(Context context, String type, boolean isApk) {
        // isApk makes no difference.
        delete(context, "authtokens", "type=?", type);
    }

    public static void deleteSsoAuthToken(Context context, Account account) {
        // The SSO rows are matched by the account's name as userid.
        delete(context, "ssotokens", "userid=?", account.name);
    }

    /**
     * The stored account names, null when there is none.
     */
    public static String[] getAccounts(Context context) {
        List<String> names = queryAll(context, "accounts", "name", null);
        // Null rather than an empty array when nothing is stored.
        return names.isEmpty() ? null : names.toArray(new String[names.size()]);
    }

    public static void setUserData(Context context, String type, String value, String accountName) {
        ContentValues values = new ContentValues();
        values.put("account", accountName);
        values.put("type", type);
        values.put("value", value);
        replace(context, "userdata", values);
    }

    public static String getUserData(Context context, String type, String accountName) {
        return query(context, "userdata", "value", "account=? AND type=?", accountName, type);
    }

    public static void setCommenData(Context context, String type, String value) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("value", value);
        replace(context, "commondata", values);
    }

    public static String getCommenData(Context context, String type) {
        return query(context, "commondata", "value", "type=?", type);
    }

    public static void addHistory(Context context, String username) {
        ContentValues values = new ContentValues();
        values.put("name", username);
        // Milliseconds; a repeated login replaces the earlier time.
        values.put("time", System.currentTimeMillis());
        replace(context, "history", values);
    }

    /**
     * The names that logged in on this device, latest first.
     */
    public static List<String> getHistories(Context context) {
        return queryAll(context, "history", "name", "time DESC");
    }

    private static OpenHelper helper;
    private static Context helperContext;

    /**
     * One open database for the application, shared by all threads.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        // Keyed on the application context, so the helper holds no Activity. A different
        // application context closes the old helper and opens a new one on it.
        Context application = context.getApplicationContext();
        if (helper == null || helperContext != application) {
            if (helper != null) {
                helper.close();
            }
            helper = new OpenHelper(application);
            helperContext = application;
        }
        // The first call creates the file and runs onCreate.
        return helper.getWritableDatabase();
    }

    private static void setPackageValue(Context context, String packageName, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        SQLiteDatabase db = open(context);
        // Update first and insert only when no row matched. A REPLACE insert would null the
        // package's other column.
        if (db.update("packages", values, "packagename=?", new String[] {packageName}) == 0) {
            values.put("packagename", packageName);
            db.insert("packages", null, values);
        }
    }

    private static boolean replace(Context context, String table, ContentValues values) {
        // CONFLICT_REPLACE deletes the conflicting row before inserting, so any column missing
        // from values ends up null.
        return open(context).insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private static void delete(Context context, String table, String where, String... args) {
        open(context).delete(table, where, args);
    }

    private static String query(Context context, String table, String column, String where, String... args) {
        Cursor cursor = open(context).query(table, new String[] {column}, where, args, null, null, null);
        try {
            // Only the first row counts; no row and a stored null both give null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static List<String> queryAll(Context context, String table, String column, String orderBy) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = open(context).query(table, new String[] {column}, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    private DBDataStorage() {
    }
}
