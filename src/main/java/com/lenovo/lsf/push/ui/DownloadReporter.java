/*
 * Posts a message as a notification and marks it running in the MessageParser.RUNNING preferences,
 * a JSON object that maps each fbid to its body; reportStatus removes the entry again. Statuses,
 * installs and download failures are written as strings to "push_report", and a later write for
 * the same key replaces the earlier one. One instance per process holds the application context.
 * The notification id and the request code of its download intent are both fbid.hashCode(), so a
 * second message with the same fbid replaces the first.
 */
package com.lenovo.lsf.push.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.lsf.push.log.Log2;
import com.lenovo.lsf.push.msg.Message2;
import com.lenovo.lsf.push.msg.MessageParser;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.ui.download.DownloadHelper;
import com.lenovo.pay.mobile.utils.ResourceProxy;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows messages as notifications and keeps the shown ones as running until they end; records the
 * statuses, installs and download failures that the push engine reads back ("push_report").
 */
final class DownloadReporter {
	/**
	 * The notification channel id, created before each notification on Android 8 and later.
	 */
	private static final String CHANNEL = "push";
	private static DownloadReporter instance = null;
	private final Context context;
	private final NotificationManager notificationManager;

	private DownloadReporter(Context context) {
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Synchronized so that two threads cannot create two instances; only the application context
	 * is kept, so the context of a later caller is ignored.
	 */
	static synchronized DownloadReporter getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadReporter(context);
		}
		return instance;
	}

	/** The resource zip that the message's intent names, null if it names none. */
	static String getResPath(String fbid, Intent intent) {
		// With no "res_uri" extra there is no resource. Otherwise the push/res folder is created
		// as a side effect, and for fbid "abc" the zip is <external storage>/push/res/abc.zip,
		// next to the folder abc that getResDir gives.
		if (TextUtils.isEmpty(intent.getStringExtra("res_uri"))) {
			return null;
		}
		new File(getResDir(fbid)).getParentFile().mkdirs();
		return getResDir(fbid) + ".zip";
	}

	/** Where the message's resources are unzipped. */
	static String getResDir(String fbid) {
		return new File(Environment.getExternalStorageDirectory(), "push/res/" + fbid).getPath();
	}

	boolean isNotificationEnabled(Message2 msg) {
		// Before Android 7 the manager cannot be asked, so notifications are taken as enabled.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.areNotificationsEnabled();
	}

	void showNotification(Message2 msg) {
		int icon = ResourceProxy.getDrawable(context, "push_sys_notify");
		String appName = context.getString(ResourceProxy.getString(context, "push_app_name"));
		RemoteViews views = new RemoteViews(context.getPackageName(), ResourceProxy.getLayout(context, "push_notification_normal"));
		views.setImageViewResource(ResourceProxy.getId(context, "push_notif_normal_icon"), icon);
		views.setTextViewText(ResourceProxy.getId(context, "push_notif_normal_title"), msg.title);
		// The notification's title is the message title, and its text is the app name.
		views.setTextViewText(ResourceProxy.getId(context, "push_notif_normal_content"), appName);
		views.setTextViewText(ResourceProxy.getId(context, "push_notif_normal_time"), DateFormat.getTimeFormat(context).format(new Date()));
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(msg.title)
				.setContent(views).setAutoCancel(true);
		// Stays null when the message has no download or an empty url; getBigView then shows no
		// button.
		PendingIntent download = null;
		if (msg.downloadInfo != null && !TextUtils.isEmpty(msg.downloadInfo.url)) {
			// a tap asks for the message's download
			download = PendingIntent.getService(context, msg.fbid.hashCode(),
					DownloadHelper.buildDownloadIntent(context, msg.fbid, msg.downloadInfo.url, msg.title, ""),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(download);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		Notification notification = builder.build();
		// The big view is set on the built notification, and a null one leaves the normal view
		// alone.
		RemoteViews bigView = getBigView(msg, download);
		if (bigView != null) {
			notification.bigContentView = bigView;
		}
		notificationManager.notify(msg.fbid.hashCode(), notification);
		// Marked running only after the notification is posted.
		setRunning(msg.fbid, msg.body);
	}

	/**
	 * The big view of a message whose intent names a resource: the first picture unzipped from it,
	 * and for a message with a download the download button. Null when there is no picture.
	 */
	private RemoteViews getBigView(Message2 msg, PendingIntent download) {
		try {
			// The intent URI is parsed with the intent: scheme. A bad URI, or an intent without
			// "res_uri", means no big view.
			if (TextUtils.isEmpty(msg.intentUri) || getResPath(msg.fbid, Intent.parseUri(msg.intentUri, Intent.URI_INTENT_SCHEME)) == null) {
				return null;
			}
		} catch (URISyntaxException e) {
			return null;
		}
		File[] files = new File(getResDir(msg.fbid)).listFiles();
		Bitmap picture = null;
		if (files != null) {
			// Sorted by path, so the first file that decodes wins: "1.png" is tried before
			// "2.jpg". A file that is not an image decodes to null and is skipped, and listFiles
			// gives null when the folder is missing.
			Arrays.sort(files);
			for (int i = 0; i < files.length && picture == null; i++) {
				picture = BitmapFactory.decodeFile(files[i].getPath());
			}
		}
		if (picture == null) {
			return null;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), ResourceProxy.getLayout(context, "push_notification_big_view"));
		views.setImageViewBitmap(ResourceProxy.getId(context, "push_notif_big_image"), picture);
		if (download != null) {
			int button = ResourceProxy.getId(context, "push_notif_big_btn");
			views.setViewVisibility(button, View.VISIBLE);
			views.setOnClickPendingIntent(button, download);
		}
		return views;
	}

	/** Ends the message; a status other than null is recorded. */
	void reportStatus(String fbid, String status) {
		// The message is always taken out of the running set; a null status ends it without
		// recording anything.
		setRunning(fbid, null);
		if (status != null) {
			record(fbid, status);
		}
	}

	void reportInstalled(AppInstall app) {
		// Keyed by package name, not fbid, so each package keeps only its latest entry.
		record(app.packageName, "STATUS_INSTALLED");
	}

	void reportFailed(String fbid, String error) {
		record(fbid, error);
	}

	/**
	 * Synchronized because this reads, changes and writes back the whole JSON object; two calls at
	 * once could otherwise lose one's entry. commit writes synchronously.
	 */
	private synchronized void setRunning(String fbid, String body) {
		SharedPreferences prefs = context.getSharedPreferences(MessageParser.RUNNING, Context.MODE_PRIVATE);
		try {
			JSONObject running = new JSONObject(prefs.getString(MessageParser.RUNNING, "{}"));
			if (body == null) {
				running.remove(fbid);
			} else {
				running.put(fbid, body);
			}
			prefs.edit().putString(MessageParser.RUNNING, running.toString()).commit();
		} catch (JSONException e) {
			// the store holds only JSON that this method wrote
		}
	}

	private void record(String key, String value) {
		Log2.info(context, "DownloadReporter", "report " + key + " : " + value);
		// Because this is one key-value store, a later status for an fbid overwrites its earlier
		// failure code, and the other way round.
		context.getSharedPreferences("push_report", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
