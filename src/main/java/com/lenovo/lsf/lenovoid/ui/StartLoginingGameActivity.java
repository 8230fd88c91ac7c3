/*
 * Shows a waiting screen with a dot animation while one login flow gets an st for the game's rid,
 * then reports that st or falls back to the common login screen. onCreate reads the intent extras
 * in init, and processLogin picks the flow from the startgametype extra. The flows are one-key
 * login through OneKeyFromApk or Onekey (whose results arrive on MyHandler), password login on a
 * raw thread, and the register, password-recovery and cached-st AsyncTasks. The password,
 * register, recovery and cached-st flows ask for a PAY_RID st before the mRid one. Results end in
 * finishLogin or startCommonLoginActivity, which both finish this screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.gamecenterAnalyticsTracker.gmAnalyticsTracker;
import com.lenovo.gamecenterAnalyticsTracker.gmParamMap;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.method.FloatWindowCtrl;
import com.lenovo.lsf.lenovoid.userauth.method.OneKeyFromApk;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Starts the login used to get the st for the game.
 */
public class StartLoginingGameActivity extends Activity {
    /**
     * Passed unchanged to both the Onekey and OneKeyFromApk constructors; the unit is decided by
     * those classes.
     */
    private static final long ONEKEY_TIMEOUT = 45;
    private static final String TAG = "StartLoginingGameActivity";
    /**
     * Message code for mDotHandler's self-rescheduling tick; onDestroy removes pending messages
     * with this code to stop the loop.
     */
    private static final int TIMER_MSG = 1;
    /**
     * Extra rid for which an st is fetched just before the game's own rid in the password,
     * register, recovery and cached-st flows. The result of that first request is discarded.
     */
    private static final String PAY_RID = "cashier.lenovomm.com";

    /**
     * Overwritten in init by the startgametype extra. Bundle.getInt returns 0 when the key is
     * absent, so the initial 1 never survives init.
     */
    private int mStartGameType = 1;
    /**
     * The game's rid from the intent. When it is null, the st-fetching flows skip the network
     * requests and end as failures.
     */
    private String mRid;
    private String mUserName;
    private String mPassWord;
    private String mVerifyCode;
    private String mCallAppName;
    /**
     * Kept so startRegisterAndLoginProcess creates and executes the task at most once, since an
     * AsyncTask instance can run only one time.
     */
    private RegistAndLoginTask registTask;

    /**
     * Static, so it outlives this instance and must be set through setCallback before the activity
     * starts. On failure it is handed to PsLoginCommonActivity; after a successful report it is
     * set to null so it fires once.
     */
    private static OnAuthenListener callback;

