/*
 * Reads and writes string values in one private SharedPreferences file. Each write uses commit,
 * which is synchronous, so the caller waits until the value is stored.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The cashier's string settings (config versions, server config, channel list) in SharedPreferences.
 */
public class PreferencesHelper {

    private static final String PREFS_NAME = "com_lenovo_pay_config";

    private SharedPreferences mPrefs;

    public PreferencesHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * All entries go through one editor and a single commit, so the batch is stored together
     * instead of one write per key.
     */
    public void putMap(Map<String, String> map) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null value removes that key, as SharedPreferences.Editor.putString does with null.
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
