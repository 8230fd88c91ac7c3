/*
 * Finishes a download reported as successful for the task found by fbid. The file at task.path is
 * checked with DownloadHelper.verifyApk. If that gives null, the file is deleted and the event
 * becomes onFailedOnce with ERROR_APK_FILE, which posts a FailedOnceRunnable. Otherwise the task
 * is marked successful, saved, its file timestamp set to now and the handler updated.
 */
package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.ui.download.DownloadTask;
import com.lenovo.lsf.push.ui.download.DownloadHelper;

import java.io.File;

final class SuccessRunnable implements Runnable {

	SuccessRunnable(DownloadCallback callback,
			String fbid, String downloaderType) {
		this.callback = callback;
		this.fbid = fbid;
		this.downloaderType = downloaderType;
	}

	@Override
	public final void run() {
		try {
			DownloadTask task = this.callback.handler.taskStore.getTask(this.fbid);
			if (task == null) {
				DownloadHandler.log(this.callback.handler.context, "onSucceed. Not my task, : fbid = " + this.fbid + ". return.");
				return;
			}
			
			// A file that fails verification is removed and reported as a failed attempt
			if (DownloadHelper.verifyApk(this.callback.handler.context, task.path) == null) {
				new File(task.path).delete();
				// The downloaderType is passed as errorSource, so the later error text reads
				// "ERROR_APK_FILE_" plus the downloader type.
				this.callback.onFailedOnce(this.downloaderType, this.fbid, "ERROR_APK_FILE");
				return;		
			}

			task.status = "STATUS_SUCCESSFUL";
			this.callback.handler.taskStore.save();
			new File(task.path).setLastModified(System
					.currentTimeMillis());

			// Uses the two-argument updateTask, unlike the failure paths, which pass an explicit
			// end flag.
			DownloadHandler.updateTask(this.callback.handler, task);

			DownloadHandler
					.log(this.callback.handler.context, "onSucceed: fbid=" + this.fbid);
			return;
		} catch (Exception e) {
			DownloadHandler.log(this.callback.handler.context, "onSucceed: e=" + e);
		}
	}
	final DownloadCallback callback;
	final String fbid, downloaderType;
}
