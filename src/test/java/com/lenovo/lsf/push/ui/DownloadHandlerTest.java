/*
 * Tests DownloadHandler as driven through DisplayService: intents built by DownloadHelper create
 * DownloadTask entries in DownloadRegistry, and each task runs under downloader type "M", which
 * queues DownloadManager requests, or "A", which fetches from the served host, counted in
 * host.requests. Outcomes are read from each task's status, failCount, paths and downloader type,
 * from the "push_report" preferences, from toasts and from started activities. setUp serves an apk
 * and a text file at apps.example through StandInProxy, network() selects Wi-Fi or mobile, and
 * await polls until a condition holds or returns a non-null value.
 */
package com.lenovo.lsf.push.ui;

import static testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.lsf.push.ui.download.DownloadHelper;
import com.lenovo.lsf.push.ui.download.DownloadRegistry;
import com.lenovo.lsf.push.ui.download.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.DownloadHost;
import standin.StandInProxy;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {
	private Application app;
	private DownloadHost host;
	private DisplayService service;

	@Before
	public void setUp() throws Exception {
		// the singletons hold the application of the test that made them
		for (Object[] singleton : new Object[][] { { DownloadRegistry.class, "instance" }, { DisplayService.class, "downloads" },
				{ DownloadReporter.class, "instance" } }) {
			// Clears DownloadRegistry's and DownloadReporter's instances and DisplayService's
			// static "downloads" handler so they are built again on this test's application.
			Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		// an apk: the resource package that the build makes
		host = new DownloadHost().serve("/game.apk", Files.readAllBytes(Paths.get("target/resources.ap_")))
				.serve("/notes.txt", "not an apk".getBytes("UTF-8"));
		// From here on, requests for apps.example reach host, which counts them in host.requests.
		StandInProxy.start();
		StandInProxy.register("apps.example", host);
		// The same service receives every download() call of a test.
		service = Robolectric.buildService(DisplayService.class).create().get();
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// Only the active network is set, which is the one the download code is checked against.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	void download(String fbid, String file, String desc) {
		// Calls onStartCommand directly with the built intent, then drains the main looper so that
		// posted work and toasts run.
		service.onStartCommand(DownloadHelper.buildDownloadIntent(app, fbid, "http://apps.example/" + file, "Game", desc), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	DownloadTask task(String fbid) {
		return DownloadRegistry.getInstance(app).getTask(fbid);
	}

	String report(String fbid) {
		return app.getSharedPreferences("push_report", Context.MODE_PRIVATE).getString(fbid, null);
	}

	/** The last DownloadManager request, its shadow's status set and its end broadcast. */
	void endDownloadManagerRequest(int status) {
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Walks the cursor to its last row to get the newest request id, -1 when there is none,
		// then sets that request's status before sending the completion broadcast, so the handler
		// reads the given status.
		Cursor all = dm.query(new DownloadManager.Query());
		long id = -1;
		while (all.moveToNext()) {
			id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
		}
		shadowOf(((ShadowDownloadManager) shadowOf(dm)).getRequest(id)).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadIntentRunsToSuccessAndAFileThatIsNoApkFailsOnce() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		download("1", "game.apk", "");
		// On Wi-Fi the apk download succeeds, and the task's apkPath equals the path it was saved
		// to.
		await(() -> "STATUS_SUCCESSFUL".equals(task("1").status));
		assertEquals("任务已加入下载队列.", ShadowToast.getTextOfLatestToast());
		assertEquals(task("1").path, task("1").apkPath);

		// The text file downloads but is no apk, which counts as one failure with ERROR_APK_FILE
		// in the error.
		download("2", "notes.txt", "");
		await(() -> task("2").failCount == 1);
		assertEquals("STATUS_FAILED", task("2").status);
		assertTrue(task("2").error.contains("ERROR_APK_FILE"));

		// events for tasks that are not in the store change nothing
		DownloadHandler handler = getHandler();
		handler.callback.onSucceed("A", "9");
		handler.callback.onFailed("M", "9", "ERROR_X");
		handler.callback.onFailedOnce("A", "9", "ERROR_X");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(task("9"));
		assertNull(report("9"));
	}

	/** The package installer that was started for the task's file. */
	void assertInstallerStarted(String fbid) throws Exception {
		// await returns the first started activity; it must view the task's file with the
		// package-archive type.
		Intent installer = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(task(fbid).path)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void tappedDownloadIsInstalledAndAPredownloadOnlyOnItsTap() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		download("1", "game.apk", "");
		assertInstallerStarted("1");

		// A "(pre_download)" task finishes without starting the installer, and a later plain
		// intent for the same fbid installs the file already fetched, so host.requests stays at 2.
		download("2", "game.apk", "(pre_download)");
		await(() -> "STATUS_SUCCESSFUL".equals(task("2").status));
		assertNull(shadowOf(app).getNextStartedActivity());
		download("2", "game.apk", "");
		assertInstallerStarted("2");
		assertEquals(2, host.requests.get());
	}

	@Test
	public void aTaskThatAnEarlierProcessLeftRunningRunsAgain() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// A task stored as STATUS_RUNNING is started again by a new intent for the same fbid and
		// reaches success.
		DownloadTask left = new DownloadTask();
		left.fbid = "1";
		left.url = "http://apps.example/game.apk";
		left.path = new File(app.getCacheDir(), "1.apk").getPath();
		left.status = "STATUS_RUNNING";
		DownloadRegistry.getInstance(app).add(left);
		download("1", "game.apk", "");
		await(() -> "STATUS_SUCCESSFUL".equals(task("1").status));
	}

	DownloadHandler getHandler() throws Exception {
		// Reads DisplayService's static handler so the tests can call its callback directly.
		Field field = DisplayService.class.getDeclaredField("downloads");
		field.setAccessible(true);
		return (DownloadHandler) field.get(null);
	}

	@Test
	public void failedAttemptIsRetriedUntilTwentyFailures() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// missing.apk is not served, so every attempt fails. With failCount set to 18, one
		// RETRY_DELAY later the retry makes it 19 without a report, and the next makes it 20 and
		// reports "ERROR_FAILCOUNT_EXCEEDS"; after a further delay the request count is 3.
		download("1", "missing.apk", "");
		await(() -> task("1").failCount == 1);
		assertEquals(1, host.requests.get());
		task("1").failCount = 18;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DownloadHandler.RETRY_DELAY));
		await(() -> task("1").failCount == 19);
		assertEquals(2, host.requests.get());
		assertNull(report("1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DownloadHandler.RETRY_DELAY));
		await(() -> "ERROR_FAILCOUNT_EXCEEDS".equals(report("1")));
		assertEquals(20, task("1").failCount);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DownloadHandler.RETRY_DELAY));
		assertEquals(3, host.requests.get());
	}

	@Test
	public void offWifiAFailedAttemptWaitsForWifiNoNetworkPausesAndNameResolutionRetriesTheSameDownloader() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(dm);
		// On mobile, "(wifi_only)" puts the task in DownloadManager as "M" and shows the matching
		// toast.
		download("1", "missing.apk", "(wifi_only)");
		assertEquals(1, downloads.getRequestCount());
		assertEquals("任务已加入零流量下载队列.", ShadowToast.getTextOfLatestToast());
		// DownloadManager gives up, "A" tries and fails once, the task waits in DownloadManager again
		endDownloadManagerRequest(DownloadManager.STATUS_FAILED);
		// After the DownloadManager failure, "A" makes one host request that fails, and the task
		// is queued in DownloadManager again with failCount 2.
		await(() -> downloads.getRequestCount() == 2);
		assertEquals(1, host.requests.get());
		assertEquals("M", task("1").downloaderType);
		assertEquals(2, task("1").failCount);

		DownloadHandler handler = getHandler();
		// An unreachable-network error pauses the task without counting a failure; a
		// name-resolution error then queues a third DownloadManager request under "M" and counts
		// one nameResolveRetries.
		handler.callback.onFailedOnce("M", "1", "JAVA.NET.SOCKETEXCEPTION: NETWORK IS UNREACHABLE");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("STATUS_PAUSED", task("1").status);
		assertEquals(2, task("1").failCount);

		handler.callback.onFailedOnce("M", "1", "JAVA.NET.UNKNOWNHOSTEXCEPTION: TEMPORARY FAILURE IN NAME RESOLUTION");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, downloads.getRequestCount());
		assertEquals("M", task("1").downloaderType);
		assertEquals(1, task("1").nameResolveRetries);
	}

	@Test
	public void finalDownloadManagerFailureFallsBackOrIsReportedUnlessAnUnconfirmedPredownload() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// A failed DownloadManager request for this pre-download falls back to "A", which succeeds
		// with one failure counted.
		download("1", "game.apk", "(pre_download)(wifi_only)");
		assertEquals("M", task("1").downloaderType);
		endDownloadManagerRequest(DownloadManager.STATUS_FAILED);
		await(() -> "STATUS_SUCCESSFUL".equals(task("1").status));
		assertEquals("A", task("1").downloaderType);
		assertEquals(1, task("1").failCount);

		for (String fbid : new String[] { "2", "3" }) {
			download(fbid, "game.apk", "2".equals(fbid) ? "(pre_download)(wifi_only)" : "(wifi_only)");
			// With failCount preset to 19, the next failure is final: both tasks end STATUS_FAILED
			// without a fallback, so host.requests stays 1, and only task "3", which is no
			// pre-download, gets a report ending "_M".
			task(fbid).failCount = 19;
			endDownloadManagerRequest(DownloadManager.STATUS_FAILED);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("STATUS_FAILED", task(fbid).status);
		}
		assertNull(report("2"));
		assertTrue(report("3").endsWith("_M"));
		assertEquals(1, host.requests.get());
	}
}
