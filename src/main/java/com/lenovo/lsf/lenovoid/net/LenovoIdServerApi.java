package com.lenovo.lsf.lenovoid.net;

import android.content.Context;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The sign-in server client. Each member posts one form to the server and turns the reply into
 * what its caller reads: a login gives "tgt:ttl:userid:username", a renewal "tgt:ttl:userid", an
 * st "st:ttl:tgt:tgtttl" (the tgt part is "null" when the server sends none), and a refusal its
 * USS error code (USS-0x0203 when the server cannot be reached). Members that give an int give 0
 * on success, else the USS code's number or the http status (-203 when the server cannot be
 * reached). The tickets of an account are the ones DataCache stores under the account's name.
 */
public class LenovoIdServerApi {
    private static final String HOST = "http://uss.example/";

    /**
     * The server is plain http; the system proxy settings are honoured.
     */
    private static final HttpClient CLIENT = HttpClientBuilder.create().useSystemProperties()
            .setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();

    public static int registerAccount(Context context, String username, String password, String captchaId,
            String captcha, String countryCode) {
        // 0 on success, else the USS code's number, the http status, or -203 when the server
        // cannot be reached.
        return intResult("accounts/register", "username", username, "password", password, "captcha_id", captchaId,
                "captcha", captcha, "countrycode", countryCode);
    }

    /**
     * Asks the server to activate the account (it must be a new one; USS-0108 when it is active
     * already).
     */
    public static int getVerifyInfo(Context context, String username, String password) {
        return intResult("accounts/activation", "username", username, "password", password);
    }

