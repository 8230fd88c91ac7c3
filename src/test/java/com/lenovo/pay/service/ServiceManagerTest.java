/*
 * Checks ServiceManager's requests against the cashier server run by CashierServer: a pay signed
 * with the RSA key the test sets, a user-info call whose rejected st is renewed and resent, and an
 * init refused with no network. setUp gives NAME a fresh cashier with balance 500 and cash 0
 * before each test. Each test calls one ServiceManager method with listener(activity), then waits
 * on the main looper until responses holds something, and asserts exactly one response came.
 */
package com.lenovo.pay.service;

import static com.lenovo.pay.service.StartTaskTest.NAME;
import static com.lenovo.pay.service.StartTaskTest.loggedIn;
import static testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.mobile.sign.Tools;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.InitRequest;
import com.lenovo.pay.service.message.request.PayRequest;
import com.lenovo.pay.service.message.request.UserInfoRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.PayResponse;
import com.lenovo.pay.service.message.response.UserInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import standin.CashierServer;
import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /**
     * Replaced in setUp, so request counts such as requests.size() start from zero in each test.
     */
    private CashierServer cashier;
    /**
     * Filled only by the listener's onPostExeute. The tests' await loops stop as soon as this list
     * stops being empty.
     */
    private final List<BaseResponse> responses = new ArrayList<>();

    /**
     * The ok string id given here becomes the progress dialog's text, which
     * payIsSignedWithTheAppKeyAndAnsweredWithTheNewBalance reads from txt_progress.
     */
    private IServiceListener listener(Activity activity) {
        return new ProgressServiceListener(activity, android.R.string.ok) {
            @Override
            public void onPostExeute(BaseResponse response) {
                // The dialog is closed before the response is recorded, so once await sees a
                // response the dialog is already hidden, as the isShowing check relies on.
                finishProgressDialog();
                responses.add(response);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        cashier = CashierServer.start();
        // With cash 0, a pay can only draw on the 500 balance.
        cashier.setBalance(NAME, 500, 0);
    }

    @Test
    public void payIsSignedWithTheAppKeyAndAnsweredWithTheNewBalance() throws Exception {
        Activity activity = loggedIn(true);
        // A new key pair in each run: the private half signs requests, and the public half checks
        // the sign header afterwards.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ServiceManager.getInstance().setPRIVATE_KEY(Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
        // The request's fee of 300 and feeID 7 match these goods, so the cashier accepts the pay
        // instead of answering 11. With cash at 0, all 300 come from the balance: 500 - 300 = 200.
        cashier.addGoods("300001", 7, "gems", 300);
        PayRequest request = new PayRequest();
        request.setAppID("300001");
        // This st is the one issued at login, so the cashier maps it to NAME through
        // SignInServer.userOfSt. Any other st would be answered resultCode 2.
        request.setAuthName(LenovoIDApi.getStData(activity, "cashier.lenovomm.com", false));
        request.setFee(300);
        request.setFeeID(7);

        ServiceManager.getInstance().pay(activity, request, listener(activity));
        // Read right after pay returns and before the looper runs, while the progress dialog is
        // still the latest one shown.
        Dialog waiting = ShadowDialog.getLatestDialog();
        TextView text = waiting.findViewById(ResourceProxy.getId(activity, "txt_progress"));
        assertEquals(activity.getString(android.R.string.ok), text.getText().toString());
        await(() -> !responses.isEmpty());
        assertEquals(1, responses.size());

        assertFalse(waiting.isShowing());
        PayResponse pay = (PayResponse) responses.get(0);
        assertEquals(0, pay.getErrorCode());
        assertEquals(200, pay.getBalance());
        assertEquals(200, cashier.balance(NAME)[0]);
        // Only one cashier request is made here, so request 0 is the pay. Its sign header must
        // verify against request.toString() with the matching public key.
        String sign = cashier.requests.get(0).header("sign");
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(Tools.verify(request.toString(), sign, publicKey, "utf-8"));
    }

    @Test
    public void anExpiredStIsRenewedAndTheRequestSentAgain() throws Exception {
        Activity activity = loggedIn(true);
        // The cashier answers 2 to an st it did not issue. Two cashier requests, and a stored mSt
        // that now maps to NAME, show that ServiceManager renewed the st and resent the call.
        ServiceManager.getInstance().userInfo(activity, new UserInfoRequest("expired-st"), listener(activity));
        await(() -> !responses.isEmpty());
        assertEquals(1, responses.size());

        UserInfoResponse info = (UserInfoResponse) responses.get(0);
        assertEquals(0, info.getErrorCode());
        assertEquals(500, info.getBalance());
        assertEquals(2, cashier.requests.size());
        assertEquals(NAME, SignInServer.userOfSt(UserInfo.getInstance().mSt));
    }

    @Test
    public void noNetworkGivesMinus2WithoutARequest() throws Exception {
        // No active network. ServiceManager answers -2 itself, and the cashier's request list
        // stays empty.
        Activity activity = loggedIn(false);
        ServiceManager.getInstance().init(activity, new InitRequest(), listener(activity));
        await(() -> !responses.isEmpty());
        assertEquals(1, responses.size());

        assertEquals(-2, responses.get(0).getErrorCode());
        assertTrue(cashier.requests.isEmpty());
    }
}
