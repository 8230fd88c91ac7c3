package com.lenovo.lsf.push.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.lenovo.lsf.push.log.Log2;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.ui.download.DownloadHelper;
import com.lenovo.lsf.push.ui.download.DownloadRegistry;
import com.lenovo.lsf.push.ui.download.DownloadTask;
import com.lenovo.lsf.push.util.PushUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Runs the downloads that DisplayService takes on: downloader "A" is the app's own HTTP download, "M"
 * Android's DownloadManager, which also waits for wifi. Both report to a DownloadCallback. The apk of
 * a download that the user asked for goes to the package installer.
 */
final class DownloadHandler {
	static final int MAX_FAIL_COUNT = 20;
	private static final int MAX_PREDOWNLOAD_FAIL_COUNT = 5;
	static final long RETRY_DELAY = 30000L;
	final Context context;
	final DownloadRegistry taskStore;
	final DownloadCallback callback;
	/** fbids started by this process: a task saved as running by an earlier one is started again */
	final Set<String> started = new HashSet<String>();

	DownloadHandler(Context context) {
		this.context = context.getApplicationContext();
		taskStore = DownloadRegistry.getInstance(context);
		callback = new DownloadCallback(this);
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				onDownloadManagerComplete(intent);
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/** Takes on the download that the intent of DownloadHelper.buildDownloadIntent asks for. */
	void start(Intent intent) {
		String fbid = intent.getStringExtra("fbid");
		String desc = String.valueOf(intent.getStringExtra("desc"));
		boolean predownload = desc.contains("(pre_download)");
		DownloadTask task = taskStore.getTask(fbid);
		if (task == null) {
			task = new DownloadTask();
			task.fbid = fbid;
			task.url = intent.getStringExtra("url");
			task.title = intent.getStringExtra("title");
			task.path = new File(Environment.getExternalStorageDirectory(), "push/apk/" + fbid + ".apk").getPath();
			task.predownload = predownload;
			taskStore.add(task);
		}
		task.confirmed = task.confirmed || !predownload;
		task.mode = desc.contains("(wifi_only)") ? 0 : 1;
		taskStore.save();
		if ("STATUS_RUNNING".equals(task.status) && started.contains(fbid) || "STATUS_SUCCESSFUL".equals(task.status)) {
			log(context, "start: fbid=" + fbid + " is " + task.status);
			if ("STATUS_SUCCESSFUL".equals(task.status) && !predownload) {
				ToolUtils.startInstall(context, task.apkPath);
			}
			return;
		}
		boolean toWait = task.mode != 1 && !"wifi".equals(getNetworkType(this));
		if (!predownload) {
			DownloadHelper.post(context, new ToastRunnable(this, toWait ? 1 : 0));
		}
		if (toWait) {
			waitForWifi(this, task);
		} else {
			addTask(this, "A", task);
		}
	}

	/** A DownloadManager download ended: its task's result goes to the callback. */
	private void onDownloadManagerComplete(Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor.moveToFirst()) {
			// the task's downloads are described by its fbid
			String fbid = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			DownloadTask task = taskStore.getTask(fbid);
			if (task != null && "M".equals(task.downloaderType)) {
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					callback.onSucceed("M", fbid);
				} else if (status == DownloadManager.STATUS_FAILED) {
					int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
					callback.onFailed("M", fbid, reason == DownloadManager.ERROR_INSUFFICIENT_SPACE ? "ERROR_INSUFFICIENT_SPACE" : "ERROR_" + reason);
				}
			}
		}
		cursor.close();
	}

	static void log(Context context, String msg) {
		Log2.debug(context, "DownloadHandler", msg);
	}

	/** An error code of capitals, digits and underscores. */
	static String formatError(String raw) {
		return raw.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]+", "_");
	}

	/** The task succeeded: the apk it brought is recorded for its message, and installed if the user asked for it. */
	static void updateTask(DownloadHandler h, DownloadTask t) {
		PackageInfo info = DownloadHelper.verifyApk(h.context, t.path);
		t.apkPath = t.path;
		AbstractData.addAppDownload(h.context, info.packageName, String.valueOf(info.versionCode), t.fbid, t.path);
		h.taskStore.save();
		if (t.confirmed) {
			ToolUtils.startInstall(h.context, t.apkPath);
		}
	}

	/** Saves the task; a finished one will not be resumed, so its partial file goes. */
	static void updateTask(DownloadHandler h, DownloadTask t, boolean finished) {
		if (finished) {
			new File(t.path).delete();
		}
		h.taskStore.save();
		log(h.context, "updateTask: fbid=" + t.fbid + ", status=" + t.status + ", finished=" + finished);
	}

	/** Starts the task with the downloader "A" or "M". */
	static void addTask(final DownloadHandler h, String downloaderType, final DownloadTask t) {
		t.downloaderType = downloaderType;
		t.status = "STATUS_RUNNING";
		h.started.add(t.fbid);
		h.taskStore.save();
		log(h.context, "addTask: downloader=" + downloaderType + ", fbid=" + t.fbid);
		File file = new File(t.path);
		file.getParentFile().mkdirs();
		file.delete();
		if ("M".equals(downloaderType)) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(t.url));
			request.setTitle(t.title);
			request.setDescription(t.fbid);
			request.setDestinationUri(Uri.fromFile(file));
			if (t.mode != 1) {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			((DownloadManager) h.context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		} else {
			new Thread("push-download") {
				@Override
				public void run() {
					download(h, t);
				}
			}.start();
		}
	}

	/** Downloader "A": fetches the task's url into its file. */
	private static void download(DownloadHandler h, DownloadTask t) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(t.url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					h.callback.onFailedOnce("A", t.fbid, "ERROR_HTTP_" + conn.getResponseCode());
					return;
				}
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(t.path)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
			} finally {
				conn.disconnect();
			}
			h.callback.onSucceed("A", t.fbid);
		} catch (IOException e) {
			h.callback.onFailedOnce("A", t.fbid, e.toString().toUpperCase(Locale.US));
		}
	}

	/** Tries the task again after RETRY_DELAY with the same downloader. */
	static void addRetryTask(final DownloadHandler h, final DownloadTask t) {
		new Handler(h.context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				addTask(h, t.downloaderType, t);
			}
		}, RETRY_DELAY);
	}

	static boolean canRetry(DownloadTask t) {
		return t.failCount < MAX_FAIL_COUNT && !isPredownloadExhausted(t);
	}

	/** An unconfirmed predownload that failed too often is not tried again. */
	static boolean isPredownloadExhausted(DownloadTask t) {
		return t.predownload && !t.confirmed && t.failCount >= MAX_PREDOWNLOAD_FAIL_COUNT;
	}

	static String getNetworkType(DownloadHandler h) {
		return PushUtil.getNetType(h.context);
	}

	/** Hands the task to DownloadManager, which runs it on wifi only. */
	static void waitForWifi(DownloadHandler h, DownloadTask t) {
		log(h.context, "waitForWifi: fbid=" + t.fbid);
		addTask(h, "M", t);
	}
}
