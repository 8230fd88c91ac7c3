/*
 * Stand-in for the outside analytics library's tracker (no registry serves that library).
 * Called members only: it records each event (category, action, label, value, parameters) and each
 * throwable in the Android log under the tag "AnalyticsTracker".
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private String appName;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appName) {
        this.appName = appName;
        Log.i(TAG, "initialize app=" + appName);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap map) {
        Log.i(TAG, "event app=" + appName + " category=" + category + " action=" + action + " label=" + label
                + " value=" + value + " params=" + map);
    }

    public void trackThrowable(Throwable t) {
        Log.e(TAG, "throwable app=" + appName, t);
    }
}