    private FindPassWordAndGetStTask mFindPwSt;
    private Onekey onekey = null;
    private OneKeyFromApk onekeyfromapk;
    /**
     * Created lazily on the main thread in startOneKeyLoginProcess, so one-key results are handled
     * on the UI thread.
     */
    private MyHandler mHandler = null;
    /**
     * Records whether the st came through the one-key apk or the SSO cache path. finishLogin reads
     * it to store the username source.
     */
    private boolean mbgetstfromapk = false;
    private String mProcessDotText;
    /**
     * Length of mProcessDotText, the upper bound for startlen in the dot animation.
     */
    private int textlen;
    /**
     * Number of characters currently shown by the dot animation. It starts at 0, so the first tick
     * shows one character.
     */
    private int startlen = 0;
    Handler mDotHandler;
    private String childChannel;
    private TextView mDotTv;
    private TextView mProgressTv;
    private boolean mForcefetch = true;
    private String appPackageName;
    private String appSign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              Window window = getWindow();
              window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LogUtil.d(TAG, "StartLoginingGameActivity oncreate");
        // requestWindowFeature must come before setContentView; called afterwards, Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_startgame"));
        childChannel = Utility.getChannelString(this);
        // init must run first because processLogin reads mRid, the credentials and the start type,
        // and the next line needs mProcessDotText, which init loads.
        init();
        // This may already call finishLogin and finish() when there is no network. The dot handler
        // is still started below, and onDestroy removes its messages.
        processLogin();
        textlen = mProcessDotText.length();
        // Dot animation: each TIMER_MSG shows one more character of mProcessDotText and wraps back
        // to one. For a three-character text the lengths shown are 1, 2, 3, 1, and so on, one step
        // every 500 ms until the screen is destroyed.
        mDotHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIMER_MSG:
                        startlen = startlen + 1;
                        if (startlen > textlen) {
                            startlen = 1;
                        }
                        // startlen stays between 1 and textlen, so the substring is the first
                        // startlen characters of the loading text.
                        String strText = mProcessDotText.substring(0, startlen);
                        if (mDotTv != null) {
                            mDotTv.setText(strText);
                        }
                        // Each tick schedules the next one, so the loop continues until onDestroy
                        // removes TIMER_MSG.
                        sendEmptyMessageDelayed(TIMER_MSG, 500);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mDotHandler.sendEmptyMessage(TIMER_MSG);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Without this, the handler would keep posting a tick every 500 ms after the screen is
        // gone and would keep the activity referenced.
        mDotHandler.removeMessages(TIMER_MSG);
        super.onDestroy();
    }
    /**
     * The body is empty and super is not called, so the back key does nothing while a login flow
     * is running.
     */
    public void onBackPressed() {
    }

    private void init() {
        // All credential fields come from the launching intent. Missing string extras leave the
        // fields null, and the flows pass them on as they are.
        Intent intent = getIntent();
        mRid = intent.getStringExtra("rid");
        mCallAppName = intent.getStringExtra("CallPackageName");
        mUserName = intent.getStringExtra("username");
        mPassWord = intent.getStringExtra("password");
        mVerifyCode = intent.getStringExtra("verifycode");
        mForcefetch = intent.getBooleanExtra("forcefetch", true);
        // getExtras() is read directly here, unlike the other extras that are read through the
        // Intent getters.
        mStartGameType = intent.getExtras().getInt("startgametype");
        mProcessDotText = getString(ResourceProxy.getResource(this, "string",
                "com_lenovo_lsf_string_game_loginning_dot"));
        mDotTv = (TextView)findViewById(ResourceProxy.getIdentifier(this, "id", "tv_progrtipsdot"));
        mProgressTv = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_progrtips"));
       }

    /**
     * Static setter that must be called before launching this screen; finishLogin and
     * startCommonLoginActivity consume the value.
     */
    public static void setCallback(OnAuthenListener callback) {
        StartLoginingGameActivity.callback = callback;
    }

    private void processLogin() {
        LogUtil.d(TAG, "processLogin type =" + mStartGameType);
        // Connectivity is checked once before any flow starts. Without a network, a toast is shown
        // and finishLogin(false, null) opens the common login screen.
        if (NetworkUtil.hasNetwork(this)) {
            // Cleared before every flow. Only the GetLoggedStTask apk path and the
            // ONEKEY_APK_SUCCESS message set it back to true.
            mbgetstfromapk = false;
            // A start type that matches no case starts no flow, so only the dot animation runs.
            switch (mStartGameType) {
            case Constants.START_GAME_ONE_KEY: //onekey
                startOneKeyLoginProcess(0);
                break;
            case Constants.START_GAME_COMMON://normal login
                startLoginProcess();
                break;
            case Constants.START_GAME_REGISTER://phone regist
                startRegisterAndLoginProcess();
                break;
            case Constants.START_GAME_FINDPW://find password
                startFindPassWordLoginProcess();
                break;
            case Constants.START_GAME_GETSTDATA://get st from cache
                new GetLoggedStTask(Constants.START_GAME_GETSTDATA).execute();
                break;
            case Constants.START_GAME_APK_GETSTDATA: //get st by onekey apk
                new GetLoggedStTask(Constants.START_GAME_APK_GETSTDATA).execute();
                break;
            // The literal 6 marks the automatic one-key variant. startOneKeyLoginProcess uses it
            // to pick the auto event names and the "auto" Onekey mode.
            case 6: //auto onekey login
                startOneKeyLoginProcess(6);
                break;

            }
        } else {
            Toast.makeText(
                    this,
                    ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_login_networkfailure"),
                    Toast.LENGTH_LONG).show();
            finishLogin(false, null);
        }
    }

    //a pop up login interface for user to login
    private void startCommonLoginActivity(boolean bshowtoast) {
        // Passes the pending callback on so the common login screen can report the outcome to the
        // same listener.
        if(callback != null){
            PsLoginCommonActivity.setCallback(callback);
        }
        Intent intent = new Intent(this, PsLoginCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("rid", mRid);
        intent.putExtra("username", mUserName);
        intent.putExtra("password", mPassWord);
        startActivity(intent);
        // True for the one-key failure and timeout paths. GetLoggedStTask passes false, so a
        // missing cached st opens the common screen without a toast.
        if(bshowtoast)
        Toast.makeText(
                this,
                getString(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_autologin_failed")),
                Toast.LENGTH_LONG).show();
        finish();
    }
    /**
     * Sends a User/Login event with user id, user name and channel, replacing empty or null values
     * with an empty string. Any exception is printed and swallowed so analytics cannot break the
     * login flow.
     */
    private void gameCenterDataCollectLogin(String st)
    {
        try {
        gmAnalyticsTracker gmTracker = gmAnalyticsTracker.getInstance(getApplicationContext());
        String userid = LenovoIDApi.getUserId(StartLoginingGameActivity.this, st, mRid); // 厂商处储存的联想用户id，必填
        String usrname = LenovoIDApi.getUserName(StartLoginingGameActivity.this);     // 厂商处储存的联想帐号名称
        LogUtil.d(TAG, "userid =" + userid);
        LogUtil.d(TAG, "usrname =" + usrname);
        LogUtil.d(TAG, "childChannel =" + childChannel);
        gmParamMap map = new gmParamMap();
        map.put(1, "userId", TextUtils.isEmpty(userid)?"":userid);
        map.put(2, "userName", TextUtils.isEmpty(usrname)?"":usrname);
        map.put(3, "channelId", TextUtils.isEmpty(childChannel)?"":childChannel);
        gmTracker.trackEvent("User", "Login", null, 0, map);
        } catch (Exception e) {
             e.printStackTrace();
            }
    }
    /**
     * Success stores the username history and source, hands the st to QuitActivity and analytics,
     * and reports to the callback. Failure opens the common login screen with any pending error
     * message. Both branches finish this screen.
     */
    private void finishLogin(boolean bsuccess, String st) {
        if (bsuccess) {
           // Shifts the previous "new" username to "old", but only when it is non-empty, then
           // stores the current one. Example: new is "a" and the user logs in as "b", so old
           // becomes "a" and new becomes "b".
           String loginusername = DataCache.getInstance().getCommenData(this, "login_in_new_username");
           if(loginusername!=null &&!"".equalsIgnoreCase(loginusername)){
               DataCache.getInstance().setCommenData(this, "login_in_old_username", loginusername);
           }
           DataCache.getInstance().setCommenData(this, "login_in_new_username", mUserName);
           if(mbgetstfromapk){
               DataCache.getInstance().setCommenData(this, "login_in_username_from", "login_in_username_from_apk");
           }else{
               DataCache.getInstance().setCommenData(this, "login_in_username_from", "login_in_username_from_local");
           }
            QuitActivity.setStData(st);
            gameCenterDataCollectLogin(st);
            // The callback is cleared right after onFinished so the same listener is not reported
            // to again.
            if (callback != null) {
                callback.onFinished(bsuccess, st);
                callback = null;
            }
        } else {
            if (TextUtils.isEmpty(st)) {
                LogUtil.d(TAG, "failed st====" + st);
            }
            if (callback != null) {
                PsLoginCommonActivity.setCallback(callback);
            }
            Intent intent = new Intent(this, PsLoginCommonActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.putExtra("rid", mRid);
            intent.putExtra("username", mUserName);
            intent.putExtra("password", mPassWord);
            // Holds whatever earlier addError calls recorded, such as the USS codes handled in
            // startLoginProcess. It is passed on as errmsg only when it is non-empty.
            String strError = ErrorManager.getInstance().getErrorMessage();
            if(!TextUtils.isEmpty(strError))
            {
                intent.putExtra("errmsg", strError);
            }
            startActivity(intent);
        }
        // Both branches end here, so this waiting screen never stays open after a result.
        finish();
    }
    /**
     * login
     */
    private void startLoginProcess() {
        LogUtil.d(TAG, "startLoginProcess");
        // Login runs on a plain thread; every path goes through runOnUiThread before finishLogin.
        new Thread() { public void run() {
            long startLoginTime = System.currentTimeMillis();
            // loginUser blocks on network work, which is why this runs on a separate thread rather
            // than the UI thread.
            LoginResultInfo resultinfo = NormalSingleUserAuthHelper.loginUser(StartLoginingGameActivity.this,
                    mUserName, mPassWord, true, false, mRid);
            final String data = resultinfo.getResultData();

            // A result starting with USS, compared case-insensitively, is treated as an error
            // code; anything else counts as a successful login.
            if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                AnalyticsDataHelper.trackEventFail("lenovoid_login", Utility.isEmaiName(mUserName)
                        ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f", data);
                runOnUiThread(new Runnable() {
                @Override
                    public void run() {
                        // For the listed codes, the text after the first five characters goes to
                        // ErrorManager; for example, "USS-0101".substring(5) gives "101". USS-0110
                        // only shows a toast, and other codes record nothing.
                        if (data.equalsIgnoreCase("USS-0100")) {
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        } else if (data
                                .equalsIgnoreCase("USS-0101")) {
                            // 密码错误
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        } else if (data
                                .equalsIgnoreCase("USS-0103")) {
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        } else if (data
                                .equalsIgnoreCase("USS-0151")) {
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        } else if (data
                                .equalsIgnoreCase("USS-0111")) {
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        } else if (data
                                .equalsIgnoreCase("USS-0105")) {
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        } else if (data
                                .equalsIgnoreCase("USS-0110")) {
                            // IMEI 号非法
                            Toast.makeText(
                                    StartLoginingGameActivity.this,
                                    getResources()
                                    .getString(
                                            ResourceProxy
                                            .getIdentifier(
                                                    StartLoginingGameActivity.this,
                                                    "string",
                                                    "lenovouser_onekey_imeiinvalid")),
                                    Toast.LENGTH_SHORT).show();
                        } else if (data.equalsIgnoreCase("USS-0999")) {
                            String errCode = data.substring(5);
                            ErrorManager.getInstance().addError(errCode,
                                    StartLoginingGameActivity.this);
                        }
                            // Every USS failure, listed or not, ends here with an empty st, so the
                            // common screen receives only the error message stored above.
                            finishLogin(false, "");
                    }
                });
            } else {
                // The server may return a different main username for the same account. It
                // replaces mUserName so the history, cache and st requests use that name.
                String mainusename = resultinfo.getUsername();
                if(mainusename!=null&&!mainusename.equals(mUserName))
                {
                    mUserName = mainusename;
                }
                LogUtil.i("LoginAction", "Login success !");
                // Elapsed milliseconds. The timing events report whole seconds, so 2500 ms becomes
                // 2.
                long loginTime = System.currentTimeMillis() - startLoginTime;
                LogUtil.d(TAG, "loginTime:" + loginTime);
                DataCache.getInstance().addHistory(StartLoginingGameActivity.this, mUserName);
                AnalyticsDataHelper.trackEvent("lenovoid_login", Utility.isEmaiName(mUserName)
                                                                        ? "clk_login_n_email_r_s" : "clk_login_n_phone_r_s",
                        mUserName, 1, new ParamMap());
                AnalyticsDataHelper.trackEvent("lenovoid_login", Utility.isEmaiName(mUserName)
                        ? "clk_login_n_email_s_time" : "clk_login_n_phone_s_time",
                        mUserName, (int) (loginTime / 1000), new ParamMap());
                // Without a rid, no st is requested. The username is still cached under
                // "DataCache", but the flow reports failure with a null st.
                if (null != mRid) {
                    DataCache.getInstance().setCommenData(StartLoginingGameActivity.this, "UserName", mUserName);
                    FloatWindowCtrl.getInstance().getGameCenterStData();
                    // The PAY_RID st is fetched first and ignored; only the st for mRid decides
                    // the outcome.
                    NormalSingleUserAuthHelper.newStData(StartLoginingGameActivity.this, PAY_RID, mUserName, mCallAppName, appPackageName, appSign);
                    String st = NormalSingleUserAuthHelper.newStData(StartLoginingGameActivity.this, mRid, mUserName, mCallAppName, appPackageName, appSign);
                    // The st uses the same USS prefix convention as the login result, so a failed
                    // st request reports failure with that code as st.
                    if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                        AnalyticsDataHelper.trackEventFail("lenovoid_login", Utility.isEmaiName(mUserName)
                                ? "clk_login_n_email_s_st_r_f" : "clk_login_n_phone_s_st_r_f", st);
                        runOnUiThread(new Runnable() { public void run() { finishLogin(false, st); } });
                    } else {
                        // Measured from the start of the login, so stTime includes the login time
                        // as well as the st request.
                        long stTime = System.currentTimeMillis() - startLoginTime;
                        LogUtil.d(TAG, "stTime:" + stTime);
                        // Stores the username together with its account only after a valid st,
                        // before success is reported.
                        DataCache.getInstance().setValue(StartLoginingGameActivity.this,
                                "LenovoUser", "UserName", mUserName,
                                UserAuthHelper.getAccountByName(StartLoginingGameActivity.this, mUserName));
                        AnalyticsDataHelper.trackEvent("lenovoid_login", Utility.isEmaiName(mUserName)
                                ? "clk_login_n_email_s_st_r_s" : "clk_login_n_phone_s_st_r_s",
                                mUserName, 1, new ParamMap());
                        AnalyticsDataHelper.trackEvent("lenovoid_login", Utility.isEmaiName(mUserName)
                                ? "clk_login_n_email_s_st_s_time" : "clk_login_n_phone_s_st_s_time",
                                mUserName, (int) (stTime / 1000), new ParamMap());
                        runOnUiThread(new Runnable() { public void run() { finishLogin(true, st); } });
                    }
                } else {
                    DataCache.getInstance().setValue(StartLoginingGameActivity.this,
                            "DataCache", "UserName", mUserName, null);
                    runOnUiThread(new Runnable() { public void run() { finishLogin(false, null); } });
                }
            }
            } }.start();
    }

    /**
     * one key login
     */
    private void startOneKeyLoginProcess(int type) {
        LogUtil.d(TAG, "startOneKeyLoginProcess");
        // Reused across calls so every one-key attempt reports to the same handler.
        if (mHandler == null) {
            mHandler = new MyHandler();
        }
        // The progress label is switched to the check-in text before either one-key path starts.
        if(mProgressTv!=null)
        {
            mProgressTv.setText(getString(ResourceProxy.getResource(this, "string",
                "com_lenovo_lsf_string_game_checkin")));
        }
        // The configuration chooses between the apk-based one-key path and the Onekey class. The
        // network check below only selects which analytics event is sent; it does not stop the
        // attempt.
        if (ConfigManager.getInstance().isCanOnekeyApk()) {
            if (NetworkUtil.hasNetwork(this)) {
                if (type == 6) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_apk_auto");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_onekey_apk");
                }
            } else {
                if (type == 6) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_onekey_auto_apk_net_error");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_onekey_apk_net_error");
                }
            }
            // An existing OneKeyFromApk instance is reused and started again rather than
            // recreated.
            if(onekeyfromapk == null){
            onekeyfromapk = new OneKeyFromApk(this, mHandler,
                    ONEKEY_TIMEOUT, mRid, type);}
            onekeyfromapk.start();
        } else {
            if (NetworkUtil.hasNetwork(this)) {
                if (type == 6) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey");
                }
            } else {
                if (type == 6) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto_net_error");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_net_error");
                }
            }
            // Type 6 runs Onekey in "auto" mode and any other type in "onekey" mode, with the
            // intent's credentials and rid.
            if (type == 6) {
                onekey = new Onekey(this, mHandler, mUserName, mPassWord,
                    ONEKEY_TIMEOUT, mRid, "auto", appPackageName, appSign);
            } else {
                onekey = new Onekey(this, mHandler, mUserName, mPassWord,
                        ONEKEY_TIMEOUT, mRid, "onekey", appPackageName, appSign);
            }

            // The results come back as messages to mHandler; see MyHandler.handleMessage.
            onekey.start(true);
        }
    }

    private void handleOnekeyErrorMessage(String errorMsg) {

        if (errorMsg.substring(0, 3).equalsIgnoreCase("USS")) {
            if (errorMsg.equalsIgnoreCase("USS-0100")) {
                ErrorManager.getInstance().addError(
                        "",
                        getString(ResourceProxy
                                .getIdentifier(this, "string",
                                        "lenovouser_login_error7")));
            } else if (errorMsg.equalsIgnoreCase("USS-0101")) {
                // 密码错误
                ErrorManager
                        .getInstance()
                        .addError(
                                "",
                                getString(ResourceProxy
                                        .getIdentifier(this, "string",
                                                "login_password_error")));
            } else if (errorMsg.equalsIgnoreCase("USS-0103")) {
                ErrorManager
                        .getInstance()
                        .addError(
                                "",
                                getString(ResourceProxy
                                        .getIdentifier(this, "string",
                                                "lenovouser_login_error1")));
            } else if (errorMsg.equalsIgnoreCase("USS-0151")) {
                ErrorManager
                        .getInstance()
                        .addError(
                                "",
                                getString(ResourceProxy
                                        .getIdentifier(this, "string",
                                                "lenovouser_login_error6")));
            } else if (errorMsg.equalsIgnoreCase("USS-0111")) {
                ErrorManager
                        .getInstance()
                        .addError(
                                "",
                                getString(ResourceProxy
                                        .getIdentifier(this, "string",
                                                "lenovouser_login_error8")));
            } else if (errorMsg.equalsIgnoreCase("USS-0105")) {
                ErrorManager
                        .getInstance()
                        .addError(
                                "",
                                getString(ResourceProxy
                                        .getIdentifier(this, "string",
                                                "lenovouser_login_error3")));
            } else if (errorMsg.equalsIgnoreCase("USS-0110")) {
                // IMEI 号非法
                Toast.makeText(
                        this,
                        getString(ResourceProxy
                                .getIdentifier(this, "string",
                                        "lenovouser_onekey_imeiinvalid")),
                        Toast.LENGTH_SHORT).show();
            } else if (errorMsg.equalsIgnoreCase("USS-0999")) {
                Toast.makeText(
                        this,
                        getString(ResourceProxy.getIdentifier(this, "string",
                                "psauthen_text20")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the phone area code from a string resource for the phone registration request.
     */
    private String getPhoneAreaCode() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_phone_area_code"));
    }

    private void startRegisterAndLoginProcess() {
        LogUtil.d(TAG, "startRegisterAndLoginProcess");
        // The null check keeps the task from executing twice if this is called again.
        if (registTask == null) {
            registTask = new RegistAndLoginTask();
            registTask.registWithPhone(mUserName, mVerifyCode, getPhoneAreaCode());
        }
    }

    private void startFindPassWordLoginProcess() {
        LogUtil.d(TAG, "startFindPassWordLoginProcess");
        if (mFindPwSt == null) {
            mFindPwSt = new FindPassWordAndGetStTask();
            mFindPwSt.execute();
        }
    }

    /**
     * Fetches sts for a newly registered phone account named by the first parameter, on a
     * background thread. Success means a non-null st for mRid, unlike startLoginProcess, which
     * tests for a USS prefix.
     */
    private class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
        private String loginSt;

        protected void registWithPhone(String phone, String verifyCode, String phoneArea) {
            LogUtil.d("regist with phone:" + phone);
            execute(phone, verifyCode, phoneArea);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            LogUtil.d("regist start");
            String account_name = params[0];
            boolean login = false;
            // With a null rid, nothing is requested and login stays false, so finishLogin reports
            // failure with a null st.
            if (null != mRid) {
                FloatWindowCtrl.getInstance().getGameCenterStData();
                NormalSingleUserAuth.getStData(StartLoginingGameActivity.this,
                        PAY_RID, account_name, null, true, null, null);
                // for real st
                String st = NormalSingleUserAuth.getStData(
                        StartLoginingGameActivity.this, mRid, account_name,
                        null, true, null, null);
                if (st != null) {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone_st_r_s");
                    login = true;
                    loginSt = st;
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone_st_r_f");
                }

            }
            return login;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtil.d("regist end");
            // loginSt is set only together with login = true, so the extra null check changes no
            // result here. It guards against future edits.
            if (result && loginSt != null) {
                finishLogin(true, loginSt);
            } else {
                finishLogin(false, loginSt);
            }
        }
    }

    /**
     * Logs in with the recovered password and gets the st.
     */
    private class FindPassWordAndGetStTask extends
            AsyncTask<String, Boolean, Boolean> {
        /**
         * Set on the background thread and read in onPostExecute. AsyncTask makes writes from
         * doInBackground visible there.
         */
        private String loginSt;

        @Override
        protected Boolean doInBackground(String... params) {
            LogUtil.d("get st started");
            if (null != mRid) {
                // Logs in with the username and the recovered password from the intent; errFlag
                // false counts as success.
                LoginResultInfo result = NormalSingleUserAuthHelper.loginUser(
                        StartLoginingGameActivity.this,
                        mUserName, mPassWord, true, false, mRid);
                if(!result.errFlag){
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_login_r_s");
                String mainusename = result.getUsername();
                // As in startLoginProcess, the server's main username replaces mUserName before
                // the st requests and history updates.
                if(mainusename!=null&&!mainusename.equals(mUserName))
                {
                    mUserName = mainusename;
                }
                FloatWindowCtrl.getInstance().getGameCenterStData();
                NormalSingleUserAuth.getStData(
                        StartLoginingGameActivity.this, PAY_RID, mUserName,
                        mCallAppName, true, appPackageName, appSign);
                // for real st
                String st = NormalSingleUserAuth.getStData(
                        StartLoginingGameActivity.this, mRid, mUserName,
                        mCallAppName, true, appPackageName, appSign);
                if (st != null) {
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_st_r_s");
                    loginSt = st;
                    return true;
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_st_r_f");
                }
            }else{
                // On a login error, the result data is only reported to analytics. The task
                // returns false and the common screen opens.
                String data = result.getResultData();
                AnalyticsDataHelper.trackEventFail("lenovoid_findPwd", "clk_find_pwd_login_r_f", data);
            }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && loginSt != null) {
                finishLogin(true, loginSt);
            } else {
                // Failure passes loginSt, which is null here, because it is only set on success.
                finishLogin(false, loginSt);
            }
        }

    }

    /**
     * Gets the st of an already logged-in user.
     */
    private class GetLoggedStTask extends AsyncTask<String, Boolean, Boolean> {
        /**
         * Holds the mRid st when one was obtained; null otherwise.
         */
        private String loginSt;
        /**
         * Either START_GAME_GETSTDATA, which reads through NormalSingleUserAuth, or
         * START_GAME_APK_GETSTDATA, which reads through SSOSingleUserAuth. Any other value returns
         * false.
         */
        private int mType;

        GetLoggedStTask(int type) {
            mType = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            LogUtil.d("get GetLoggedStTask started");
            if (null != mRid) {
                if (mType == Constants.START_GAME_GETSTDATA) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache");
                    FloatWindowCtrl.getInstance().getGameCenterStData();
                    NormalSingleUserAuth.getStData(StartLoginingGameActivity.this, PAY_RID, mUserName, mCallAppName, true, appPackageName, appSign);
                    String st = NormalSingleUserAuth.getStData(StartLoginingGameActivity.this, mRid, mUserName, mCallAppName, true, appPackageName, appSign);
                    if (st != null) {
                        loginSt = st;
                        return true;
                    }
                } else if (mType == Constants.START_GAME_APK_GETSTDATA) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache_apk");
                    FloatWindowCtrl.getInstance().getGameCenterStData();
                    SSOSingleUserAuth.syncGetStData(StartLoginingGameActivity.this, PAY_RID, mUserName, true);
                    // The apk path marks the source before returning, so finishLogin records the
                    // username as coming from the apk.
                    String st = SSOSingleUserAuth.syncGetStData(StartLoginingGameActivity.this, mRid, mUserName, true);
                    if (st != null) {
                        loginSt = st;
                        mbgetstfromapk = true;
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && loginSt != null) {  //st
                if (mType == Constants.START_GAME_APK_GETSTDATA) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache_apk_r_s");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache_r_s");
                }

                // The login username and history are updated before finishLogin so the success
                // bookkeeping sees this user.
                NormalSingleUserAuthHelper.setLoginUsername(StartLoginingGameActivity.this, mUserName);
                DataCache.getInstance().addHistory(StartLoginingGameActivity.this, mUserName);
                finishLogin(true, loginSt);
            } else {  //no_st
                if (mType == Constants.START_GAME_APK_GETSTDATA) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache_apk_r_f");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache_r_f");
                }
                // A missing st here does not go through finishLogin(false). It opens the common
                // screen directly, with no toast and no errmsg extra.
                startCommonLoginActivity(false);
            }
        }
    }

    /**
     * Receives one-key progress and results from Onekey and OneKeyFromApk. Created on the main
     * thread, it runs each case on the UI thread. In the Onekey cases, arg1 of 1 selects the auto
     * event names.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only changes the progress label to the logging-in text; the flow continues.
            case Onekey.ONEKEY_START_GETSTDATA: // onekey login started
                if (mProgressTv != null) {
                    mProgressTv.setText(getString(ResourceProxy.getResource(StartLoginingGameActivity.this,
                            "string", "com_lenovo_lsf_string_game_loginning")));
                }
                break;
            case Onekey.ONEKEY_LOGIN_SUCCESS: // onekey login succeeded
                // Records the username and an event only. The screen stays open until a later st,
                // failure or timeout message.
                mUserName = (String) msg.obj;
                if (msg.arg1 == 1) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_onekey_auto_r_s",
                            mUserName, 1, new ParamMap());
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_onekey_r_s",
                            mUserName, 1, new ParamMap());
                }

                break;
            case Onekey.ONEKEY_REG: // onekey signup succeeded
                if (msg.arg1 == 1) {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup",
                            "clk_signup_onekey_auto_r_s");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup",
                            "clk_signup_onekey_r_s");
                }

                break;
            // A failed one-key login goes straight to the common login screen with the failure
            // toast.
            case Onekey.ONEKEY_LOGIN_FAILED: // onekey login failed
                String errorMsg = (String) msg.obj;
                if (msg.arg1 == 1) {
                    AnalyticsDataHelper.trackEventFail("lenovoid_login",
                            "clk_login_onekey_auto_r_f",
                            errorMsg);
                }else{
                    AnalyticsDataHelper.trackEventFail("lenovoid_login",
                            "clk_login_onekey_r_f",
                            errorMsg);
                }
                startCommonLoginActivity(true);
                break;
            case Onekey.ONEKEY_SUCCESS: { // onekey st result
                Onekey.Result result = (Onekey.Result) msg.obj;
                // The username is taken from the result before the st is checked, so a later
                // common login screen receives it.
                mUserName = result.username;
                if (result.st == null) {
                    if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto_st_r_f");
                    } else {
                        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_st_r_f");
                    }
                    startCommonLoginActivity(true);
                    break;
                } else if (msg.arg1 == 1) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto_st_r_s");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_st_r_s");
                }
                // A null st ends like the other onekey failures, in the common login screen above.
                finishLogin(true, result.st);
                break;
            }
            case Onekey.ONEKEY_FAILED: { // onekey st failed
                String stErrorMsg = (String) msg.obj;
                if (msg.arg1 == 1) {
                    AnalyticsDataHelper.trackEventFail("lenovoid_login", "clk_login_onekey_auto_st_r_f",
                            stErrorMsg);
                } else {
                    AnalyticsDataHelper.trackEventFail("lenovoid_login", "clk_login_onekey_st_r_f", stErrorMsg);
                }
                startCommonLoginActivity(true);
                break;
            }
            // The Onekey instance is stopped before leaving so it does not keep running after this
            // screen finishes.
            case Onekey.ONEKEY_TIMEOUT: // onekey sms query timed out
                if (msg.arg1 == 1) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_onekey_query_sms_timeout_auto");
                }  else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_query_sms_timeout");
                    }
                onekey.stop();
                startCommonLoginActivity(true);
                break;
            case OneKeyFromApk.ONEKEY_APK_SUCCESS: // st received from the onekey apk
                String st = (String) msg.obj;
                // The username is read back from the SSO store rather than from the message, which
                // carries only the st.
                mUserName = SSOSingleUserAuth.getUserName(StartLoginingGameActivity.this);
                DataCache.getInstance().addHistory(StartLoginingGameActivity.this, mUserName);
                // Set before finishLogin so the username source is stored as coming from the apk.
                mbgetstfromapk = true;
                finishLogin(true, st);
                break;
            case OneKeyFromApk.ONEKEY_APK_FAILED: // onekey apk failed
                // Opens the common login screen with the failure toast, like the other one-key
                // failures.
                startCommonLoginActivity(true);
                break;
            // Only updates the progress label, the same as ONEKEY_START_GETSTDATA.
            case OneKeyFromApk.ONEKEY_APK_START: // onekey apk started
                if(mProgressTv!=null)
                {
                    mProgressTv.setText(getString(ResourceProxy.getResource(StartLoginingGameActivity.this, "string",
                        "com_lenovo_lsf_string_game_loginning")));
                }
                break;
            default:
                break;
            }
        }
    }
}
