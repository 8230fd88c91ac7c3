package com.lenovo.lsf.push.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Apps' registrations with the push engine: per package a JSON object with "sid" and "engine_code". */
public final class RegUtil {
	static final String PREFS = "push_reg";

	private RegUtil() {
	}

	/** The registration of the package, null if it has none. */
	public static JSONObject getRegInfo(Context context, String packageName) {
		String reg = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(packageName, null);
		try {
			// Text that is not JSON reads as no registration.
			return reg == null ? null : new JSONObject(reg);
		} catch (JSONException e) {
			return null;
		}
	}
}
