package com.lenovo.lsf.push.ui.download;

import java.io.Serializable;

/** A message's download, kept in the DownloadRegistry. */
public final class DownloadTask implements Serializable {
	/**
	 * DownloadRegistry reads back saved tasks with this value. If it changes, old files fail to
	 * read and the registry starts empty.
	 */
	private static final long serialVersionUID = 1L;

	public String fbid, url, title;
	/** the file downloaded to */
	public String path;
	public String status;
	/** the apk that the download brought */
	public String apkPath;
	/** "A", the app's own download, or "M", Android's DownloadManager */
	public String downloaderType;
	public int failCount, nameResolveRetries;
	/** 1: any network; otherwise wifi only */
	public int mode;
	/** started before the user asked for it; confirmed once the user asks */
	public boolean predownload, confirmed;
	public String error;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setError(String error) {
		this.error = error;
	}
}
