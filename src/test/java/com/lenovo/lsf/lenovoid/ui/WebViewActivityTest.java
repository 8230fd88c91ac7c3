/*
 * Tests that a st request for a realm that needs consent opens WebViewActivity on an authorization
 * page, and that the request's result comes from that page. setUp logs in to get a tgt and then
 * runs getStData on a separate thread, since its result only arrives after the page acts. Each
 * test finds the started page, then either feeds it the server's consent reply or destroys it, and
 * reads the outcome from the FutureTask.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.SignedApp;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.obranor.games.pomelo.lenovo.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String NAME = "player@mail.example";
    private static final String REALM = "consent.realm.example";
    private Activity activity;
    private String tgt;
    private FutureTask<String> st;

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
        SignInServer.createAccount(NAME, "secret1");
        SignInServer.requireConsent(REALM);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignedApp.sign(activity);
        // The login tgt is kept because the opened page's URL must carry it as its ticket
        // parameter.
        tgt = NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret1", true, false, REALM).getResultData();
        // getStData runs on its own thread so the test thread stays free to drive the main looper
        // and the page; st.get later waits at most 10 seconds for it.
        st = new FutureTask<String>(
                () -> NormalSingleUserAuthHelper.getStData(activity, REALM, NAME, null, null, null));
        new Thread(st).start();
    }

    /** The authorization page that the st request opens. */
    private ActivityController<WebViewActivity> openedPage() throws InterruptedException {
        Intent opened = null;
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so
        // that a start posted from the worker thread gets recorded; if none comes, opened stays
        // null.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, opened).setup();
        WebView webView = page.get().findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://uss.example/authorize?ticket=" + tgt));
        return page;
    }

    @Test
    public void stThatThePageHandsBackIsReturned() throws Exception {
        WebViewActivity page = openedPage().get();
        // Swapping the path to /authorize/allow fetches the HTML that the server returns when
        // consent is given.
        String allow = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .replace("/authorize?", "/authorize/allow?");
        String html = new String(new URL(allow).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply carries a call onResult('...'); the text between the first "onResult('" (10
        // characters, hence + 10) and the last "')" is handed to the page as its script would.
        page.onResult(html.substring(html.indexOf("onResult('") + 10, html.lastIndexOf("')")));
        assertEquals(NAME, SignInServer.userOfSt(st.get(10, TimeUnit.SECONDS)));
    }

    @Test
    public void closedPageGivesTheConsentReply() throws Exception {
        // Destroying the page without a result must end the waiting request with the consent code
        // and the authorize URL joined by '#'.
        openedPage().destroy();
        assertEquals("USS-0701#http://uss.example/authorize", st.get(10, TimeUnit.SECONDS));
    }
}
