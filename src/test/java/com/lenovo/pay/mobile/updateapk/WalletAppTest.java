package com.lenovo.pay.mobile.updateapk;

import static com.lenovo.pay.api.LenovoPayApiTest.APP_ID;
import static com.lenovo.pay.api.LenovoPayApiTest.answerDialog;
import static com.lenovo.pay.api.LenovoPayApiTest.dialog;
import static testing.Await.await;
import static com.lenovo.pay.service.StartTaskTest.NAME;
import static com.lenovo.pay.service.StartTaskTest.loggedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ShadowToolUtils;
import com.lenovo.pay.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.CashierServer;
import standin.DownloadHost;
import standin.StandInProxy;

/**
 * Adds the ShadowToolUtils shadow and instruments the utils package so Robolectric can apply
 * shadows to its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowToolUtils.class, instrumentedPackages = "com.lenovo.pay.mobile.utils")
public class WalletAppTest {
    /**
     * The signature text installed for the wallet throughout; its ASCII bytes become the package
     * signature.
     */
    public static final String RELEASE_KEY = "e1d5ad8632c59795";

    private DownloadHost downloads;
    private Activity game;
    private final List<Integer> results = new ArrayList<>();

    /** The wallet app com.lenovo.lsf installed in that version, signed with that key, with its login service. */
    public static void installWallet(Context context, int versionCode, String key) {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.lenovo.lsf";
        wallet.versionCode = versionCode;
        wallet.signatures = new Signature[] {new Signature(key.getBytes(StandardCharsets.US_ASCII))};
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = wallet.packageName;
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).installPackage(wallet);
        // The login service with an intent filter for the LOGIN action, so a lookup by that action
        // finds it.
        ComponentName login = new ComponentName(wallet.packageName, "com.lenovo.lsf.account.LoginService");
        shadowOf(pm).addServiceIfNotPresent(login);
        shadowOf(pm).addIntentFilterForService(login, new IntentFilter("com.lenovo.lsf.account.service.LOGIN"));
    }

    /** The cashier stand-in's update reply, the download host, and the wallet checks made anew. */
    public static void serveUpdate(CashierServer cashier, DownloadHost downloads) throws Exception {
        // With these values the tests show version 110 accepted and 99 sent to the update dialog.
        cashier.baseVersionCode = 100;
        cashier.updateVersionCode = 120;
        cashier.downLoadUrl = "http://apk-downloads.example/wallet.apk";
        StandInProxy.register("apk-downloads.example", downloads);
        ServiceManager.setApkUpdateResponse(null);
        // Both checkers keep a static instance in checkInstall; clearing them stops a test reusing
        // one built with the previous test's context.
        for (Class<?> type : new Class<?>[] {CheckApkInstall.class, CheckApkLogin.class}) {
            Field instance = type.getDeclaredField("checkInstall");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static String string(Context context, String name) {
        return context.getString(ResourceProxy.getString(context, name));
    }

    @Before
    public void setUp() throws Exception {
        downloads = new DownloadHost();
        serveUpdate(CashierServer.start(), downloads);
        game = loggedIn(true);
    }

    @Test
    public void aSignedCurrentWalletCanPayAndALaterCheckAsksOnItsOwnScreen() throws Exception {
        installWallet(game, 110, RELEASE_KEY);
        LenovoPayApi.checkApkCanPay(game, results::add);
        await(() -> !results.isEmpty());
        assertEquals(List.of(1), results);

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        installWallet(next, 99, RELEASE_KEY);
        LenovoPayApi.checkApkCanPay(next, results::add);
        // The dialog's base context is the second activity, not the first game.
        assertSame(next, ((ContextWrapper) dialog(next).getContext()).getBaseContext());
    }

    @Test
    public void noWalletOrAnOldOneGetsTheUpdateWhichDownloadsAndInstallsAfterAWaitRanOut() throws Exception {
        byte[] apk = "wallet apk".getBytes(StandardCharsets.UTF_8);
        downloads.serve("/wallet.apk", apk);
        LenovoPayApi.checkApkCanPay(game, results::add);
        assertEquals(string(game, "com_lenovo_pay_update_tip_text"), answerDialog(game, "btn_close"));
        TextView progress = ShadowDialog.getLatestDialog().findViewById(ResourceProxy.getId(game, "txt_progress"));
        assertEquals(string(game, "com_lenovo_pay_downloading_text"), progress.getText().toString());

        AtomicReference<Intent> install = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so updateAndGet keeps the first
        // one found.
        await(() -> install.updateAndGet(i -> i != null ? i : shadowOf(game).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install.get().getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.get().getData().getPath()).toPath()));
        // The APK is stored in the app's files folder under the update version, 120, followed by
        // lenovoid.apk.
        assertEquals(new File(game.getFilesDir(), "120lenovoid.apk").getPath(), install.get().getData().getPath());
        // The first check reports 0 once this wait runs out; the second check starts the same file
        // again, and the package-added broadcast makes it report 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        LenovoPayApi.checkApkCanPay(game, results::add);
        answerDialog(game, "btn_close");
        Intent again = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(install.get().getData(), again.getData());
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.lenovo.lsf")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(List.of(0, 1), results);

        // An installed version below 100 is again offered the update.
        installWallet(game, 99, RELEASE_KEY);
        LenovoPayApi.checkApkCanPay(game, results::add);
        assertEquals(string(game, "com_lenovo_pay_update_tip_text"), answerDialog(game, "btn_close"));
    }

    @Test
    public void aFailedDownloadOrUpdateCheckShowsTheFailureMessageAndReports0() throws Exception {
        LenovoPayApi.checkApkCanPay(game, results::add);
        // Closing the update tip starts the download; nothing is served, so the host gets one
        // request and the failure text follows.
        answerDialog(game, "btn_close");
        assertEquals(string(game, "com_lenovo_pay_error_download_idapk_text"), answerDialog(game, "btn_close"));
        assertEquals(1, downloads.requests.get());
        assertEquals(List.of(0), results);

        ServiceManager.setApkUpdateResponse(null);
        // With the cached update reply gone and no active network, the check fails before any
        // download.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LenovoPayApi.checkApkCanPay(game, results::add);
        assertEquals(string(game, "com_lenovo_pay_error_network_failed_text"), answerDialog(game, "btn_close"));
        assertEquals(List.of(0, 0), results);
    }

    @Test
    public void initWithTheWalletSignedOutAsksItToLogIn() throws Exception {
        installWallet(game, 110, RELEASE_KEY);
        LenovoPayApi.init(game, APP_ID);
        // init broadcasts a login intent aimed at the wallet package, carrying the player's name
        // and tgt.
        Intent login = shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.lenovo.lsf.LenovoID_Login".equals(i.getAction())).findFirst().get();
        assertEquals(NAME, login.getStringExtra("username"));
        assertEquals(LenovoIDApi.getTgtData(game), login.getStringExtra("tgt"));
        assertEquals("com.lenovo.lsf", login.getPackage());
    }
}
