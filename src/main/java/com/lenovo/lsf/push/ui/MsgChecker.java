package com.lenovo.lsf.push.ui;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lenovo.lsf.push.msg.Message2;

/** The package check of messages that name a package they need (pkgInfo). */
final class MsgChecker {

	private MsgChecker() {
	}

	/** A message shown anyway skips the package check. */
	static boolean isExempt(Message2 msg) {
		return msg.showAnyway;
	}

	/** The installed package that the message needs, at its version or newer; null if there is none. */
	static PackageInfo findPackage(Context context, Message2 msg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(msg.pkgInfo.packageName, 0);
			// An older installed version counts as missing. So does a package that is not
			// installed, whose lookup throws.
			return info.versionCode >= msg.pkgInfo.versionCode ? info : null;
		} catch (Exception e) {
			return null;
		}
	}
}
