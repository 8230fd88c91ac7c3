/*
 * Handles the end of a DownloadManager download. It reads the download's description and, if that
 * marks a resource of a message still waiting, checks that message again and resets the alarm.
 */
package com.lenovo.lsf.push.ui;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;

import com.lenovo.lsf.push.ui.download.DownloadRegistry;

/** A finished DownloadManager download: the waiting message whose resource it was is checked again. */
final class IntentTask implements Runnable {
	final DisplayTrigger trigger;
	final Intent intent;

	IntentTask(DisplayTrigger trigger, Intent intent) {
		this.trigger = trigger;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// -1 when the extra is missing; the query then finds no row and desc stays null.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		String desc = null;
		Cursor cursor = trigger.downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor.moveToFirst()) {
			desc = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
		}
		cursor.close();
		// resource downloads are described as fbid + "_res"
		if (desc != null && desc.endsWith("_res")) {
			// The four characters of "_res" are cut off: "abc_res" gives "abc", and its hashCode
			// is the key that SetMsgTask stores waiting messages under.
			int waitingId = desc.substring(0, desc.length() - 4).hashCode();
			// Downloads of messages that are no longer waiting are ignored.
			if (trigger.waitingMsgs.get(waitingId) != null) {
				RefreshTask.recheck(trigger, waitingId, DownloadRegistry.getInstance(trigger.appContext));
				trigger.updateTrigger();
			}
		}
	}
}
