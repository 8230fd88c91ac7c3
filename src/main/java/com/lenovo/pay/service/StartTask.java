/*
 * Logs the user in and then loads the payment session cache. initLogin stores the callback,
 * activity and app id, and getLenovoSt then fetches an st on a worker thread when the account is
 * online, passing it back through a Handler. The handler stores the st and calls init, which sends
 * an InitRequest with the saved config versions through ServiceManager. A successful reply updates
 * UserInfo, saves the config and channel data, is kept in a static field and is reported through
 * the callback. A failed reply or an account that is not online reports -1.
 */
package com.lenovo.pay.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.api.IAccountCallback;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.InitRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.InitResponse;
import com.lenovo.pay.service.message.response.NullResponse;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

import java.util.Map;

public class StartTask {
    /**
     * Activity passed to initLogin; it is used for the ID API setup and the login status check.
     */
    private Activity activity;
    private MyHandler myHandler;
    /**
     * Context from the constructor; it is used for preferences, requests and the st fetch.
     */
    private Activity mPayContext;
    private PreferencesHelper mHelper;
    private final static String CONFIG_VERSION = "CfgVersion";
    private final static String TAG = "StartTask";
    private final static String APP_CONFIG_VERSION = "AppCfgVersion";
    private IAccountCallback accountCallback;
    private String appId;

    /**
     * Last successful init reply. It is reset to null when each reply arrives, so a failed call
     * leaves it null.
     */
    private static InitResponse initResponse = null;

    public static InitResponse getInitResponse() {
        return initResponse;
    }

    public static void setInitResponse(InitResponse mInitResponse) {
        StartTask.initResponse = mInitResponse;
    }

    public StartTask(Activity context) {
        if (mPayContext == null) {
            mPayContext = context;
            mHelper = new PreferencesHelper(mPayContext);
        }
    }

    /**
     * Reports through accountCallback, so initLogin must have run before this is called.
     */
    public void init() {
        init(new IInitListener() {

            @Override
            public void onAfterInit(int retcode, String username, String userDec) {
                accountCallback.onCallBackForApp(retcode,username,userDec);
            }
        });
    }

    public void init(final IInitListener listener) {
        InitRequest request = new InitRequest();
        request.setAppID(appId);
        request.setAuthName(UserInfo.getInstance().mSt);
        // Versions saved by dealSessionResp from earlier successful replies; they are empty before
        // the first one.
        String configVer = mHelper.getString(CONFIG_VERSION, "");
        String appConfigVer = mHelper.getString(APP_CONFIG_VERSION, "");
        request.setConfigVer(configVer);
        request.setAppConfigVer(appConfigVer);
        AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_cache", "req",null);
        ServiceManager.getInstance().init(mPayContext, request, new IServiceListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void finishProgressDialog() {

            }

            @Override
            public void onPostExeute(BaseResponse response) {
                initResponse = null;
                // Any failure is reported as -1 with null names, whatever the actual error code
                // was.
                if (response == null || response.getErrorCode() != 0) {//缓存接口调用失败
                    NullResponse resp = new NullResponse();
                    resp.setErrorCode(-1);
                    listener.onAfterInit(resp.getErrorCode(), null, null);
                } else {//调用成功
                    AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_cache", "ok",null);
                    InitResponse bresponse = (InitResponse) response;
                    initResponse = bresponse;
                    // A negative balance leaves the stored balances unchanged.
                    if (bresponse.getUserInfo().getBalance() >= 0) {
                        UserInfo.getInstance().setBalance(bresponse.getUserInfo().getBalance());
                        UserInfo.getInstance().setCashBalance((int) bresponse.getUserInfo().getCashBalance());
                    }
                    UserInfo.getInstance().setUserName(bresponse.getUserInfo().getUserID());
                    dealSessionResp(bresponse, listener);
                }

            }
        });

    }

    /**
     * Saves the config list and its version when the reply has a config list. A non-empty channel
     * list is saved together with its app config version. An empty one is filled from the last
     * saved list, so the listener sees the previous channels.
     */
    private void dealSessionResp(InitResponse resp, IInitListener listener) {
        if (resp.getConfigList() != null) {
            mHelper.put(CONFIG_VERSION, resp.getConfigVer());
            Map<String, String> params = resp.getConfigList();
            if (params != null && params.size() > 0) {
                mHelper.putMap(params);
            }
        }

        if (resp.getChargeChannelList().size() > 0) {
            mHelper.put(APP_CONFIG_VERSION, resp.getAppConfigVer());
            String channelListString = resp.getChannelListString();

            mHelper.put("ChannelList", channelListString);
        } else {
            String channelListString = mHelper.getString("ChannelList", "");
            resp.setChannelList(channelListString);
        }

        if (listener != null) {
            // The error code here is 0, because only successful replies reach this method.
            listener.onAfterInit(resp.getErrorCode(), resp.getUserInfo().getUserID(),UserInfo.getInstance().mIAppUserID);
        }
    }

    /**
     * Fetches the Lenovo ST on a background thread when the user is online.
     */
    public void getLenovoSt(boolean getCache) {

        // The ID API is set up with the stored activity before the login status is read.
        LenovoIDApi.init(activity, "cashier.lenovomm.com", null);

        if (LOGIN_STATUS.ONLINE == LenovoIDApi.getStatus(activity)) {
            // A Handler built with no arguments binds to the calling thread's Looper, so this must
            // run on a thread that has one. The Handler is created before the worker starts so the
            // worker can post to it.
            myHandler = new MyHandler();
            GetStRunnable th = new GetStRunnable(getCache);
            new Thread(th).start();
        } else {
            // Not online: the callback gets -1 and no st is fetched.
            accountCallback.onCallBackForApp(-1, null, null);
        }
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "" + System.currentTimeMillis());
            String result = msg.getData().getString("name");
            // A failed fetch clears the st, but init still runs and sends the request.
            if (result == null) {
                LogUtil.e(TAG, "getLenovoSt failed");
                UserInfo.getInstance().setSt(null);
            } else {
                LogUtil.e(TAG, "getLenovoSt success");
                UserInfo.getInstance().setSt(result);
            }
            init();
        }
    }

    /**
     * Used only once: the Message and Bundle are created with each instance and sent a single
     * time.
     */
    private class GetStRunnable implements Runnable {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        boolean isCache;
        GetStRunnable(boolean flag) {
            isCache = flag;
        }

        @Override
        public void run() {

            String result;
            // A blocking call, which is why it runs on the worker thread; isCache is the flag
            // given to initLogin.
            result = LenovoIDApi.getStData(mPayContext, "cashier.lenovomm.com", isCache);
            bundle.putString("name", result);
            msg.setData(bundle);

            myHandler.sendMessage(msg);

        }
    }

    /**
     * Stores the state that init and the handler read later, then starts the st fetch.
     */
    public void initLogin(Activity activity, String appId, boolean isCache, IAccountCallback accountCallback) {
        this.accountCallback = accountCallback;
        this.activity = activity;
        this.appId = appId;
        getLenovoSt(isCache);
    }

    /**
     * Same as the four-argument version with isCache set to false.
     */
    public void initLogin(Activity activity, String appId, IAccountCallback accountCallback) {
        initLogin(activity,appId,false,accountCallback);
    }
}
