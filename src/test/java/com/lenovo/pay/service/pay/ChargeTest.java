/*
 * Tests what the cashier screen does when a 600 item meets a balance of 100 and the player taps
 * charge. With the wallet app installed and signed in, the wallet is started for a result with the
 * charge parameters, and its result is either refused with a toast or paid. A signed-out wallet is
 * asked to log in first. A wallet that cannot start leads to a web page, and with no wallet an
 * update dialog appears. LenovoPayApiTest provides the game, the cashier and the results, and
 * setUp prepares the update answers through WalletAppTest. charge() must run before
 * walletCharge(), which reads the screen it sets.
 */
package com.lenovo.pay.service.pay;

import static com.lenovo.pay.api.LenovoPayApiTest.APP_ID;
import static com.lenovo.pay.api.LenovoPayApiTest.answerDialog;
import static testing.Await.await;
import static com.lenovo.pay.api.LenovoPayApiTest.dialog;
import static com.lenovo.pay.api.LenovoPayApiTest.tap;
import static com.lenovo.pay.api.LenovoPayApiTest.text;
import static com.lenovo.pay.mobile.updateapk.WalletAppTest.RELEASE_KEY;
import static com.lenovo.pay.mobile.updateapk.WalletAppTest.installWallet;
import static com.lenovo.pay.mobile.updateapk.WalletAppTest.string;
import static com.lenovo.pay.service.StartTaskTest.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.lenovo.pay.api.LenovoPayApiTest;
import com.lenovo.pay.mobile.updateapk.WalletAppTest;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ShadowToolUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.DownloadHost;
import standin.SignInServer;

