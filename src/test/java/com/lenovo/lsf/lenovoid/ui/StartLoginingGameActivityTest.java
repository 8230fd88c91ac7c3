/*
 * Drives the login screens end to end under Robolectric against the SignInServer.
 * StartLoginingGameActivity is started for each startgametype, and each test follows which screen
 * opens next, what the PsLoginCommonActivity form shows, and which st reaches the
 * OnAuthenListener. setUp creates the account, signs the app, inits LenovoIDApi for REALM and sets
 * a connected Wi-Fi network. Tests then vary the network, stored accounts, an installed account
 * app with its AccountManager account, SMS sending for one-key login, and server errors. The
 * helpers next, start, st, submit and error keep the waiting and view lookups in one place.
 */
package com.lenovo.lsf.lenovoid.ui;

import static testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.SignedApp;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.obranor.games.pomelo.lenovo.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.SignInServer;
import standin.StandInProxy;

@RunWith(RobolectricTestRunner.class)
public class StartLoginingGameActivityTest {
    private static final String NAME = "player@mail.example";
    private static final String PHONE = "13900000001";
    private static final String REALM = "game.realm.example";
    private Application app;
    /**
     * Holds the listener's latest "success:st" text. st() takes it and clears it.
     */
    private final AtomicReference<String> result = new AtomicReference<String>();
    /**
     * The thread the listener last ran on, compared with the main thread.
     */
    private final AtomicReference<Thread> listenerThread = new AtomicReference<Thread>();
    private final OnAuthenListener listener = (success, st) -> {
        listenerThread.set(Thread.currentThread());
        result.set(success + ":" + st);
    };

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
        SignInServer.createAccount(NAME, "secret1");
        app = RuntimeEnvironment.getApplication();
        SignedApp.sign(app);
        LenovoIDApi.init(app, REALM, null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The screen that was started next, opened. */
    private <A extends Activity> A next(Class<A> type) throws Exception {
        // Each call consumes one started intent. It checks that the intent targets the expected
        // screen and builds that screen from the same intent, so the flow carries on as it would
        // on a device.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private StartLoginingGameActivity start(int type, String username, String password) {
        // The callback is static, so it is set before the screen is built with realm, start type
        // and credentials as extras.
        StartLoginingGameActivity.setCallback(listener);
        Intent intent = new Intent(app, StartLoginingGameActivity.class).putExtra("rid", REALM)
                .putExtra("startgametype", type).putExtra("username", username).putExtra("password", password);
        return Robolectric.buildActivity(StartLoginingGameActivity.class, intent).setup().get();
    }

    private String st() throws Exception {
        // getAndSet(null) clears the slot, so the next call waits for a new result. For example,
        // "true:abc" gives "abc".
        String st = await(() -> result.getAndSet(null));
        assertEquals("true:", st.substring(0, 5));
        return st.substring(5);
    }

    /**
     * Fills the account and password fields and presses login, as a user would.
     */
    private static void submit(PsLoginCommonActivity form, String name, String password) {
        ((TextView) form.findViewById(R.id.at_account)).setText(name);
        ((TextView) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.b_login).performClick();
    }

    private static String error(PsLoginCommonActivity form) {
        return ((TextView) form.findViewById(R.id.tv_commonError)).getText().toString();
    }

    @Test
    public void withoutStoredAccountTheFormLogsIn() throws Exception {
        LenovoIDApi.getStDataByQuickLogin(Robolectric.buildActivity(Activity.class).setup().get(), REALM, listener,
                true, null);
        // With no stored account, quick login passes through StartLoginingGameActivity and on to
        // the form.
        next(StartLoginingGameActivity.class);
        PsLoginCommonActivity form = next(PsLoginCommonActivity.class);
        // An empty password is caught on the form itself: the error text is set and no screen is
        // started.
        submit(form, NAME, "");
        assertEquals(app.getString(R.string.com_lenovo_lsf_string_password_is_empty), error(form));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A wrong password goes through StartLoginingGameActivity and back to a new form that
        // shows the server's error text.
        submit(form, NAME, "wrong");
        next(StartLoginingGameActivity.class);
        form = next(PsLoginCommonActivity.class);
        assertEquals(app.getString(R.string.com_lenovo_lsf_psauthen_error4), error(form));

        submit(form, NAME, "secret1");
        next(StartLoginingGameActivity.class);
        assertEquals(NAME, SignInServer.userOfSt(st()));
        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(app));

        // With the network gone, a common start for NAME opens the form with an empty error line.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(Constants.START_GAME_COMMON, NAME, "secret1");
        assertEquals("", error(next(PsLoginCommonActivity.class)));
    }

