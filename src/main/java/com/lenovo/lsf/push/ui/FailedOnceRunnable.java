/*
 * Handles one failed download attempt for the task found by fbid in the handler's taskStore. An
 * unreachable network only pauses the task. A name-resolution error re-adds the task with its own
 * downloader after a three-second sleep. Any other error is recorded on the task, which is then
 * sent to wait for wifi, ended and reported, or queued for retry. Any exception is logged and
 * swallowed.
 */
package com.lenovo.lsf.push.ui;

import android.text.TextUtils;

import com.lenovo.lsf.push.ui.download.DownloadTask;

final class FailedOnceRunnable implements Runnable {

	FailedOnceRunnable(DownloadCallback callback,
			String fbid, String errorCode, String errorSource) {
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
				DownloadHandler.log(this.callback.handler.context, "onFailedOnce. Not my task, : fbid = " + this.fbid + ". return.");
				return;
			}
			if (!TextUtils.isEmpty(this.errorCode)) {
				// Without a network the task is only paused
				if (this.errorCode.contains("NETWORK IS UNREACHABLE")) {
					// Saves only when the status actually changes, so repeated network errors do
					// not rewrite the store.
					if (!"STATUS_PAUSED".equals(task.status)) {
						task.status = "STATUS_PAUSED";
						this.callback.handler.taskStore.save();
					}
					DownloadHandler.log(this.callback.handler.context,
							"onFailedOnce. NETWORK IS UNREACHABLE, : fbid = " + this.fbid + ". PAUSED.");
					return;
				}

				// DNS failures are retried a few times with the same downloader
				if ((this.errorCode.contains("TEMPORARY FAILURE IN NAME RESOLUTION"))
						&& (task.nameResolveRetries < 5)) {
					// The count only grows here, so after five such retries (0 to 5) later DNS
					// errors fall through to the general failure path.
					task.nameResolveRetries = (1 + task.nameResolveRetries);
					if (!"STATUS_FAILED".equals(task.status)) {
						task.status = "STATUS_FAILED";
						this.callback.handler.taskStore.save();
					}
					// Blocks the thread running this runnable for three seconds before re-adding,
					// spacing out DNS retries.
					Thread.sleep(3000L);
					DownloadHandler.log(this.callback.handler.context,
							"onFailedOnce. TEMPORARY FAILURE IN NAME RESOLUTION, : fbid = " + this.fbid + ". Re-added.");
					DownloadHandler.addTask(this.callback.handler, task.downloaderType, task);
					return;
				}
			}
			// For example, code "X" and source "A" give formatError("X_A"). A null errorCode
			// reaches this point and becomes "null_A".
			String error = DownloadHandler.formatError(this.errorCode + "_"
					+ this.errorSource);

			task.status = "STATUS_FAILED";
			task.failCount = (1 + task.failCount);
			task.setError(error);
			this.callback.handler.taskStore.save();
			DownloadHandler.log(this.callback.handler.context, "onFailedOnce: err=" + error);
			DownloadHandler.updateTask(this.callback.handler, task, false);
			// Exactly one outcome applies. A retryable task whose mode is not 1 waits for wifi
			// when the network is not "wifi". Otherwise a task at or above MAX_FAIL_COUNT is ended
			// and reported. Any other task is retried.
			if ((DownloadHandler.canRetry(task))
					&& (task.mode != 1)
					&& (!DownloadHandler.getNetworkType(
							this.callback.handler).equals("wifi")))
				DownloadHandler.waitForWifi(this.callback.handler, task);
			else if (task.failCount >= DownloadHandler.MAX_FAIL_COUNT) {
				DownloadHandler.log(this.callback.handler.context,
						"onFailedOnce: failCount exceeds, endTask, fbid=" + this.fbid);
				DownloadHandler.updateTask(this.callback.handler, task, true);
				DownloadReporter.getInstance(this.callback.handler.context)
						.reportFailed(this.fbid, "ERROR_FAILCOUNT_EXCEEDS");
			} else {
				// An exhausted predownload is only logged, so it stays failed with no retry, end
				// or report.
				if (DownloadHandler.isPredownloadExhausted(task)) {
					DownloadHandler
							.log(this.callback.handler.context,
									"onFailedOnce: unconfirmed predownload failcount exceeds, fbid=" + this.fbid);
				} else {
					DownloadHandler.addRetryTask(this.callback.handler, task);
					DownloadHandler.log(this.callback.handler.context,
									"onFailedOnce: retry task added, fbid="
											+ this.fbid);
				}
			}

			
		} catch (Exception e) {
			// This also catches the InterruptedException from the sleep above, so that case is
			// only logged.
			DownloadHandler.log(this.callback.handler.context, "onFailedOnce: e = " + e);
		}
	}
	final DownloadCallback callback;
	final String fbid, errorCode, errorSource;
}
