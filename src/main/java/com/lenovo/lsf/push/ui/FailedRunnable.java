/*
 * Handles a final download failure for the task found by fbid. It records the formatted error,
 * adds one to failCount and saves before choosing an outcome. A task from downloader M that is not
 * out of space and is still below MAX_FAIL_COUNT is re-added with downloader A. An unconfirmed
 * predownload is only logged. Any other task is ended and reported with its error.
 */
package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.ui.download.DownloadTask;

final class FailedRunnable implements Runnable {

	FailedRunnable(DownloadCallback callback, String fbid,
			String errorCode, String errorSource) {
		this.callback = callback;
		this.fbid = fbid;
		this.errorCode = errorCode;
		this.errorSource = errorSource;
	}

	@Override
	public final void run() {
		try {
			DownloadTask task = this.callback.handler.taskStore.getTask(this.fbid);

			if (task == null) {
				DownloadHandler.log(this.callback.handler.context, "onFailed. Not my task, : fbid = " + this.fbid + ". return.");
				return;
			}
			String error = DownloadHandler.formatError(this.errorCode + "_" + this.errorSource);
			DownloadHandler.log(this.callback.handler.context, "onFailed, err=" + error);
			task.status = "STATUS_FAILED";
			task.failCount = (1 + task.failCount);
			task.setError(error);
			this.callback.handler.taskStore.save();
			// Downloader M falls back to downloader A while the fail count allows it
			if (!error.contains("ERROR_INSUFFICIENT_SPACE") && "M".equals(task.downloaderType) && task.failCount < DownloadHandler.MAX_FAIL_COUNT) {
				// Passing false updates the task without ending it, since it continues under
				// downloader A.
				DownloadHandler.updateTask(this.callback.handler, task, false);
				DownloadHandler.log(this.callback.handler.context, "Downloader M failed, but not exceeds failcount. Try downloader A.");
				DownloadHandler.addTask(this.callback.handler, "A", task);
				return;
			}
			// Such a task is left failed and saved, with no end and no report.
			if (task.predownload
					&& (!task.confirmed)) {
				DownloadHandler.log(this.callback.handler.context,
						"onFailed: " + error + ". Unconfirmed predownload. fbid=" + this.fbid);
				return;
			}
			DownloadHandler.log(this.callback.handler.context, "onFailed: " + error + ". fbid=" + this.fbid);
			// Passing true ends the task, and the report then carries the same formatted error
			// stored on it.
			DownloadHandler.updateTask(this.callback.handler, task, true);
			DownloadReporter.getInstance(this.callback.handler.context)
					.reportFailed(this.fbid, error);
			return;
		} catch (Exception e) {
			DownloadHandler.log(this.callback.handler.context, "onFailed: e = " + e);
		}
	}
	final DownloadCallback callback;
	final String fbid, errorCode, errorSource;
}