    /**
     * "1" when the account is activated, "0" when not.
     */
    public static String getverificationstatus(Context context, String username) {
        try {
            HttpResponse response = post("accounts/status", "username", username);
            return ok(response) ? HttpParser.parseVerificationData(response)
                    : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    public static String getTgtData(Context context, String username, String password, boolean onekey) {
        try {
            HttpResponse response = post("tickets/tgt", "username", username, "password", password,
                    "onekey", onekey ? "1" : "0");
            // A 200 reply that cannot be parsed turns into USS-0x0200 instead of null.
            return ok(response) ? orFailure(HttpParser.parseTgtData(response))
                    : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    /**
     * Logs in with the code that the server sent to the phone, registering a new number.
     */
    public static String regLogin(Context context, String username, String verifyCode, String areaCode) {
        try {
            HttpResponse response = post("tickets/tgt/sms", "username", username, "code", verifyCode,
                    "areacode", areaCode);
            return ok(response) ? orFailure(HttpParser.parse_61_phonebinding_TgtData(response))
                    : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    /**
     * Logs in with a token that another app of the account handed over.
     */
    public static String addAccountByToken(Context context, String packageName, String token) {
        try {
            HttpResponse response = post("tickets/tgt/token", "package", packageName, "token", token);
            return ok(response) ? orFailure(HttpParser.parseTgtData(response))
                    : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    /**
     * The account's st for the realm.
     */
    public static String getStData(Context context, String rid, String userName) {
        // Null when the account has no TgtData, and then it is sent as an empty value.
        String tgtData = DataCache.getInstance().getUserData(context, "TgtData", userName);
        return stResult("realm", rid, "tgt", tgtData);
    }

    /**
     * Logs in with a third-party (OAuth) account, binding it to a new account the first time.
     */
    public static String bindingThirdPartyAccount(Context context, String appId, String appSignKey, String oauthId,
            String oauthToken, String oauthTokenSecret, String oauthVersion, String tname, String tdes, boolean pwd,
            int province) {
        try {
            HttpResponse response = post("tickets/tgt/third", "app_id", appId, "app_signkey", appSignKey,
                    "oauth_id", oauthId, "oauth_token", oauthToken, "oauth_token_secret", oauthTokenSecret,
                    "oauth_version", oauthVersion, "tname", tname, "tdes", tdes, "pwd", pwd ? "1" : "0",
                    "province", String.valueOf(province));
            return ok(response) ? orFailure(HttpParser.parseApi68TgtData(response))
                    : orFailure(HttpJsonParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    /**
     * A new tgt for the account, in exchange for its current one.
     */
    public static String getNewTgtData(Context context, String userName) {
        try {
            // As in getStData, a missing tgt goes out empty.
            String tgtData = DataCache.getInstance().getUserData(context, "TgtData", userName);
            HttpResponse response = post("tickets/tgt/renew", "tgt", tgtData);
            return ok(response) ? orFailure(HttpParser.parseNewTgtData(response))
                    : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    /**
     * The st of the tgt's account for the realm rid, asked for the app of that package and signing
     * key. USS-0701#url: the user must first allow the app in the page at url.
     */
    public static String getStCredentialByServer(Context context, String rid, String userName, String tgtData,
            String packageName, String key, String appName) {
        return stResult("realm", rid, "username", userName, "tgt", tgtData, "package", packageName, "sign", key,
                "appname", appName);
    }

    /**
     * Sets the password of the account.
     */
    public static int setPasswdInfo(Context context, String oldPasswd, String newPasswd, String userName) {
        return intResult("accounts/password", "username", userName, "oldpassword", oldPasswd, "newpassword", newPasswd);
    }

    /**
     * Sets a new password with the code that the server sent to the account.
     */
    public static int forgetPassword(Context context, String loginName, String verifyCode, String password) {
        return intResult("accounts/password/reset", "username", loginName, "code", verifyCode, "password", password);
    }

    public static void logout(Context context, String rid, String tgtData) {
        try {
            // The reply is not read, and a failure is only printed, so callers never learn the
            // outcome.
            post("tickets/logout", "realm", rid, "tgt", tgtData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a one-key registration: the server tells which text to send by SMS to which number,
     * and the phone's account gets the password made here. Null when the server cannot be reached.
     */
    public static SmsOneKeyInfo getOneKeyRegisterDataNew(Context context) {
        try {
            // Made here before the post, so the password is set on info even when the server
            // refuses.
            String password = Utility.getRandomPassword();
            HttpResponse response = post("onekey/data", "password", password);
            // A refusal gives an empty SmsOneKeyInfo that carries the error message. A 200 reply
            // that the parser turns into null is returned as null.
            SmsOneKeyInfo info = ok(response) ? HttpParser.parseOneKeyRegisterData(response) : new SmsOneKeyInfo();
            if (info != null) {
                info.setPassword(password);
                if (!ok(response)) {
                    info.setErrorMessage(HttpParser.parseError(response));
                }
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * "username:password:status:flag" of the one-key registration; status -1 while the SMS has
     * not arrived.
     */
    public static String getOneKeyRegisterResultNew(Context context, String queryMessage) {
        try {
            HttpResponse response = post("onekey/result", "k", queryMessage);
            return ok(response) ? orFailure(HttpParser.parseOneKeyRegisterResult(response))
                    : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    private static String stResult(String... params) {
        try {
            HttpResponse response = post("tickets/st", params);
            return ok(response) ? HttpParser.parseSTData(response) : orFailure(HttpParser.parseError(response));
        } catch (IOException e) {
            return Constants.USS_HTTP_ERROR;
        }
    }

    private static int intResult(String path, String... params) {
        try {
            // The parser reads both successful and refused replies into one int.
            return HttpJsonParser.parserIntError(post(path, params));
        } catch (IOException e) {
            return Constants.HTTP_ERROR;
        }
    }

    /**
     * The parsed value, or USS-0x0200 when the reply could not be read.
     */
    private static String orFailure(String parsed) {
        return parsed != null ? parsed : Constants.USS_200;
    }

    private static boolean ok(HttpResponse response) {
        return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    /**
     * Posts the form { key1, value1, ... } and reads the whole reply, so its connection goes back
     * to the pool.
     */
    private static HttpResponse post(String path, String... params) throws IOException {
        HttpPost post = new HttpPost(HOST + path);
        post.setEntity(new StringEntity(HttpUtil.urlencode(params), ContentType.APPLICATION_FORM_URLENCODED));
        // A client from HttpClientBuilder returns CloseableHttpResponse, so the cast holds.
        CloseableHttpResponse response = (CloseableHttpResponse) CLIENT.execute(post);
        try {
            if (response.getEntity() != null) {
                // The body is copied into memory before close, which frees the connection for the
                // pool; the buffered copy is what callers read afterwards.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
        } finally {
            // Closed in finally, so the connection is released even when reading the body fails.
            response.close();
        }
        // Returned after close; only the status line and the buffered body can still be read.
        return response;
    }

    private LenovoIdServerApi() {
    }
}
