/*
 * Checks, under Robolectric, what gmAnalyticsTracker sends and what it reports back. setUp starts
 * a collector that records each request the tracker makes, gives the device a connected Wi-Fi
 * network and a fixed device id, then gets the tracker. tearDown destroys the tracker so each test
 * starts fresh. The tests cover the posted form fields, the result given to RequestListener and
 * the thread it arrives on, how results pair with their requests, and an event that is dropped.
 * Sending is asynchronous, so every test waits on a condition with await before asserting.
 */
package com.lenovo.gamecenterAnalyticsTracker;

import static testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AnalyticsCollector;

@RunWith(RobolectricTestRunner.class)
public class gmAnalyticsTrackerTest {

    private AnalyticsCollector collector;
    private gmAnalyticsTracker tracker;

    @Before
    public void setUp() throws Exception {
        collector = AnalyticsCollector.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // This fixed id must come back as deviceId in the first test's form.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        tracker = gmAnalyticsTracker.getInstance(context);
    }

    @After
    public void tearDown() {
        tracker.destroy();
    }

    @Test
    public void eventArrivesWithDeviceAppEventAndMapParameters() throws Exception {
        gmParamMap map = new gmParamMap();
        map.put(1, "userId", "10086");
        map.put(2, "channelId", "c7");
        // A raw & or = would split the form field, so this value arrives intact only if the
        // tracker encodes it and form() decodes it.
        map.put(3, "nick name", "a&b=c 100%");
        tracker.trackEvent("User", "Login", null, 0, map);
        await(() -> !collector.received.isEmpty());

        assertEquals("data.analytics.example", collector.received.get(0).host);
        assertEquals("/business/data_commit!execute.action", collector.received.get(0).path);
        Map<String, String> form = collector.received.get(0).form();
        // sdkVersion and apppackageName come from the tracker and the test app, not from the
        // trackEvent arguments.
        assertEquals("1.0", form.get("sdkVersion"));
        assertEquals("860000000000001", form.get("deviceId"));
        assertEquals("com.obranor.games.pomelo.lenovo", form.get("apppackageName"));
        assertEquals("User", form.get("eventCategory"));
        assertEquals("Login", form.get("eventAction"));
        assertEquals("10086", form.get("userId"));
        assertEquals("c7", form.get("channelId"));
        assertEquals("a&b=c 100%", form.get("nick name"));
    }

    @Test
    public void callbackHearsTrueOnSuccessAndFalseOnAnErrorReplyOnTheMainThread() throws Exception {
        // the login screen's worker thread may be the first to ask for the tracker
        tracker.destroy();
        // A plain Thread has no Looper, so the main-thread check below shows that results are
        // posted to the main looper, not to the thread that created the tracker.
        Thread worker = new Thread(() -> tracker = gmAnalyticsTracker.getInstance(RuntimeEnvironment.getApplication()));
        worker.start();
        worker.join();
        List<String> heard = new CopyOnWriteArrayList<String>();
        RequestListener listener = new RequestListener() {
            @Override
            public void onFinish(boolean success) {
                // Records the result together with whether it ran on the main looper's thread.
                heard.add(success + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
            }
        };
        tracker.trackEventCallback("Pay", "Start", null, 0, null, listener);
        await(() -> heard.size() == 1);
        // From here on the collector answers with 503, which the tracker must report as false.
        collector.answerError(503);
        tracker.trackEventCallback("Pay", "Start", null, 0, null, listener);
        await(() -> heard.size() == 2);

        assertEquals(List.of("true main", "false main"), heard);
        // The failed reply still counts as a request the collector received, so both requests are
        // counted.
        assertEquals(2, collector.received.size());
    }

    @Test
    public void twoCallbackRequestsEachHearTheirOwnResult() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<String>();
        // Both requests are in flight together. Each result must reach its own listener, in the
        // order the requests were sent.
        tracker.trackEventCallback("Pay", "Start", null, 0, null, success -> heard.add("first " + success));
        tracker.trackEventCallback("Pay", "End", null, 0, null, success -> heard.add("second " + success));
        await(() -> heard.size() == 2);

        assertEquals(List.of("first true", "second true"), heard);
    }

    @Test
    public void emptyActionSendsNothing() throws Exception {
        // An empty action must be dropped. The second event gives the test something to wait for,
        // and the count of 1 shows the first event never arrived.
        tracker.trackEvent("User", "", null, 0, null);
        tracker.trackEvent("User", "Logout", null, 0, null);
        await(() -> !collector.received.isEmpty());

        assertEquals(1, collector.received.size());
        assertEquals("Logout", collector.received.get(0).form().get("eventAction"));
    }
}
