package com.lenovo.lsf.lenovoid.userauth.method;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.utility.Constants;

import java.util.concurrent.TimeUnit;

/**
 * Onekey login through the account app: asks it, through AccountManager, for the st of the realm.
 * The handler gets 3002 when the request starts, then 3000 with the st, or 3001 when there is no
 * account, no st or no answer within the time limit (seconds). arg1 is 1 for the auto variant
 * (type 6), as Onekey does.
 */
public class OneKeyFromApk {
    public static final int ONEKEY_APK_SUCCESS = 3000;
    public static final int ONEKEY_APK_FAILED = 3001;
    public static final int ONEKEY_APK_START = 3002;

    private Context mContext;
    private Handler mHandler;
    private long mTimeLimit;
    private String mRid;
    private int mType;

    public OneKeyFromApk(Context context, Handler handler, long timelimit, String rid, int type) {
        mContext = context;
        mHandler = handler;
        mTimeLimit = timelimit;
        mRid = rid;
        mType = type;
    }

    public void start() {
        // Sent on the caller's thread before the worker starts, so it always reaches the handler
        // first.
        sendMessage(ONEKEY_APK_START, null);
        new Thread() {
            public void run() {
                String st = null;
                AccountManager am = AccountManager.get(mContext);
                Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
                // Only the first account is asked.
                if (accounts.length > 0) {
                    try {
                        // With no activity, an answer that needs the user carries no token. st
                        // stays null and the login fails.
                        Bundle result = am.getAuthToken(accounts[0], mRid, null, false, null, null)
                                .getResult(mTimeLimit, TimeUnit.SECONDS);
                        st = result.getString(AccountManager.KEY_AUTHTOKEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // After ONEKEY_APK_START exactly one of success or failure follows.
                if (st != null) {
                    sendMessage(ONEKEY_APK_SUCCESS, st);
                } else {
                    sendMessage(ONEKEY_APK_FAILED, null);
                }
            }
        }.start();
    }

    private void sendMessage(int what, String st) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = st;
        // 1 only for type 6; every other type gives 0.
        msg.arg1 = mType == 6 ? 1 : 0;
        mHandler.sendMessage(msg);
    }
}
