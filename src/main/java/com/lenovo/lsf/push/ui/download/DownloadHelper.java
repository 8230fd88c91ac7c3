package com.lenovo.lsf.push.ui.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;

import com.lenovo.lsf.push.util.SystemUtil;

public final class DownloadHelper {
	/** the action of the intents that start a download in DisplayService */
	public static final String ACTION_DOWNLOAD = "com.lenovo.lsf.intent.internal.DOWNLOAD";

	private DownloadHelper() {
	}

	/** An intent for DisplayService to download url for the message fbid; desc carries "(pre_download)" and "(wifi_only)". */
	public static Intent buildDownloadIntent(Context context, String fbid, String url, String title, String desc) {
		Intent intent = SystemUtil.buildIntent(context, ACTION_DOWNLOAD);
		intent.putExtra("fbid", fbid);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("desc", desc);
		return intent;
	}

	/** The bytes free on the external storage that downloads go to. */
	public static long getFreeSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** The status and id of the latest DownloadManager download with the description, {-1, -1} if there is none. */
	public static int[] queryStatus(Context context, String desc) {
		// Index 0 is the DownloadManager status and index 1 the download id, cast to int.
		int[] statusInfo = { -1, -1 };
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query());
		try {
			// Every download is walked and the last matching row wins.
			while (cursor.moveToNext()) {
				if (desc.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)))) {
					statusInfo[0] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					statusInfo[1] = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				}
			}
		} finally {
			cursor.close();
		}
		return statusInfo;
	}

	/** Runs the runnable on the context's main thread. */
	public static void post(Context context, Runnable runnable) {
		// The runnable runs on a later pass of the main looper, not before post returns.
		new Handler(context.getMainLooper()).post(runnable);
	}

	/** The package of the apk at path, null if the file is no apk. */
	public static PackageInfo verifyApk(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0);
	}
}
