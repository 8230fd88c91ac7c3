/*
 * Turns each download listener event into a runnable posted through DownloadHelper.post with the
 * handler's context. Every runnable keeps this callback, so it reaches the same handler, task
 * store and listener methods.
 */
package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.ui.download.DownloadHelper;
import com.lenovo.lsf.push.ui.download.DownloadListener;

final class DownloadCallback implements DownloadListener {
	final DownloadHandler handler;

	DownloadCallback(DownloadHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onFailed(String errorSource, String fbid, String errorCode) {
		// The listener gives (errorSource, fbid, errorCode), but the runnables take (fbid,
		// errorCode, errorSource), so the arguments are reordered here and in onFailedOnce.
		DownloadHelper.post(this.handler.context, new FailedRunnable(this, fbid, errorCode, errorSource));
	}
	@Override
	public final void onFailedOnce(String errorSource, String fbid, String errorCode) {
		DownloadHelper.post(this.handler.context, new FailedOnceRunnable(this, fbid, errorCode, errorSource));
	}
	@Override
	public final void onSucceed(String downloaderType, String fbid) {
		DownloadHelper.post(this.handler.context, new SuccessRunnable(this, fbid, downloaderType));
	}
}
