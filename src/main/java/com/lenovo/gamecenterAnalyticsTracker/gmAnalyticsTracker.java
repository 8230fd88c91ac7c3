/*
 * Process-wide tracker that owns one background HandlerThread: trackEvent and trackEventCallback
 * validate the event and post an EventSendTask to it, and callback results come back on the main
 * thread through ResultHandler. DEBUG picks the test or production URL once, at construction.
 */
package com.lenovo.gamecenterAnalyticsTracker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

public class gmAnalyticsTracker {
	static final int MSG_SUCCESS = 1;
	static final int MSG_FAILURE = 2;
	private static gmAnalyticsTracker instance;
	private HandlerThread handlerThread;
	private volatile Looper looper;
	private volatile Handler mHandler;
	Context mContext;
	RequestListener listener;
	static String TAG = "gmAnalyticsTracker";
	String trackerUrl;
	private boolean DEBUG = DebugConfig.isEnabled("gamecenter.api.debug");

	Handler callbackHandler = new ResultHandler(this);

	private gmAnalyticsTracker(Context context) {
		this.mContext = context;
		this.handlerThread = new HandlerThread("gmAnalyticsTrackerThread");
		this.handlerThread.start();

		this.looper = handlerThread.getLooper();
		this.mHandler = new Handler(this.looper);

		Log.i(TAG," DEBUG is "+DEBUG);
		trackerUrl = TrackerUtils.getTrackUrl(DEBUG);
	}

	/**
	 * The first context passed is kept; later calls return the same instance and ignore their
	 * argument until destroy() clears it.
	 */
	public static gmAnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new gmAnalyticsTracker(context);
		}
		return instance;
	}

	public void destroy() {
		if (this.handlerThread != null && looper != null) {
			// Looper.quit drops tasks still queued, so unsent events are lost; clearing listener
			// makes ResultHandler ignore results already posted.
			looper.quit();
		}
		instance = null;
		listener=null;
	}
	
	/**
	 * A null or empty category or action returns without sending, and this path never reports a
	 * result.
	 */
	public void trackEvent(String category, String action, String label, int value, gmParamMap map) {
		if (category == null || action == null
				|| category.length() == 0 || action.length() == 0) {
			return;
		}
		if (mHandler == null)
			return;
		EventSendTask task = new EventSendTask(this, category, action,
				map, false);
		this.mHandler.post(task);
	}

	public void trackEventCallback(String category, String action,
			String label, int value, gmParamMap map, RequestListener listener) {
		if (category == null || action == null || category.length() == 0
				|| action.length() == 0) {
			return;
		}
		if (mHandler == null)
			return;
		// Shared field: a second callback request replaces it, but each task keeps the listener it
		// captured when built.
		this.listener = listener;
		EventSendTask task = new EventSendTask(this, category, action, map,
				true);
		mHandler.post(task);
	}
}
