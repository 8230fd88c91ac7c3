/*
 * Exercises NormalSingleUserAuthHelper against the sign-in server started in setUp: registration
 * and activation, login, st fetching and caching, tgt renewal, logout, password changes, token and
 * third-party login, and account removal. Each test begins with a new server holding one account
 * and the API initialised for REALM. Results are checked through the helper's return values, the
 * per-user DataCache entries it writes under "TgtData" and related keys, and the API's login
 * status. Some tests replace every server reply through reply() to see how the helper treats
 * replies that lack a code or a user name.
 */
package com.lenovo.lsf.lenovoid.userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.SignedApp;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SignInServer;
import standin.StandInProxy;

@RunWith(RobolectricTestRunner.class)
public class NormalSingleUserAuthHelperTest {
    private static final String NAME = "player@mail.example";
    private static final String REALM = "game.realm.example";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The account exists on the server and the activity is signed with SignedApp.sign before
        // any helper call is made.
        SignInServer.start();
        SignInServer.createAccount(NAME, "secret1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignedApp.sign(activity);
        LenovoIDApi.init(activity, REALM, null);
    }

    private String login() {
        // On success loginUser's result data is the tgt.
        return NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret1", true, false, REALM).getResultData();
    }

    private String tgt() {
        // The tgt stored for NAME, or null when none is stored.
        return DataCache.getInstance().getUserData(activity, "TgtData", NAME);
    }

    private String st() {
        // getStData is the call that may reuse a stored st; newStData is used below where a fresh
        // request is wanted.
        return NormalSingleUserAuthHelper.getStData(activity, REALM, NAME, null, null, null);
    }

    @Test
    public void registeredAccountIsActivatedOnce() {
        String name = "new@mail.example";
        // The first registration of a name returns 0 and a second one returns 104. Verification
        // status stays "0" until getVerifyInfo succeeds with the first password (pw2 gives 101);
        // after that it is "1" and another attempt gives 108.
        assertEquals(0, NormalSingleUserAuthHelper.registerAccountNew(activity, name, "pw1", "id", "captcha", "86"));
        assertEquals(104, NormalSingleUserAuthHelper.registerAccountNew(activity, name, "pw2", "id", "captcha", "86"));
        assertEquals("0", NormalSingleUserAuthHelper.getverificationstatus(activity, name));
        assertEquals(101, NormalSingleUserAuthHelper.getVerifyInfo(activity, name, "pw2"));
        assertEquals(0, NormalSingleUserAuthHelper.getVerifyInfo(activity, name, "pw1"));
        assertEquals("1", NormalSingleUserAuthHelper.getverificationstatus(activity, name));
        assertEquals(108, NormalSingleUserAuthHelper.getVerifyInfo(activity, name, "pw1"));
    }

    /** Every request to the sign-in server gets this reply. */
    private static void reply(int status, String body) {
        // Every request to SignInServer.HOST now gets this fixed status and body instead of the
        // server's normal answer, for the rest of the test.
        StandInProxy.register(SignInServer.HOST, request -> StandInProxy.Response.text(status, body));
    }

    @Test
    public void refusalWithoutAUssCodeGivesTheHttpStatus() {
        reply(503, "{\"Error\":{}}");
        // A 503 whose error object carries no code makes registerAccountNew return the HTTP status
        // itself.
        assertEquals(503, NormalSingleUserAuthHelper.registerAccountNew(activity, "new@mail.example", "pw1", "id",
                "captcha", "86"));
    }

    @Test
    public void replyWithAnEmptyUsernameTakesTheTypedNameOrIsRefused() {
        // A login reply with an empty Username makes loginUser report the typed name and still
        // store tgt1; regLogin likewise reports the phone number. addAccountByToken has no typed
        // name, so it returns "USS-0200", and the JSON reply below, which has no name at all, gets
        // the same result from bindingThirdPartyAccount.
        reply(200, "<LoginResponse><TicketInfo><Value>tgt1</Value><TTL>604800</TTL><Userid>10001</Userid>"
                + "<Username></Username></TicketInfo></LoginResponse>");
        assertEquals(NAME, NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret1", true, false, REALM)
                .getUsername());
        assertEquals("tgt1", tgt());
        assertEquals("13900000001", NormalSingleUserAuthHelper.regLogin(activity, "13900000001",
                SignInServer.VERIFY_CODE, "86").getUsername());
        assertEquals("USS-0200", NormalSingleUserAuthHelper.addAccountByToken(activity, "com.other.app", "token"));
        reply(200, "{\"tgt\":\"tgt2\",\"ttl\":\"604800\",\"uid\":\"10002\"}");
        assertEquals("USS-0200", NormalSingleUserAuthHelper.bindingThirdPartyAccount(activity, "app1", "key", "oid7",
                "token", "secret", "2.0", "qq", "QQ", false, 0));
    }

    @Test
    public void loginStoresTheSessionAndRefusesWrongInput() {
        // A wrong password is flagged as an error with "USS-0101", an empty name gives
        // "USS-0x0103", and neither attempt stores an account.
        LoginResultInfo wrong = NormalSingleUserAuthHelper.loginUser(activity, NAME, "bad", true, false, REALM);
        assertTrue(wrong.errFlag);
        assertEquals("USS-0101", wrong.getResultData());
        assertEquals("USS-0x0103", NormalSingleUserAuthHelper.loginUser(activity, "", "secret1", true, false, REALM)
                .getResultData());
        assertNull(DataCache.getInstance().getAccounts(activity));

        // A right login returns the name, stores its tgt, counts as a first login and puts the
        // name at the top of the history.
        LoginResultInfo right = NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret1", true, false, REALM);
        assertFalse(right.errFlag);
        assertEquals(NAME, right.getUsername());
        assertEquals(right.getResultData(), tgt());
        assertTrue(NormalSingleUserAuthHelper.isFirstLogin());
        assertEquals(NAME, DataCache.getInstance().getHistories(activity)[0]);
    }

