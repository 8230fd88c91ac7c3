package com.lenovo.lsf.push.ui.download;

/** What a downloader tells of a task's download. */
public interface DownloadListener {
	/** A final failure of the downloader. */
	void onFailed(String errorSource, String fbid, String errorCode);

	/** One failed attempt, which may be retried. */
	void onFailedOnce(String errorSource, String fbid, String errorCode);

	/**
	 * downloaderType is "A" or "M", as in DownloadTask.
	 */
	void onSucceed(String downloaderType, String fbid);
}
