package com.lenovo.lsf.push.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.lsf.push.ui.download.DownloadHelper;

/**
 * Where the push intents arrive: a message text from the push engine or another app (SYSTEM_MSG
 * with "body"), the alarm of the waiting messages (CHECK_SYSTEM_MSG) and the downloads that
 * DownloadHelper.buildDownloadIntent asks for, run by the app's one DownloadHandler.
 */
public class DisplayService extends Service {
	/**
	 * One handler per process, made on the first download intent, so its DownloadManager receiver
	 * is registered only once.
	 */
	private static DownloadHandler downloads = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing.
		String action = intent == null ? null : intent.getAction();
		if ("com.lenovo.lsf.intent.action.SYSTEM_MSG".equals(action)) {
			DisplayTrigger.getInstance(this).handleMsg(intent.getStringExtra("body"));
		} else if ("com.lenovo.lsf.intent.internal.CHECK_SYSTEM_MSG".equals(action)) {
			DisplayTrigger.getInstance(this).refresh();
		} else if (DownloadHelper.ACTION_DOWNLOAD.equals(action)) {
			if (downloads == null) {
				downloads = new DownloadHandler(this);
			}
			downloads.start(intent);
		}
		// A killed service is not restarted; a task saved as running is started again by its next
		// download intent.
		return START_NOT_STICKY;
	}
}
