package com.lenovo.lsf.push.log;

import android.content.Context;
import android.util.Log;

/** The push code's log: each line goes to the Android log under its tag. */
public final class Log2 {

	private Log2() {
	}

	public static void debug(Context context, String tag, String msg) {
		// Unlike LogUtil, msg is passed as is, so callers must not pass null.
		Log.d(tag, msg);
	}

	public static void verbose(Context context, String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void info(Context context, String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(Context context, String tag, String msg) {
		Log.e(tag, msg);
	}
}
