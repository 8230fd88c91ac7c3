package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Counters kept in the app's shared preferences of the given name. */
public final class PrefStore {
	private final SharedPreferences prefs;

	public PrefStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		// A key never written reads as 0.
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
