/*
 * Receives DownloadManager completion broadcasts for the DisplayTrigger that registered it and
 * passes each one to that trigger, which queues the handling on its executor.
 */
package com.lenovo.lsf.push.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadReceiver extends BroadcastReceiver {
	final DisplayTrigger owner;

	DownloadReceiver(DisplayTrigger owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DisplayTrigger.logDisplay(context, "downloadRecevier action=" + action);
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			owner.onDownloadComplete(intent);
		}
	}
}