    @Test
    public void passwordLoginHandsTheStOverOnTheMainThread() throws Exception {
        start(Constants.START_GAME_COMMON, NAME, "secret1");
        assertEquals(NAME, SignInServer.userOfSt(st()));
        // The st must be handed over on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), listenerThread.get());
    }

    @Test
    public void storedAccountGetsItsCachedStWithoutTheForm() throws Exception {
        // Logging in and making an st beforehand leaves a stored account. Quick login must then
        // return that same st and never open the form.
        NormalSingleUserAuthHelper.loginUser(app, NAME, "secret1", true, false, REALM);
        String cached = NormalSingleUserAuthHelper.newStData(app, REALM, NAME, null, null, null);
        LenovoIDApi.getStDataByQuickLogin(Robolectric.buildActivity(Activity.class).setup().get(), REALM, listener,
                true, null);
        next(StartLoginingGameActivity.class);
        assertEquals(cached, st());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The account app's account, with an st for the realm. */
    private void accountAppAccount() {
        // An AccountManager account whose auth token for REALM is the st the account app would
        // give.
        Account account = new Account(PHONE, "com.lenovo.lsf.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, REALM, "st-of-the-account-app");
    }

    /**
     * Registers a package with the account app's name and a version name, so it appears installed.
     */
    private void installAccountApp() {
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.lenovo.lsf";
        accountApp.versionName = "V5.1.0";
        shadowOf(app.getPackageManager()).installPackage(accountApp);
    }

    @Test
    public void quickLoginTakesTheAccountAppsPlayerWithoutTheForm() throws Exception {
        // With the account app installed and holding an account, quick login takes that account.
        // LenovoIDApi then reports the phone number as the online user, with the account app's
        // token as the st.
        installAccountApp();
        accountAppAccount();
        LenovoIDApi.getStDataByQuickLogin(Robolectric.buildActivity(Activity.class).setup().get(), REALM, listener,
                true, null);
        next(StartLoginingGameActivity.class);
        assertEquals("st-of-the-account-app", st());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(app));
        assertEquals(PHONE, LenovoIDApi.getUserName(app));
        assertEquals("st-of-the-account-app", LenovoIDApi.getStData(app, REALM, true));
    }

    @Test
    public void accountAppGivesItsSt() throws Exception {
        accountAppAccount();
        // Only the AccountManager account is set up here, not the package.
        StartLoginingGameActivity screen = start(Constants.START_GAME_APK_GETSTDATA, null, null);
        // The dots text advances with main-looper time. 500 ms of it must give "..".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("..", ((TextView) screen.findViewById(R.id.tv_progrtipsdot)).getText().toString());
        assertEquals("st-of-the-account-app", st());
    }

    @Test
    public void onekeyWithTheAccountAppInstalledTakesItsSt() throws Exception {
        installAccountApp();
        accountAppAccount();
        // Cleared first, so the null check below proves no SMS was sent when the account app could
        // supply the st.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        start(Constants.START_GAME_ONE_KEY, null, null);
        assertEquals("st-of-the-account-app", st());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void onekeySmsLogsInNewAndKnownNumbers() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Both start types must log PHONE in by SMS: first as a number the server does not know,
        // then as one it does.
        for (int type : new int[] {6, 0}) {
            sms.clearLastSentTextMessageParams();
            start(type, null, null);
            // Passes the SMS text the screen sent to the server as received from PHONE.
            SignInServer.smsReceived(PHONE, await(sms::getLastSentTextMessageParams).getText());
            assertEquals(PHONE, SignInServer.userOfSt(st()));
        }
    }

    @Test
    public void onekeyWithoutARealmOpensTheFormAndKeepsTheNumber() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        StartLoginingGameActivity.setCallback(listener);
        // No rid extra means no realm. The number is still found and cached, but no st reaches the
        // listener and the form opens.
        Robolectric.buildActivity(StartLoginingGameActivity.class, new Intent(app, StartLoginingGameActivity.class)
                .putExtra("startgametype", Constants.START_GAME_ONE_KEY)).setup();
        SignInServer.smsReceived(PHONE, await(sms::getLastSentTextMessageParams).getText());
        next(PsLoginCommonActivity.class);
        assertNull(result.get());
        // The number is kept in DataCache as the user name for the form.
        assertEquals(PHONE, DataCache.getInstance().getValue(app, "DataCache", "UserName", null));
    }

