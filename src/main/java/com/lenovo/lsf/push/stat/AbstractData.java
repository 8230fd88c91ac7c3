package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.push.stat.vo.AppInstall;

import org.json.JSONException;
import org.json.JSONObject;

/** The apps that messages' downloads brought, per fbid. */
public final class AbstractData {
	private static final String PREFS = "push_app_download";

	private AbstractData() {
	}

	/** The app downloaded for the message, null if none is recorded. */
	public static AppInstall getAppData(Context context, String fbid) {
		// One record per fbid.
		String data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(fbid, null);
		if (data == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			AppInstall app = new AppInstall();
			// A record that lacks the package or the version throws here and reads as none.
			app.packageName = json.getString("packageName");
			app.targetVersion = json.getString("targetVersion");
			return app;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Records the message's download; an empty package or version keeps the one recorded before. */
	public static synchronized void addAppDownload(Context context, String packageName, String targetVersion, String fbid, String apkPath) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONObject json = new JSONObject(prefs.getString(fbid, "{}"));
			if (!TextUtils.isEmpty(packageName)) {
				json.put("packageName", packageName);
			}
			if (!TextUtils.isEmpty(targetVersion)) {
				json.put("targetVersion", targetVersion);
			}
			// Always overwritten. A null apkPath removes the key.
			json.put("apkPath", apkPath);
			// commit writes synchronously, so getAppData sees the record once this returns.
			prefs.edit().putString(fbid, json.toString()).commit();
		} catch (JSONException e) {
			// the store holds only JSON that this method wrote
		}
	}
}
