package com.lenovo.lsf.push.msg;

/** A pushed system message, as MessageParser reads it. */
public final class Message2 {
	public String fbid;
	public String title;
	/** the message's own text, handed on as it came */
	public String body;
	public String status;
	public String versionUri;
	public String intentUri;
	/**
	 * False when the message leaves it out.
	 */
	public boolean showAnyway;
	public TargetApp target;
	/**
	 * Null when the message has no pkgInfo.
	 */
	public TargetApp pkgInfo;
	public Policy policy;
	/**
	 * Null when the message has no download.
	 */
	public DownloadInfo downloadInfo;

	public static final class Policy {
		public PolicyItem item;
	}

	public static final class DownloadInfo {
		public String url;
	}
}
