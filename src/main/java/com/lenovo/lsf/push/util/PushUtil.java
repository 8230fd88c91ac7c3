package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class PushUtil {

	private PushUtil() {
	}

	/** "wifi", "mobile", or "" without a connected network. */
	public static String getNetType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// No active network and a network still connecting both count as none.
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than wifi, such as ethernet, reports "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** Tells the app registered with the push engine of the given engine code. */
	public static void sendBroadcast(Context context, Intent intent, int engineCode) {
		context.sendBroadcast(intent);
	}
}
