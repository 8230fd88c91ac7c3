package example;

import static testing.Await.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.SignedApp;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.api.PayRequest;
import com.obranor.games.pomelo.lenovo.R;

import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CashierServer;
import standin.SignInServer;

/**
 * The game's part, under Robolectric: a plain host Activity starts the stand-ins, inits the pay code, logs the
 * player in, gives the player a balance, pays for one item on the cashier screen and prints what the callbacks
 * return. Run it with: mvn -B test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    private static final String APP_ID = "300001";
    private static final String PLAYER = "player@mail.example";

    @Test
    public void payForOneItem() throws Exception {
        // Both servers are up before any call that posts to them; the account made here is the one
        // typed into the login form below.
        SignInServer.start();
        SignInServer.createAccount(PLAYER, "secret1");
        CashierServer cashier = CashierServer.start();
        cashier.addGoods(APP_ID, 7, "gems", 600);
        Application app = RuntimeEnvironment.getApplication();
        SignedApp.sign(app);
        // Sets a connected Wi-Fi network as the active one, so code that checks connectivity finds
        // a network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        LenovoPayApi.init(game, APP_ID);

        AtomicReference<String> login = new AtomicReference<String>();
        // The listener runs later, once the login screens finish, so its result is kept in login
        // and read with await.
        LenovoIDApi.getStDataByQuickLogin(game, "cashier.lenovomm.com", (success, st) -> login.set(success + " " + st),
                true, null);
        // Builds the StartLoginingGameActivity screen that getStDataByQuickLogin started; the
        // login form is the next screen started after it.
        open(app);
        Activity form = open(app);
        ((TextView) form.findViewById(R.id.at_account)).setText(PLAYER);
        ((TextView) form.findViewById(R.id.et_password)).setText("secret1");
        form.findViewById(R.id.b_login).performClick();
        // Builds the screen the login click starts before waiting for the listener to set login.
        open(app);
        System.out.println("onFinished: " + await(login::get));

        // Gives the player 1000, more than the 600 price of item 7 added above.
        cashier.setBalance(PLAYER, 1000, 0);
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 7);
        request.addParam("exorderno", "order-1");
        request.addParam("price", 600);
        // A fresh RSA private key in its encoded form, Base64 on one line, since NO_WRAP adds no
        // line breaks.
        String appKey = Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        AtomicReference<String> payResult = new AtomicReference<String>();
        LenovoPayApi.pay(game, appKey, request,
                (state, resultData, requestData) -> payResult.set(state + " " + resultData + " " + requestData));
        Activity cashierScreen = open(app);
        // Waits until the cashier screen has its goods name view, because it may not exist right
        // after setup.
        TextView goods = await(() -> cashierScreen.findViewById(R.id.goods_item_name));
        System.out.println("cashier: " + goods.getText() + ", balance " + cashier.balance(PLAYER)[0]);
        cashierScreen.findViewById(R.id.btn_pay).performClick();
        System.out.println("onPayResult: " + await(payResult::get) + ", balance " + cashier.balance(PLAYER)[0]);
    }

    /** Opens the screen that was started last (Robolectric starts none by itself). */
    private static Activity open(Application app) throws Exception {
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        // The intent names its screen's class; a class that is not an Activity makes asSubclass
        // throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
