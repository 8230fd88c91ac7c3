package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * What a game and the pay code call for the player's account. The current account is the stored
 * account that is logged on (of several, the one that logged in last). With none, the player is
 * the account app's account, when the account app can log in and holds one.
 */
public class LenovoIDApi {

    /**
     * Called before the other members (the realm and the third argument are not kept).
     */
    public static void init(Context context, String rid, Object third) {
        // The realm and third are dropped, so a second call with another realm changes nothing.
        UserAuthManager.getInstance().init(context);
        ConfigManager.getInstance().init(context);
    }

    public static LOGIN_STATUS getStatus(Context context) {
        // Also ONLINE when no stored account is logged on but the account app has one.
        return getPlayer(context) != null ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    /**
     * The current account's st for the realm, null when there is none. With useCache an st that
     * is stored and still valid is handed out; without, a new one is asked for. The account app's
     * player gets the account app's st.
     */
    public static String getStData(Context context, String rid, boolean useCache) {
        String name = getCurrentAccount(context);
        if (name == null) {
            String appAccount = getAccountAppAccount(context);
            return appAccount == null ? null : SSOSingleUserAuth.syncGetStData(context, rid, appAccount, true);
        }
        String st = useCache ? NormalSingleUserAuthHelper.getStData(context, rid, name, null, null, null)
                : NormalSingleUserAuthHelper.newStData(context, rid, name, null, null, null);
        // A failure result becomes null, so callers see no error code from here.
        return Utility.isFailed(st) ? null : st;
    }

    /**
     * Logs the player in and hands the st for the realm to the listener, through
     * StartLoginingGameActivity: the current account's cached st first, and the login form when
     * there is none; with no current account, the account app's st for its account. forcefetch
     * goes to the screen as it is; the last argument is not used.
     */
    public static void getStDataByQuickLogin(Context context, String rid, OnAuthenListener listener,
            boolean forcefetch, Object last) {
        // Set before the screen starts, so the listener is in place when the screen reads it.
        StartLoginingGameActivity.setCallback(listener);
        String name = getCurrentAccount(context);
        // The account app is asked only when no stored account is logged on.
        String appAccount = name == null ? getAccountAppAccount(context) : null;
        Intent intent = new Intent(context, StartLoginingGameActivity.class);
        intent.putExtra("rid", rid);
        // With neither account, username is null.
        intent.putExtra("username", appAccount == null ? name : appAccount);
        intent.putExtra("startgametype",
                appAccount == null ? Constants.START_GAME_GETSTDATA : Constants.START_GAME_APK_GETSTDATA);
        intent.putExtra("forcefetch", forcefetch);
        // The caller's package goes along to the screen.
        intent.putExtra("CallPackageName", context.getPackageName());
        context.startActivity(intent);
    }

    public static String getUserName(Context context) {
        return getPlayer(context);
    }

    /**
     * The current account's user id.
     */
    public static String getUserId(Context context, String st, String rid) {
        // st and rid are not read; the result depends only on the current account.
        return getUserData(context, "Userid");
    }

    public static String getTgtData(Context context) {
        return getUserData(context, "TgtData");
    }

    private static String getUserData(Context context, String type) {
        String name = getCurrentAccount(context);
        return name == null ? null : DataCache.getInstance().getUserData(context, type, name);
    }

    private static String getPlayer(Context context) {
        String name = getCurrentAccount(context);
        return name != null ? name : getAccountAppAccount(context);
    }

    private static String getAccountAppAccount(Context context) {
        return Utility.canSsoLogin(context) ? SSOSingleUserAuth.getUserName(context) : null;
    }

    /**
     * Of the accounts whose IsLogon is "1", the one with the latest LoginTime wins. A missing
     * LoginTime counts as 0, which still beats the starting -1, so such an account can be picked.
     * On a tie the first in stored order stays. A LoginTime that is not a number throws
     * NumberFormatException.
     */
    private static String getCurrentAccount(Context context) {
        String current = null;
        long currentLoginTime = -1;
        String[] accounts = DataCache.getInstance().getAccounts(context);
        if (accounts != null) {
            for (String name : accounts) {
                if ("1".equals(DataCache.getInstance().getUserData(context, "IsLogon", name))) {
                    String loginTime = DataCache.getInstance().getUserData(context, "LoginTime", name);
                    long time = loginTime == null ? 0 : Long.parseLong(loginTime);
                    if (time > currentLoginTime) {
                        current = name;
                        currentLoginTime = time;
                    }
                }
            }
        }
        return current;
    }

    private LenovoIDApi() {
    }
}
