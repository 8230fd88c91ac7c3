/*
 * Tests DisplayTrigger, which takes a JSON array of push messages, checks each one's time window,
 * pre-install rules and target app, and then shows it as a notification, holds it in a waiting
 * list with an alarm, hands it to another app, starts a download, or drops it. handle() passes the
 * text to handleMsg, and idle() waits on the trigger's executor and then drains the main looper,
 * so each test sees the notifications, stored waiting messages, alarms, "push_report" entries and
 * started services that result. Notifications are looked up by the hashCode of the fbid.
 */
package com.lenovo.lsf.push.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.lsf.push.msg.MessageParser;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;
import com.lenovo.lsf.push.ui.download.DownloadHelper;
import com.lenovo.lsf.push.ui.download.DownloadRegistry;
import com.obranor.games.pomelo.lenovo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DisplayTriggerTest {
	private static final long HOUR = 3600000L;
	private Application app;
	private DisplayTrigger trigger;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// the singletons hold the application of the test that made them
		for (Class<?> c : new Class<?>[] { DisplayTrigger.class, DownloadReporter.class, MessageParser.class,
				FeedBackDataImpl.class, DownloadRegistry.class }) {
			// Each listed class keeps a static "instance"; clearing it before getInstance(app)
			// below makes every singleton be built again on this test's application.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		trigger = DisplayTrigger.getInstance(app);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String time(long millis) {
		// Minute precision in the default zone, the form that beginTime and endTime are written
		// in.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}

	/** A message open from an hour ago to an hour ahead, with more fields and policy fields added. */
	static String msg(String fbid, String fields, String policy) {
		// For example msg("1", "", "") gives {"fbid":"1","title":"Title
		// 1","policy":{"beginTime":"<now-1h>","endTime":"<now+1h>"}}; fields are spliced in before
		// policy and policy entries after endTime, each with its leading comma.
		long now = System.currentTimeMillis();
		return "{\"fbid\":\"" + fbid + "\",\"title\":\"Title " + fbid + "\"" + fields + ",\"policy\":{\"beginTime\":\""
				+ time(now - HOUR) + "\",\"endTime\":\"" + time(now + HOUR) + "\"" + policy + "}}";
	}

	/** Runs the tasks handed to the trigger and the broadcasts they send. */
	void idle() throws Exception {
		// Waits for an empty task submitted to the trigger's executor, then runs what the main
		// looper has queued, such as broadcasts and posted work.
		trigger.executor.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void handle(String text) throws Exception {
		trigger.handleMsg(text);
		idle();
	}

	boolean shown(String fbid) {
		// The fbid's hashCode is the notification id, for example "1".hashCode() is 49.
		return notifications.getNotification(fbid.hashCode()) != null;
	}

	@Test
	public void showsOpenMessageHoldsOneAheadUntilItsAlarmAndEndsExpiredOne() throws Exception {
		// The daily window is the first half hour of the hour two hours ahead, for example
		// "12:00-12:30" at 10:40, so message 2 is not shown now; Calendar carries the date over
		// past midnight.
		Calendar ahead = Calendar.getInstance();
		ahead.add(Calendar.HOUR_OF_DAY, 2);
		int hour = ahead.get(Calendar.HOUR_OF_DAY);
		String effect = String.format(Locale.ROOT, ",\"effectTime\":\"%02d:00-%02d:30\"", hour, hour);
		long now = System.currentTimeMillis();
		// Message 3's window ended an hour ago.
		String expired = "{\"fbid\":\"3\",\"policy\":{\"beginTime\":\"" + time(now - 2 * HOUR) + "\",\"endTime\":\"" + time(now - HOUR) + "\"}}";
		handle("[" + msg("1", "", "") + "," + msg("2", "", effect) + "," + expired + "]");

		// Message 1 is shown with no big view, message 2 waits as the one stored waiting message,
		// and message 3 is reported as expired under its fbid.
		assertTrue(shown("1"));
		assertNull(notifications.getNotification("1".hashCode()).bigContentView);
		assertFalse(shown("2"));
		assertFalse(shown("3"));
		assertEquals("ERROR_EXPIRED_TIME", app.getSharedPreferences("push_report", Context.MODE_PRIVATE).getString("3", null));
		assertEquals(1, new WaitingStoreImpl(app).load().size());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm must fire at the start of the daily window, the hour two hours ahead with
		// minutes, seconds and milliseconds zeroed.
		ahead.set(Calendar.MINUTE, 0);
		ahead.set(Calendar.SECOND, 0);
		ahead.set(Calendar.MILLISECOND, 0);
		assertEquals(ahead.getTimeInMillis(), alarm.getTriggerAtMs());

		// its daily window holds it back no more; the alarm reaches DisplayService
		trigger.waitingMsgs.valueAt(0).get(0).policy.item.effectTime = null;
		// The alarm's PendingIntent holds the intent that the trigger saved; starting
		// DisplayService with it checks the waiting messages again, so message 2 is shown and
		// removed from memory and from the store.
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(DisplayService.class, check).create().startCommand(0, 1);
		idle();
		assertTrue(shown("2"));
		assertEquals(0, trigger.waitingMsgs.size());
		assertEquals(0, new WaitingStoreImpl(app).load().size());
	}

	@Test
	public void validateDropsMessagesWithBadPreInstallRules() throws Exception {
		// The installed game has versionCode 5. Message 1's single rule, installed with version 1
		// to 9, passes; message 2 repeats that rule, message 3 gives no versions, and message 4
		// names a package that is not installed. The test expects messages 2 to 4 to be neither
		// shown nor held.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionCode = 5;
		shadowOf(app.getPackageManager()).installPackage(game);
		String rule = "{\"packageName\":\"com.example.game\",\"preInstall\":true,\"minVersion\":\"1\",\"maxVersion\":\"9\"}";
		handle("[" + msg("1", "", ",\"preInstalls\":[" + rule + "]")
				+ "," + msg("2", "", ",\"preInstalls\":[" + rule + "," + rule + "]")
				+ "," + msg("3", "", ",\"preInstalls\":[{\"packageName\":\"com.example.game\",\"preInstall\":true}]")
				+ "," + msg("4", "", ",\"preInstalls\":[{\"packageName\":\"com.example.x\",\"minVersion\":\"1\"}]") + "]");

		assertTrue(shown("1"));
		assertEquals(1, notifications.size());
		assertEquals(0, trigger.waitingMsgs.size());
	}

	@Test
	public void messageForAnotherAppIsHandedToItAndOneForAMissingAppShowsOnlyAnyway() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.versionCode = 5;
		shadowOf(app.getPackageManager()).installPackage(other);
		// The other app is installed at versionCode 5 while the target asks for 3. Message 1 goes
		// to that app's DisplayService as a SYSTEM_MSG with the message JSON in "body" and is not
		// shown here, message 2 names a missing app and is dropped, and message 3 is shown because
		// of showAnyway.
		String forOther = msg("1", ",\"target\":{\"packageName\":\"com.example.other\",\"versionCode\":3}", "");
		handle("[" + forOther
				+ "," + msg("2", ",\"target\":{\"packageName\":\"com.example.missing\"}", "")
				+ "," + msg("3", ",\"target\":{\"packageName\":\"com.example.missing\"},\"showAnyway\":true", "") + "]");

		Intent passed = shadowOf(app).getNextStartedService();
		assertEquals("com.lenovo.lsf.intent.action.SYSTEM_MSG", passed.getAction());
		assertEquals("com.example.other", passed.getComponent().getPackageName());
		assertEquals(DisplayService.class.getName(), passed.getComponent().getClassName());
		assertEquals("1", MessageParser.parse(passed.getStringExtra("body")).get(0).fbid);
		// Only one service start is expected, the hand-over of message 1.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(shown("1"));
		assertFalse(shown("2"));
		assertTrue(shown("3"));
	}

	@Test
	public void resourceDownloadHoldsMessageUntilDownloadCompletes() throws Exception {
		// The zip holds a text entry and a 3 by 2 PNG named big.png, and its byte size becomes
		// res_size.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write(new byte[] { 1, 2, 3 });
			out.putNextEntry(new ZipEntry("big.png"));
			ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		}
		// as on a device, data that is no picture decodes to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The resource URI and size travel as extras of an intent written into the message's
		// intentUri.
		Intent res = new Intent();
		res.putExtra("res_uri", "http://res.example/1.zip");
		res.putExtra("res_size", String.valueOf(zip.size()));
		handle(msg("1", ",\"intentUri\":\"" + res.toUri(Intent.URI_INTENT_SCHEME)
				+ "\",\"download\":{\"url\":\"http://apps.example/game.apk\"}", ""));

		// Message 1 stays hidden while its resource downloads through exactly one DownloadManager
		// request, described "1_res" and pointing at res_uri.
		assertFalse(shown("1"));
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(dm);
		assertEquals(1, downloads.getRequestCount());
		Cursor all = dm.query(new DownloadManager.Query());
		all.moveToFirst();
		long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = downloads.getRequest(id);
		assertEquals("1_res", shadowOf(request).getDescription().toString());
		assertEquals("http://res.example/1.zip", shadowOf(request).getUri().toString());

		// the download manager writes the file, then tells of it
		try (FileOutputStream file = new FileOutputStream(shadowOf(request).getDestination().getPath())) {
			file.write(zip.toByteArray());
		}
		// The completion broadcast carries the request id, which links it back to message 1.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle(); // the receiver hands it to the executor
		// The second idle waits for the executor task that the receiver queued and drains what it
		// posts.
		idle();
		assertTrue(shown("1"));
		// Inflating the big view shows the picture decoded from big.png at 3 by 2, and its visible
		// button starts a service with DownloadHelper.ACTION_DOWNLOAD when clicked.
		View big = notifications.getNotification("1".hashCode()).bigContentView.apply(app, null);
		Bitmap picture = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.push_notif_big_image)).getDrawable()).getBitmap();
		assertEquals(3, picture.getWidth());
		assertEquals(2, picture.getHeight());
		View button = big.findViewById(R.id.push_notif_big_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(DownloadHelper.ACTION_DOWNLOAD, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void messageWithDownloadUrlPreDownloadsOnWifiOnly() throws Exception {
		String download = ",\"download\":{\"url\":\"http://apps.example/game.apk\"}";
		// With no Wi-Fi network set, no download service is started for message 1.
		handle(msg("1", download, ""));
		assertNull(shadowOf(app).getNextStartedService());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With Wi-Fi connected, message 2 starts a download carrying its fbid and URL with
		// "(pre_download)" in the description, and the message is shown too.
		handle(msg("2", download, ""));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadHelper.ACTION_DOWNLOAD, started.getAction());
		assertEquals("2", started.getStringExtra("fbid"));
		assertEquals("http://apps.example/game.apk", started.getStringExtra("url"));
		assertTrue(started.getStringExtra("desc").contains("(pre_download)"));
		assertTrue(shown("2"));
	}

	@Test
	public void textThatIsNotAMessageChangesNothing() throws Exception {
		// A body that is not a message array leaves no notification, waiting message, started
		// service or alarm.
		Intent intent = new Intent("com.lenovo.lsf.intent.action.SYSTEM_MSG").putExtra("body", "hello");
		Robolectric.buildService(DisplayService.class, intent).create().startCommand(0, 1);
		idle();
		assertEquals(0, notifications.size());
		assertEquals(0, trigger.waitingMsgs.size());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}
}
