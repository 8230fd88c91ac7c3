/*
 * A process-wide singleton that logs each display error and stores it in the "push_feedback"
 * shared preferences, keyed by fbid. A later error for the same fbid overwrites the earlier one.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.log.Log2;
import com.lenovo.lsf.push.msg.Message2;

/** Feedback on messages that could not be shown: per fbid, the error code. */
public final class FeedBackDataImpl {
	private static FeedBackDataImpl instance = null;
	private final Context context;

	private FeedBackDataImpl(Context context) {
		// Keeps the application context, so the singleton does not hold an activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized FeedBackDataImpl getInstance(Context context) {
		// The first caller's context is kept; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new FeedBackDataImpl(context);
		}
		return instance;
	}

	public void displayError(Message2 msg, String errorCode) {
		Log2.info(context, "FeedBackDataImpl", "displayError fbid=" + msg.fbid + ", error=" + errorCode);
		// commit writes synchronously and returns after the write.
		context.getSharedPreferences("push_feedback", Context.MODE_PRIVATE).edit().putString(msg.fbid, errorCode).commit();
	}
}
