package com.lenovo.lsf.push.msg;

/** A pre-install rule: the package installed with a version in [minVersion, maxVersion], or not installed. */
public final class VersionRule {
	public String packageName;
	public boolean preInstall;
	/**
	 * Null when the rule leaves it out.
	 */
	public String minVersion;
	public String maxVersion;
}
