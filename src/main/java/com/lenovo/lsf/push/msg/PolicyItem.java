package com.lenovo.lsf.push.msg;

import java.util.List;

/** When and where a message may show. */
public final class PolicyItem {
	/** "yyyy-MM-dd HH:mm" */
	public String beginTime, endTime;
	/** daily window "HH:mm-HH:mm" */
	public String effectTime;
	/** network types allowed, e.g. "wifi,mobile" */
	public String netModes;
	/** package names, comma separated, of the apps that may show it */
	public String activities;
	/**
	 * Null when the message has no preInstalls, unlike an empty list.
	 */
	public List<VersionRule> preInstalls;
}
