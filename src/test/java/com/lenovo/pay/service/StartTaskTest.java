/*
 * Tests StartTask.initLogin, which loads the cashier's init data for an app and calls the game
 * back with a result code and the player's name. It also provides NAME and loggedIn, which other
 * tests reuse to get a signed-in player with a chosen network state. setUp sells goods 7 at 600
 * and gives NAME a balance of 450 and cash of 200. Each test assigns activity through loggedIn
 * before calling the initLogin helper, which uses that field.
 */
package com.lenovo.pay.service;

import static testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.SignedApp;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.pay.api.IAccountCallback;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.response.InitResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.CashierServer;
import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTaskTest {
    /**
     * The same name is used for the sign-in account and the cashier balances, so the cashier's st
     * lookup lands on the balances set here.
     */
    public static final String NAME = "player@mail.example";
    /**
     * Passed both to LenovoIDApi.init and to the login, so the st that later requests carry
     * belongs to this realm.
     */
    static final String REALM = "cashier.lenovomm.com";
    static final String APP_ID = "300001";

    private Activity activity;
    private CashierServer cashier;

    /** A player logged in through the sign-in stand-in, a cashier stand-in, and the network as given. */
    public static Activity loggedIn(boolean connected) throws Exception {
        // The account must exist before loginUser below can sign it in.
        SignInServer.start();
        SignInServer.createAccount(NAME, "secret1");
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // be used as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignedApp.sign(activity);
        LenovoIDApi.init(activity, REALM, null);
        // Signs NAME in, which produces the st that the cashier requests carry.
        NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret1", true, false, REALM);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network. ServiceManager then answers -2 and StartTask
        // calls back -1, both without a cashier request.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        return activity;
    }

    /**
     * Keeps only resultCode and userName from the callback, drops the st, and fails unless exactly
     * one callback arrives.
     */
    private List<Object[]> initLogin() throws Exception {
        List<Object[]> results = new ArrayList<>();
        new StartTask(activity).initLogin(activity, APP_ID, new IAccountCallback() {
            @Override
            public void onCallBackForApp(int resultCode, String userName, String st) {
                results.add(new Object[] {resultCode, userName});
            }
        });
        await(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results;
    }

    @Before
    public void setUp() throws Exception {
        cashier = CashierServer.start();
        cashier.addGoods(APP_ID, 7, "gems", 600);
        // 450 is the balance and 200 the cash. initLoginKeepsTheInitResponseAndCallsBack0 expects
        // both unchanged in UserInfo, since init deducts nothing.
        cashier.setBalance(NAME, 450, 200);
    }

    @Test
    public void initLoginKeepsTheInitResponseAndCallsBack0() throws Exception {
        activity = loggedIn(true);
        Object[] result = initLogin().get(0);
        assertEquals(0, result[0]);
        assertEquals(NAME, result[1]);
        // The init response is kept statically on StartTask, so it can be read without the task
        // instance.
        InitResponse init = StartTask.getInitResponse();
        assertEquals(600, init.getFee(7).getPrice());
        // mobile_cache sends two channels, types 0 and 8, yet the init response lists one.
        assertEquals(1, init.getPayChannelList().size());
        assertEquals(450, UserInfo.getInstance().balance);
        assertEquals(200, UserInfo.getInstance().cashBalance);
        assertEquals(NAME, SignInServer.userOfSt(UserInfo.getInstance().mSt));
        PreferencesHelper prefs = new PreferencesHelper(activity);
        // CfgVersion is the configVer "1" and the rate is the yingyongdou_rate "10" that
        // mobile_cache sends. The stored ChannelList still holds the type 8 entry.
        assertEquals("1", prefs.getString("CfgVersion", ""));
        assertEquals("10", prefs.getString("yingyongdou_rate", ""));
        assertTrue(prefs.getString("ChannelList", "").contains("\"type\":8"));
    }

    @Test
    public void aFailedInitCallsBackMinus1() throws Exception {
        activity = loggedIn(false);
        // With no network, init fails before any request, and the game gets -1.
        assertEquals(-1, initLogin().get(0)[0]);
        assertTrue(cashier.requests.isEmpty());
    }

    @Test
    public void initLoginWithNoPlayerLoggedInCallsBackMinus1() throws Exception {
        activity = loggedIn(true);
        // Logging out after loggedIn leaves no signed-in player, so initLogin calls back -1
        // without contacting the cashier.
        NormalSingleUserAuthHelper.logout(activity, NAME);
        assertEquals(-1, initLogin().get(0)[0]);
        assertTrue(cashier.requests.isEmpty());
    }
}