    @Test
    public void stIsCachedWhileItsTtlLasts() {
        login();
        String st = st();
        assertEquals(NAME, SignInServer.userOfSt(st));
        // The second call returns the same st because its TTL has not run out.
        assertEquals(st, st());

        // setTtl takes the tgt TTL and then the st TTL in seconds. An st issued with a 7000-second
        // TTL is not reused: the next getStData fetches another one for the same user.
        SignInServer.setTtl(7 * 86400, 7000);
        String shortLived = NormalSingleUserAuthHelper.newStData(activity, REALM, NAME, null, null, null);
        String renewed = st();
        assertNotEquals(shortLived, renewed);
        assertEquals(NAME, SignInServer.userOfSt(renewed));
    }

    @Test
    public void newTgtInAnStReplyIsStored() {
        // The login tgt has a 3600 s TTL; the server then issues 7200 s tgts, and the st request
        // stores the new tgt together with its TTL under "TgtDatattl".
        SignInServer.setTtl(3600, 86400);
        String loginTgt = login();
        SignInServer.setTtl(7200, 86400);
        assertEquals(NAME, SignInServer.userOfSt(st()));
        assertNotEquals(loginTgt, tgt());
        assertEquals("7200", DataCache.getInstance().getUserData(activity, "TgtDatattl", NAME));
    }

    @Test
    public void tgtPastHalfItsTtlIsRenewedBeforeAnSt() {
        String loginTgt = login();
        // Backdates the stored fetch time of the tgt by four days, in seconds, which the test
        // expects to put it past half its TTL, so the st request first renews the tgt and the
        // stored value changes.
        long fetched = System.currentTimeMillis() / 1000 - 4 * 86400;
        DataCache.getInstance().setUserData(activity, "TgtDatatime", String.valueOf(fetched), NAME);
        assertEquals(NAME, SignInServer.userOfSt(st()));
        assertNotEquals(loginTgt, tgt());
    }

    @Test
    public void logoutEndsTheSessionAtTheServer() {
        login();
        DataCache.getInstance().setCommenData(activity, "login_in_username_from", "login_in_username_from_local");
        NormalSingleUserAuthHelper.logout(activity, NAME);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(activity));
        // After logout the server no longer accepts the old tgt, so a forced st request returns
        // "USS-0120".
        assertEquals("USS-0120", NormalSingleUserAuthHelper.newStData(activity, REALM, NAME, null, null, null));
    }

    @Test
    public void passwordIsChangedWithTheOldOneOrTheSentCode() {
        // setPasswdInfo needs the current password and returns 101 otherwise; forgetPassword needs
        // SignInServer.VERIFY_CODE and returns 140 for another code. The last password set must
        // then log in.
        assertEquals(101, NormalSingleUserAuthHelper.setPasswdInfo(activity, "bad", "secret2", NAME));
        assertEquals(0, NormalSingleUserAuthHelper.setPasswdInfo(activity, "secret1", "secret2", NAME));
        assertEquals(140, NormalSingleUserAuthHelper.forgetPassword(activity, NAME, "000000", "secret3"));
        assertEquals(0, NormalSingleUserAuthHelper.forgetPassword(activity, NAME, SignInServer.VERIFY_CODE, "secret3"));
        assertFalse(NormalSingleUserAuthHelper.loginUser(activity, NAME, "secret3", true, false, REALM).errFlag);
    }

    @Test
    public void tokenFromAnotherAppAddsTheAccountOnce() {
        // A token issued for NAME to another app adds the account and sets the status online;
        // using the same token again returns "USS-0120".
        String token = SignInServer.tokenFor(NAME);
        assertEquals(NAME, NormalSingleUserAuthHelper.addAccountByToken(activity, "com.other.app", token));
        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(activity));
        assertEquals("USS-0120", NormalSingleUserAuthHelper.addAccountByToken(activity, "com.other.app", token));
    }

    @Test
    public void thirdPartyAccountLogsInToItsBoundAccount() {
        String first = NormalSingleUserAuthHelper.bindingThirdPartyAccount(activity, "app1", "key", "oid7", "token",
                "secret", "2.0", "qq", "QQ", false, 0);
        String again = NormalSingleUserAuthHelper.bindingThirdPartyAccount(activity, "app1", "key", "oid7", "token",
                "secret", "2.0", "qq", "QQ", false, 0);
        // A successful binding returns "tgt:name". Binding the same third-party id again gives the
        // same name, the stored tgt equals the tgt part of the latest reply, and an empty first
        // argument is refused with "USS-0x0103".
        String name = first.split(":")[1];
        assertEquals(name, again.split(":")[1]);
        assertEquals(again.split(":")[0], DataCache.getInstance().getUserData(activity, "TgtData", name));
        assertEquals(name, LenovoIDApi.getUserName(activity));
        assertEquals("USS-0x0103", NormalSingleUserAuthHelper.bindingThirdPartyAccount(activity, "", "key", "oid7",
                "token", "secret", "2.0", "qq", "QQ", false, 0));
    }

    @Test
    public void removedAccountIsForgotten() {
        login();
        // Removal clears the account list and the stored tgt, so getStData then returns
        // "USS-0x0202".
        NormalSingleUserAuthHelper.removeLenovoAccount(activity, NAME);
        assertNull(DataCache.getInstance().getAccounts(activity));
        assertNull(tgt());
        assertEquals("USS-0x0202", st());
    }
}
