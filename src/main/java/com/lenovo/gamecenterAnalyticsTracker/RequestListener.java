package com.lenovo.gamecenterAnalyticsTracker;

/** Hears, on the main thread, whether a trackEventCallback request reached the collector. */
public interface RequestListener {
	void onFinish(boolean success);
}
