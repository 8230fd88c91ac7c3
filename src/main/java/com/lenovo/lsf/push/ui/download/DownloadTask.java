package com.lenovo.lsf.push.ui.download;

import java.io.Serializable;

/** A message's download, kept in the DownloadRegistry. */
public final class DownloadTask implements Serializable {
	private static final long serialVersionUID = 1L;

	public String status;
	/** the apk that the download brought */
	public String apkPath;

	public void setStatus(String status) {
		this.status = status;
	}
}
