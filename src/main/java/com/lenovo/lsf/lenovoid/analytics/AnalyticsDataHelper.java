package com.lenovo.lsf.lenovoid.analytics;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Reports the account screens' events to the analytics library.
 */
public class AnalyticsDataHelper {

    public static void trackEvent(String category, String action) {
        // No label, value 0 and an empty parameter map, never a null one.
        trackEvent(category, action, null, 0, new ParamMap());
    }

    public static void trackEvent(String category, String action, String label, int value, ParamMap map) {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, value, map);
    }

    /**
     * A failure is reported with the error data as its label.
     */
    public static void trackEventFail(String category, String action, String errorData) {
        trackEvent(category, action, errorData, 0, new ParamMap());
    }

    private AnalyticsDataHelper() {
    }
}
