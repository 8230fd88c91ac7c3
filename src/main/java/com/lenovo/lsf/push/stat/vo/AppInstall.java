package com.lenovo.lsf.push.stat.vo;

/** An app that a message's download brings: its package and the version it installs. */
public final class AppInstall {
	/**
	 * reportInstalled records the install under this package name.
	 */
	public String packageName;
	public String targetVersion;
}