/**
 * ShadowToolUtils makes getPublicKey return the installed Signature's bytes as text. Listing its
 * package as instrumented lets that shadow replace ToolUtils there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowToolUtils.class, instrumentedPackages = "com.lenovo.pay.mobile.utils")
public class ChargeTest {
    /**
     * Used as a fixture rather than run as a test. Its setUp, game, pay, results and cashier give
     * each test a running cashier and a game to pay from.
     */
    private final LenovoPayApiTest cashier = new LenovoPayApiTest();
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        cashier.setUp();
        WalletAppTest.serveUpdate(cashier.cashier, new DownloadHost());
    }

    /** The cashier screen for a 600 item with a balance of 100, after tapping charge; a wallet comes before init. */
    private void charge(boolean wallet, boolean walletAccount) throws Exception {
        if (wallet) {
            // Installed at version 110 with RELEASE_KEY as its Signature, which the shadow reads
            // back, so the wallet passes ToolUtils' signature check.
            installWallet(RuntimeEnvironment.getApplication(), 110, RELEASE_KEY);
        }
        // Balance 100 and cash 0 against the 600 item leave 500 to charge.
        Activity game = cashier.game(100, 0);
        if (walletAccount) {
            // An account of the wallet's type for NAME counts as the wallet being signed in.
            // Without it, the cashier first asks the wallet to log in.
            shadowOf(AccountManager.get(game)).addAccount(new Account(NAME, "com.lenovo.lsf.account"));
        }
        screen = cashier.pay(game);
        tap(screen, "btn_charge");
    }

    /** The next screen started for a result with request code 3 (the cashier itself is started before). */
    private ShadowActivity.IntentForResult walletCharge() throws Exception {
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        // Each probe takes the next activity started for a result, which removes it from the
        // shadow's queue. A code-3 start is kept, and updateAndGet holds on to the first one once
        // found. For example, if the pops return another code and then 3, the first probe keeps
        // null and the second keeps the code-3 intent.
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            return started.updateAndGet(found -> found != null || next == null || next.requestCode != 3 ? found : next)
                    != null;
        });
        return started.get();
    }

    @Test
    public void theWalletChargesAndAResultThatCoversThePricePays() throws Exception {
        charge(true, true);
        ShadowActivity.IntentForResult started = walletCharge();
        assertEquals("com.lenovo.lsf.account.VB_TYPE_CHOOSE", started.intent.getAction());
        assertEquals("com.lenovo.lsf", started.intent.getPackage());
        assertEquals(3, started.requestCode);
        JSONObject params = new JSONObject(started.intent.getStringExtra("charge_params"));
        String st = params.getString("st");
        assertEquals(NAME, SignInServer.userOfSt(st));
        // stEncrptKey equals the Base64 of the st's UTF-8 bytes, which is the sign that the
        // cashier's st_pressure_tight_for_sdk answer carries.
        assertEquals(Base64.encodeToString(st.getBytes("UTF-8"), Base64.NO_WRAP), params.getString("stEncrptKey"));
        // needCharge is the price minus the balance: 600 - 100 = 500.
        assertEquals(APP_ID + " order-1 600 500 100", params.getString("appId") + " " + params.getString("cpOrderID")
                + " " + params.getInt("fee") + " " + params.getInt("needCharge") + " " + params.getInt("balance"));

        // A charge result balance of 300 is still below the price of 600, so no pay is made and
        // the insufficient-after-charging toast appears.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("charge_result", "{\"balance\":300}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(screen, "com_lenovo_pay_error_insufficient_aftercharging_text"),
                ShadowToast.getTextOfLatestToast());
        // The server balance is raised first, so the pay that the next result triggers is covered
        // and deducts to 600 - 600 = 0.
        cashier.cashier.setBalance(NAME, 600, 0);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("charge_result", "{\"balance\":600}"));
        await(() -> !cashier.results.isEmpty());
        // The shown balance is 60 for the 600 reported, which fits the yingyongdou_rate of 10 that
        // mobile_cache sends.
        assertEquals("(余额60币)", text(screen, "balance_text"));
        assertEquals("1001 order-1&1001 300001&7&order-1", cashier.results.get(0));
        assertEquals(0, cashier.cashier.balance(NAME)[0]);
    }

    @Test
    public void aSignedOutWalletIsAskedToLogInFirstEachTime() throws Exception {
        // The wallet is installed, but no account is signed in.
        charge(true, false);
        int progress = ResourceProxy.getId(screen, "txt_progress");
        await(() -> string(screen, "com_lenovo_pay_loginning_cashier_text")
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(progress)).getText().toString()));
        // The login request goes out as a broadcast, not as an activity start.
        assertTrue(shadowOf(screen.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lenovo.lsf.LenovoID_Login".equals(i.getAction())));
        Account wallet = new Account(NAME, "com.lenovo.lsf.account");
        shadowOf(AccountManager.get(screen)).addAccount(wallet);
        // Moves the main looper's clock forward two seconds, so delayed work queued while waiting
        // for the account runs and finds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, walletCharge().requestCode);
        // Removing the account and tapping again shows that the login check runs on every charge,
        // not once per screen.
        AccountManager.get(screen).removeAccountExplicitly(wallet);
        tap(screen, "btn_charge");
        shadowOf(AccountManager.get(screen)).addAccount(wallet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, walletCharge().requestCode);
    }

    @Test
    public void aWalletThatFailsToStartOffersTheH5Page() throws Exception {
        // With checking on, starting an activity that nothing resolves throws, so the wallet's
        // start fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        charge(true, true);
        dialog(screen);
        // Checking is turned off again, so the web page chosen from the dialog can start.
        shadowOf(screen.getApplication()).checkActivities(false);
        assertEquals(string(screen, "com_lenovo_pay_idapk_lowversion_text"), answerDialog(screen, "btn_cancel"));
        assertEquals("https://vb.payment.example", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void noWalletShowsTheUpdateDialog() throws Exception {
        // Without the wallet package, tapping charge shows the update tip dialog in place of a
        // charge.
        charge(false, false);
        assertEquals(string(screen, "com_lenovo_pay_update_tip_text"), answerDialog(screen, "btn_close"));
    }
}
