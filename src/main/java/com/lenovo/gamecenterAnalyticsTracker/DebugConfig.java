package com.lenovo.gamecenterAnalyticsTracker;

/**
 * Debug switches, read from the process's system properties: a switch is on when its property is
 * "true" (for example System.setProperty("gamecenter.api.debug", "true") sends events to the test host).
 */
public final class DebugConfig {
	/**
	 * An unset property reads as off; "true" in any letter case turns a switch on.
	 */
	public static boolean isEnabled(String key) {
		return Boolean.parseBoolean(System.getProperty(key));
	}
}
