package com.lenovo.pay.api;

import static testing.Await.await;
import static com.lenovo.pay.service.StartTaskTest.NAME;
import static com.lenovo.pay.service.StartTaskTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.pay.mobile.activity.MainTab;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.StartTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CashierServer;
import standin.StandInProxy;

@RunWith(RobolectricTestRunner.class)
public class LenovoPayApiTest {
    /**
     * Also imported by WalletAppTest; setUp sells ware 7 under this id and order() puts it in
     * every request.
     */
    public static final String APP_ID = "300001";

    /**
     * Set again in setUp and once inside a test, so requests() and answer() always read whichever
     * cashier is current.
     */
    public CashierServer cashier;
    /**
     * Each callback appends one line, so tests can compare both the count and the order of
     * outcomes.
     */
    public final List<String> results = new ArrayList<>();

    /** How many requests the cashier got for that uri. */
    public int requests(String uri) {
        // Matches on the path suffix uri + ".xhtml", so requests("mobile_pay") counts only the pay
        // endpoint; the stream count is cast to int.
        return (int) cashier.requests.stream().filter(r -> r.path.endsWith(uri + ".xhtml")).count();
    }

    @Before
    public void setUp() throws Exception {
        // The init reply is cached statically and would survive from the previous test, making
        // game()'s wait below pass at once.
        StartTask.setInitResponse(null);
        cashier = CashierServer.start();
        // Ware 7 costs 600; the cashier screen shows it as "60" coins and "(6元)", i.e. 600 / 10
        // and 600 / 100.
        cashier.addGoods(APP_ID, 7, "gems", 600);
    }

    /** The game: a logged-in player with that balance, the cashier's init fetched. */
    public Activity game(long balance, long cashBalance) throws Exception {
        cashier.setBalance(NAME, balance, cashBalance);
        Activity game = loggedIn(true);
        LenovoPayApi.init(game, APP_ID);
        // init fetches in the background; pay needs the cached reply to know the goods, so wait
        // until StartTask holds it.
        await(() -> StartTask.getInitResponse() != null);
        return game;
    }

