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
	/**
	 * A task gives up after 20 failed attempts and an unconfirmed predownload after 5, with
	 * attempts 30 s apart.
	 */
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
		// The receiver stays registered on the application context for as long as the process
		// lives.
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onDownloadManagerComplete(intent);
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/** Takes on the download that the intent of DownloadHelper.buildDownloadIntent asks for. */
	void start(Intent intent) {
		String fbid = intent.getStringExtra("fbid");
		// String.valueOf turns a missing desc into "null", so the contains checks below never see
		// null.
		String desc = String.valueOf(intent.getStringExtra("desc"));
		boolean predownload = desc.contains("(pre_download)");
		// A task already in the store keeps its url, title and path; only its confirmation and
		// mode follow this intent.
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
		// Once the user has asked, the task stays confirmed, even if a later predownload intent
		// arrives.
		task.confirmed = task.confirmed || !predownload;
		task.mode = desc.contains("(wifi_only)") ? 0 : 1;
		taskStore.save();
		// && binds before ||. A task running in this process, or one that is done, is not started
		// twice. A task saved as running by an earlier process is started again.
		if ("STATUS_RUNNING".equals(task.status) && started.contains(fbid) || "STATUS_SUCCESSFUL".equals(task.status)) {
			log(context, "start: fbid=" + fbid + " is " + task.status);
			// A finished apk goes to the installer when the user asks for it, not when a
			// predownload is repeated.
			if ("STATUS_SUCCESSFUL".equals(task.status) && !predownload) {
				ToolUtils.startInstall(context, task.apkPath);
			}
			return;
		}
		// A wifi-only task off wifi, including with no network at all, goes to DownloadManager to
		// wait for wifi. Every other task starts at once with "A".
		boolean toWait = task.mode != 1 && !"wifi".equals(getNetworkType(this));
		if (!predownload) {
			// The toast is shown only for downloads the user asked for; its argument is 1 when the
			// download waits for wifi.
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
		// Downloads not in the store, or not run by "M", are ignored. Only success and failure are
		// reported.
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
					// Other reasons become "ERROR_" plus the code, e.g. 1001 gives "ERROR_1001".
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
		// Each run of other characters becomes one underscore: "Connection reset" gives
		// "CONNECTION_RESET".
		return raw.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]+", "_");
	}

	/** The task succeeded: the apk it brought is recorded for its message, and installed if the user asked for it. */
	static void updateTask(DownloadHandler handler, DownloadTask task) {
		PackageInfo info = DownloadHelper.verifyApk(handler.context, task.path);
		// apkPath is set only on success; start uses it to install a finished task later.
		task.apkPath = task.path;
		AbstractData.addAppDownload(handler.context, info.packageName, String.valueOf(info.versionCode), task.fbid, task.path);
		handler.taskStore.save();
		// An unconfirmed predownload is only recorded. It is installed once the user asks and
		// start finds it done.
		if (task.confirmed) {
			ToolUtils.startInstall(handler.context, task.apkPath);
		}
	}

	/** Saves the task; a finished one will not be resumed, so its partial file goes. */
	static void updateTask(DownloadHandler handler, DownloadTask task, boolean finished) {
		if (finished) {
			new File(task.path).delete();
		}
		handler.taskStore.save();
		log(handler.context, "updateTask: fbid=" + task.fbid + ", status=" + task.status + ", finished=" + finished);
	}

	/** Starts the task with the downloader "A" or "M". */
	static void addTask(final DownloadHandler handler, String downloaderType, final DownloadTask task) {
		// The task is marked running and saved before the download begins, so a later process sees
		// it as running and starts it again.
		task.downloaderType = downloaderType;
		task.status = "STATUS_RUNNING";
		handler.started.add(task.fbid);
		handler.taskStore.save();
		log(handler.context, "addTask: downloader=" + downloaderType + ", fbid=" + task.fbid);
		File file = new File(task.path);
		// The directory may not exist yet. The old file is removed so that each attempt starts
		// from an empty file.
		file.getParentFile().mkdirs();
		file.delete();
		if ("M".equals(downloaderType)) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.url));
			request.setTitle(task.title);
			// onDownloadManagerComplete finds the task again by this fbid.
			request.setDescription(task.fbid);
			request.setDestinationUri(Uri.fromFile(file));
			// Only mode 1 may use any network.
			if (task.mode != 1) {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			((DownloadManager) handler.context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		} else {
			// The "A" download blocks on the network, so it runs on its own thread, and its
			// callbacks are made on that thread.
			new Thread("push-download") {
				@Override
				public void run() {
					download(handler, task);
				}
			}.start();
		}
	}

	/** Downloader "A": fetches the task's url into its file. */
	private static void download(DownloadHandler handler, DownloadTask task) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 answer counts as one failed attempt, e.g. 404 gives
					// "ERROR_HTTP_404".
					handler.callback.onFailedOnce("A", task.fbid, "ERROR_HTTP_" + conn.getResponseCode());
					return;
				}
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(task.path)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
			} finally {
				conn.disconnect();
			}
			// This runs only after the file is closed, so the callback sees the whole file.
			handler.callback.onSucceed("A", task.fbid);
		} catch (IOException e) {
			handler.callback.onFailedOnce("A", task.fbid, e.toString().toUpperCase(Locale.US));
		}
	}

	/** Tries the task again after RETRY_DELAY with the same downloader. */
	static void addRetryTask(final DownloadHandler handler, final DownloadTask task) {
		// The retry's addTask runs on the main thread.
		new Handler(handler.context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				addTask(handler, task.downloaderType, task);
			}
		}, RETRY_DELAY);
	}

	static boolean canRetry(DownloadTask task) {
		return task.failCount < MAX_FAIL_COUNT && !isPredownloadExhausted(task);
	}

	/** An unconfirmed predownload that failed too often is not tried again. */
	static boolean isPredownloadExhausted(DownloadTask task) {
		return task.predownload && !task.confirmed && task.failCount >= MAX_PREDOWNLOAD_FAIL_COUNT;
	}

	static String getNetworkType(DownloadHandler handler) {
		return PushUtil.getNetType(handler.context);
	}

	/** Hands the task to DownloadManager, which runs it on wifi only. */
	static void waitForWifi(DownloadHandler handler, DownloadTask task) {
		log(handler.context, "waitForWifi: fbid=" + task.fbid);
		addTask(handler, "M", task);
	}
}
