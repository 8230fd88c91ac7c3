/*
 * Follows one account through LenovoIDApi's status and data getters. After init the app is
 * OFFLINE. A password login through NormalSingleUserAuthHelper makes it ONLINE, with the name,
 * user id, tgt data and st all readable. Logout returns it to OFFLINE with no st left. setUp
 * starts the sign-in server and creates the account before each test.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class LenovoIDApiTest {
    private static final String NAME = "player@mail.example";
    private static final String REALM = "cashier.lenovomm.com";
    private String userId;

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
        // getUserId must return the id the server assigned to this account.
        userId = SignInServer.createAccount(NAME, "secret1");
    }

    @Test
    public void loggedOnAccountIsCurrentUntilLogout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignedApp.sign(activity);
        LenovoIDApi.init(activity, REALM, null);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(activity));

        LoginResultInfo login = NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret1", true, false, REALM);
        // An st is made here so the getters below have one to return. The server then confirms the
        // st belongs to NAME.
        String st = NormalSingleUserAuthHelper.newStData(activity, REALM, NAME, null, null, null);

        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(activity));
        assertEquals(NAME, LenovoIDApi.getUserName(activity));
        assertEquals(userId, LenovoIDApi.getUserId(activity, st, REALM));
        assertEquals(login.getResultData(), LenovoIDApi.getTgtData(activity));
        assertEquals(st, LenovoIDApi.getStData(activity, REALM, true));
        assertEquals(NAME, SignInServer.userOfSt(st));

        NormalSingleUserAuthHelper.logout(activity, NAME);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(activity));
        // Logout also removes the st for the realm.
        assertNull(LenovoIDApi.getStData(activity, REALM, true));
    }
}