    public static PayRequest order() {
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 7);
        request.addParam("exorderno", "order-1");
        request.addParam("price", 600);
        // Holds a space, '&', '=' and '%' so the pay test can check the value reaches the cashier
        // unchanged.
        request.addParam("cpprivateinfo", "a b&c=50%");
        return request;
    }

    /** LenovoPayApi.pay for one item; the cashier screen that it starts, or null. */
    public Activity pay(Activity game, String key, IPayResultCallback callback) {
        LenovoPayApi.pay(game, key, order(), callback);
        // Null when pay refuses to open the cashier, as with an empty key or a null callback.
        Intent started = shadowOf(game).getNextStartedActivity();
        // setup() takes the activity through create, start and resume so its views exist for
        // text() and tap().
        return started == null ? null : Robolectric.buildActivity(PayManagerActivity.class, started).setup().get();
    }

    public Activity pay(Activity game) throws Exception {
        // A fresh RSA private key per call, in its encoded form, Base64 without line breaks.
        String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded(),
                Base64.NO_WRAP);
        return pay(game, key, new IPayResultCallback() {
            @Override
            public void onPayResult(int state, String resultData, String requestData) {
                results.add(state + " " + resultData + " " + requestData);
            }
        });
    }

    public static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(ResourceProxy.getId(screen, id))).getText().toString();
    }

    public static View view(Activity screen, String id) {
        return screen.findViewById(ResourceProxy.getId(screen, id));
    }

    /** Taps a cashier button (a second tap within a second is ignored, so the last tap is forgotten first). */
    public static void tap(Activity screen, String id) throws Exception {
        // MainTab keeps the last click time in a static field; zeroing it by reflection lets two
        // taps in the same test both count.
        Field last = MainTab.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view(screen, id).performClick();
    }

    /** Waits for a message dialog to show. */
    public static Dialog dialog(Activity screen) throws Exception {
        int message = ResourceProxy.getId(screen, "txt_message");
        // Requires a showing dialog that has a txt_message view, so dialogs without that view are
        // not taken.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(message) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a message dialog, clicks its button and gives its message. */
    public static String answerDialog(Activity screen, String button) throws Exception {
        Dialog dialog = dialog(screen);
        String text = ((TextView) dialog.findViewById(ResourceProxy.getId(screen, "txt_message"))).getText().toString();
        dialog.findViewById(ResourceProxy.getId(screen, button)).performClick();
        return text;
    }

    /** From now on the cashier answers create_order or pay with this code and message. */
    public void answer(String uri, int code, String message) {
        // Replaces the routing for the cashier host: a matching path gets
        // {"resultCode":code,"errorMsg":message}, recorded so requests() still counts it, and any
        // other path goes to cashier.handle. The message is put in as is, so it holds no quotes.
        StandInProxy.register("vb.example", request -> request.path.endsWith(uri + ".xhtml")
                ? record(request, StandInProxy.Response.json("{\"resultCode\":" + code + ",\"errorMsg\":\"" + message + "\"}"))
                : cashier.handle(request));
    }

    private StandInProxy.Response record(StandInProxy.Request request, StandInProxy.Response response) {
        cashier.requests.add(request);
        return response;
    }

    @Test
    public void initFetchesTheCashierInitAndAnEmptyAppIdOnlyToasts() throws Exception {
        // With external storage mounted, the log check at the end shows the log stays internal
        // even when external storage is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = loggedIn(true);
        // An empty id to init and a null id to singleInit each give one toast, hence the count of
        // 2.
        LenovoPayApi.init(game, "");
        LenovoPayApi.singleInit(game, null, true);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("appID 不能为空", ShadowToast.getTextOfLatestToast());

        LenovoPayApi.init(game, APP_ID);
        await(() -> StartTask.getInitResponse() != null);
        assertEquals(600, StartTask.getInitResponse().getFee(7).getPrice());
        // Cleared so the next wait needs singleInit's own fetch; with init's fetch that makes the
        // two mobile_cache requests, and no other request is made.
        StartTask.setInitResponse(null);
        LenovoPayApi.singleInit(game, APP_ID, true);
        await(() -> StartTask.getInitResponse() != null);
        assertEquals(2, requests("mobile_cache"));
        assertEquals(2, cashier.requests.size());
        // the pay log stays in the app's own folder
        assertTrue(new File(game.getFilesDir(), ".lenovo/debuginfo.log").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".lenovo/debuginfo.log").exists());
    }

    @Test
    public void cashierShowsTheOrderAndAPayThatTheBalanceCoversCallsBack1001() throws Exception {
        Activity screen = pay(game(1000, 0));
        assertEquals("gems", text(screen, "goods_item_name"));
        // 600 / 10 = 60 coins; the balance of 1000 shows as 100 coins, and since it covers 600 the
        // charge button is gone.
        assertEquals("60", text(screen, "goods_order_price"));
        assertEquals("(6元)", text(screen, "goods_order_rmb"));
        assertEquals(NAME, text(screen, "account_text"));
        assertEquals("(余额100币)", text(screen, "balance_text"));
        assertEquals(View.GONE, view(screen, "btn_charge").getVisibility());

        tap(screen, "btn_pay");
        await(() -> !results.isEmpty());
        assertEquals("1001 order-1&1001 300001&7&order-1", results.get(0));
        // 1000 - 600 = 400 left after the paid order.
        assertEquals(400, cashier.balance(NAME)[0]);
        StandInProxy.Request sent = cashier.requests.stream().filter(r -> r.path.endsWith("mobile_pay.xhtml")).findFirst().get();
        assertEquals("a b&c=50%", new JSONObject(sent.bodyText()).getJSONObject("body").getString("cpPrivate"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tooLittleBalanceShowsChargeInsteadOfPay() throws Exception {
        Activity game = game(599, 0);
        // With the init reply cleared again, the wait below also needs the cashier screen to fetch
        // it before the buttons are checked; 599 is one short of 600.
        StartTask.setInitResponse(null);
        Activity screen = pay(game);
        await(() -> view(screen, "btn_charge") != null && StartTask.getInitResponse() != null);
        assertEquals(View.GONE, view(screen, "btn_pay").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "btn_charge").getVisibility());
    }

    @Test
    public void backThenConfirmCallsBack1003() throws Exception {
        Activity screen = pay(game(1000, 0));
        // The back key is consumed and opens the exit tip; confirming it ends with 1003 and
        // nothing deducted.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(screen.getString(ResourceProxy.getString(screen, "com_lenovo_pay_exit_pay_tip_text")),
                answerDialog(screen, "btn_confirm"));
        assertEquals("1003 order-1&1003 300001&7&order-1", results.get(0));
        assertEquals(1000, cashier.balance(NAME)[0]);
    }

    @Test
    public void notLoggedInOrNoNetworkCallsBack1002() throws Exception {
        Activity game = game(1000, 0);
        NormalSingleUserAuthHelper.logout(game, NAME);
        // After logout the status is no longer ONLINE; both this game and an offline one get 1002
        // without a cashier screen being checked.
        assertFalse(LOGIN_STATUS.ONLINE == LenovoIDApi.getStatus(game));
        pay(game);
        Activity offline = loggedIn(false);
        pay(offline);
        assertEquals(List.of("1002 order-1&1002 300001&7&order-1", "1002 order-1&1002 300001&7&order-1"), results);
    }

    @Test
    public void anEmptyKeyOrNoCallbackOpensNothing() throws Exception {
        Activity game = game(1000, 0);
        // Neither call starts a screen nor calls back.
        assertNull(pay(game, "", (state, resultData, requestData) -> results.add("called")));
        assertNull(pay(game, "KEY", null));
        assertTrue(results.isEmpty());
    }

    @Test
    public void payRepliesEndInTheirSteps() throws Exception {
        Activity game = game(1000, 0);
        Activity screen = pay(game);
        // Reply 500 shows the server's message and keeps the screen open; reply 9 shows the
        // generic network-failure text instead.
        answer("mobile_pay", 500, "busy");
        tap(screen, "btn_pay");
        assertEquals("busy", answerDialog(screen, "btn_close"));
        assertFalse(screen.isFinishing());

        answer("mobile_pay", 9, "");
        tap(screen, "btn_pay");
        assertEquals(screen.getString(ResourceProxy.getString(screen, "com_lenovo_pay_error_network_failed_text")),
                answerDialog(screen, "btn_close"));
        answer("mobile_pay", 331, "limit reached");
        // A new cashier screen is opened for each of the last two replies; the first screen is
        // passed to answerDialog only to look up ids and strings.
        tap(pay(game), "btn_pay");
        assertEquals("limit reached", answerDialog(screen, "btn_close"));
        answer("mobile_pay", 220, "");
        tap(pay(game), "btn_pay");
        assertEquals(screen.getString(ResourceProxy.getString(screen, "com_lenovo_pay_finish_text")),
                answerDialog(screen, "btn_close"));
        // Four error replies give three callbacks: two 1002 and then 1001, after the reply that
        // shows the finish text.
        assertEquals(List.of("1002 order-1&1002 300001&7&order-1", "1002 order-1&1002 300001&7&order-1",
                "1001 order-1&1001 300001&7&order-1"), results);
    }

    @Test
    public void anExpiredStOrExpiredGoodsRefreshAndAskToPayAgain() throws Exception {
        Activity screen = pay(game(1000, 0));
        // Reply 2 toasts the retry-balancing text and reply 11 the retry text; neither calls back
        // or closes the screen.
        answer("mobile_pay", 2, "");
        tap(screen, "btn_pay");
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(screen.getString(ResourceProxy.getString(screen, "com_lenovo_pay_retry_balancing_text")),
                ShadowToast.getTextOfLatestToast());

        answer("mobile_pay", 11, "");
        tap(screen, "btn_pay");
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(screen.getString(ResourceProxy.getString(screen, "com_lenovo_pay_retry_text")),
                ShadowToast.getTextOfLatestToast());
        // The fetch from game() plus one refresh after these replies.
        assertEquals(2, requests("mobile_cache"));
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPayForGoodsTheAppDoesNotSellDeductsNothingAndReinits() throws Exception {
        Activity game = game(1000, 0);
        // requests() and balance() now read this new cashier, so the count of 1 below is the init
        // fetched again after the failed pay.
        cashier = CashierServer.start(); // a cashier where the app sells nothing, so not ware 7
        cashier.setBalance(NAME, 1000, 0);
        tap(pay(game), "btn_pay");
        await(() -> requests("mobile_cache") == 1 && ShadowToast.shownToastCount() == 1);
        assertEquals(1000, cashier.balance(NAME)[0]);
        assertTrue(results.isEmpty());
    }

    @Test
    public void theCpOrderIdIsSentWhenTheCashierShowsAndResentTwiceAfterErrors() throws Exception {
        Activity game = game(1000, 0);
        answer("mobile_create_order", 1, "failed");
        pay(game);
        // Each wait advances the main looper 500 ms per poll until the count reaches the expected
        // send, which lets the delayed resends run.
        for (int sent = 1; sent <= 3; sent++) {
            int expected = sent;
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return requests("mobile_create_order") == expected;
            });
        }
        // Twenty more seconds of looper time with short real sleeps, giving any further resend
        // room to show; the count must stay at 3.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, requests("mobile_create_order"));
    }

    @Test
    public void aCashBalanceIsShownAndUsedUnlessUnticked() throws Exception {
        Activity game = game(500, 200);
        Activity screen = pay(game);
        assertEquals(View.VISIBLE, view(screen, "layout_cashbalance").getVisibility());
        // The cash balance of 200 shows as 20 coins.
        assertEquals("使用代金券抵扣20币", text(screen, "cashbalance_tv"));
        tap(screen, "btn_pay");
        await(() -> results.size() == 1);
        // 600 = 200 cash + 400 balance, leaving 500 - 400 = 100 and no cash.
        assertEquals(100, cashier.balance(NAME)[0]);
        assertEquals(0, cashier.balance(NAME)[1]);

        cashier.setBalance(NAME, 1000, 200);
        Activity again = pay(game);
        await(() -> view(again, "layout_cashbalance").getVisibility() == View.VISIBLE);
        screen = again;
        // Unticking leaves cash unused: 1000 - 600 = 400, with the 200 cash kept.
        tap(screen, "checkBalance");
        tap(screen, "btn_pay");
        await(() -> results.size() == 2);
        assertEquals(400, cashier.balance(NAME)[0]);
        assertEquals(200, cashier.balance(NAME)[1]);
    }
}