    @Test
    public void onekeyStartedAgainAfterAStopRunsItsOwnTimeLimit() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        Onekey onekey = new Onekey(app, new Handler(Looper.getMainLooper(), msg -> codes.add(msg.what)), null, null,
                45, REALM, Onekey.ONEKEY, null, null);
        sms.clearLastSentTextMessageParams();
        onekey.start(true);
        await(sms::getLastSentTextMessageParams);
        // The clock moves 30 s while the first run is stopped and 20 s into the second run. A
        // timeout would mean the stopped run's timer still counted, so only success may follow.
        onekey.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        sms.clearLastSentTextMessageParams();
        onekey.start(true);
        String text = await(sms::getLastSentTextMessageParams).getText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(1500); // one more poll before the number is known
        SignInServer.smsReceived(PHONE, text);
        await(() -> codes.contains(Onekey.ONEKEY_SUCCESS) || codes.contains(Onekey.ONEKEY_TIMEOUT));
        assertFalse(codes.contains(Onekey.ONEKEY_TIMEOUT));
    }

    @Test
    public void formsOnekeyEntryLogsInANewNumber() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        PsLoginCommonActivity.setCallback(listener);
        Robolectric.buildActivity(PsLoginCommonActivity.class, new Intent(app, PsLoginCommonActivity.class)
                .putExtra("rid", REALM)).setup().get().findViewById(R.id.layout_quicklogin).performClick();
        next(StartLoginingGameActivity.class);
        SignInServer.smsReceived(PHONE, await(sms::getLastSentTextMessageParams).getText());
        assertEquals(PHONE, SignInServer.userOfSt(st()));
    }

    @Test
    public void onekeyServerFailureOpensTheForm() throws Exception {
        // Every request to the sign-in host now gets a 500 with an error code. One-key login
        // fails, the form opens and the auto-login-failed toast is shown.
        StandInProxy.register(SignInServer.HOST, request -> StandInProxy.Response.text(500, "<Error><Code>USS-0999</Code></Error>"));
        start(Constants.START_GAME_ONE_KEY, null, null);
        next(PsLoginCommonActivity.class);
        assertEquals(app.getString(R.string.com_lenovo_lsf_string_autologin_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneRegistrationEndsInTheStOrTheForm() throws Exception {
        // Before registration the number has no account, so the form opens. After regLogin with
        // the verify code, the same start hands back its st.
        start(Constants.START_GAME_REGISTER, PHONE, null);
        next(PsLoginCommonActivity.class);
        NormalSingleUserAuthHelper.regLogin(app, PHONE, SignInServer.VERIFY_CODE, "86");
        start(Constants.START_GAME_REGISTER, PHONE, null);
        assertEquals(PHONE, SignInServer.userOfSt(st()));
    }

    @Test
    public void foundPasswordEndsInTheStOrTheForm() throws Exception {
        // The password is changed to found2 first. Starting with the old password opens the form,
        // and starting with the new one gives the st.
        NormalSingleUserAuthHelper.forgetPassword(app, NAME, SignInServer.VERIFY_CODE, "found2");
        start(Constants.START_GAME_FINDPW, NAME, "secret1");
        next(PsLoginCommonActivity.class);
        start(Constants.START_GAME_FINDPW, NAME, "found2");
        assertEquals(NAME, SignInServer.userOfSt(st()));
    }

    @Test
    public void withoutNetworkTheFormOpensWithTheNetworkMessage() throws Exception {
        // With no active network, quick login falls back to the form and shows the network failure
        // toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LenovoIDApi.getStDataByQuickLogin(Robolectric.buildActivity(Activity.class).setup().get(), REALM, listener,
                true, null);
        next(StartLoginingGameActivity.class);
        next(PsLoginCommonActivity.class);
        assertEquals(app.getString(R.string.com_lenovo_lsf_lenovouser_login_networkfailure),
                ShadowToast.getTextOfLatestToast());
    }
}
