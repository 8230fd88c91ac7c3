package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.ui.DisplayService;

public final class SystemUtil {
	/** the service app, which shows pushed messages itself */
	private static final String SERVICE_PACKAGE = "com.lenovo.lsf";

	private SystemUtil() {
	}

	/** The installed version of the package, -1 if it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			// getPackageInfo throws for a package that is not installed.
			return -1;
		}
	}

	public static boolean isServicePackage(String packageName) {
		return SERVICE_PACKAGE.equals(packageName);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** An intent for this app's DisplayService. */
	public static Intent buildIntent(Context context, String action) {
		Intent intent = new Intent(action);
		// The intent names the class explicitly, so only this app's DisplayService receives it.
		intent.setClassName(context, DisplayService.class.getName());
		return intent;
	}
}
