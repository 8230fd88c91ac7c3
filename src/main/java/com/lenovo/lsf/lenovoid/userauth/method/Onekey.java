/*
 * Runs a phone-number sign-in on a background AsyncTask and reports each stage to the caller's
 * Handler. The task either logs in directly with the given username and password, or, in onekey
 * mode, does the following: it fetches registration data from the server, sends it by SMS, and
 * polls the server once per second until a final status, a failure, the timeout or stop(). It then
 * logs in with the returned account and, when a realm is set, fetches a service ticket. Every
 * message carries one of the ONEKEY_ codes in what, and arg1 is 1 for the AUTO type or 0
 * otherwise. stop() raises isStop, which ends the polling loop and drops most later messages.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class Onekey {
    private static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";

    /**
     * Values placed in Message.what. ONEKEY_SUCCESS carries a Result, ONEKEY_LOGIN_SUCCESS carries
     * the user name, ONEKEY_REG carries no object, and the others carry a String.
     */
    public static final int ONEKEY_SUCCESS = 2000;
    public static final int ONEKEY_FAILED = 2001;
    public static final int ONEKEY_SHOWNOTIFICATION = 2002;
    public static final int ONEKEY_TIMEOUT = 2003;//超时
    public static final int ONEKEY_LOGIN = 2004;//一键登录
    public static final int ONEKEY_LOGIN_SUCCESS = 2005;//一键登录成功
    public static final int ONEKEY_LOGIN_FAILED = 2006;
    public static final int ONEKEY_REG = 2007;
    public static final int ONEKEY_START_GETSTDATA = 2008;
 	public static final String ONEKEY = "onekey";
    /**
     * For AUTO or NATIVE, each onekey run raises a per-day counter in system settings. Only AUTO
     * sets arg1 to 1 on outgoing messages.
     */
    public static final String AUTO = "auto";
    public static final String NATIVE = "native";
    private static final String TAG = "lenovoIDonekey";

    private Context mContext;
    private Handler mHandler;
    private OnekeyTask task;
    private CountDownTimer cdTimer;
    private long mTimeLimit;
    /**
     * Both flags are volatile because the timer callback and stop() write them outside the
     * background thread, while the polling loop reads them inside it.
     */
    private volatile boolean isTimeout;
    private volatile boolean isStop;
    private SmsReceiver receiver;
    private SmsOneKeyInfo oneKeyInfo;

    private String type;
    private boolean isOnekey;
    /**
     * Set only when the server reports status 0. A non-null value causes ONEKEY_SHOWNOTIFICATION
     * after a successful login.
     */
    private String oneKeyPsw;

  

    // temp data
    private String mUserName;
    private String mPassword;
    private String mRealmID;
    private String mAppPackageName;
    private String mAppSign;
    /**
     * Start time of the whole task, used to report the total duration to analytics.
     */
    private long oneKeyTime;

    public Onekey(Context context, Handler handler, String username,
                  String password, long timelimit, String realmid, String type,String packagename, String appSign) {
        super();
        this.type=type;
        this.mContext = context;
        this.mHandler = handler;
        this.mUserName = username;
        this.mPassword = password;
        this.mRealmID = realmid;
        this.mAppPackageName= packagename;
        this.mAppSign=appSign;
        // The time limit arrives in seconds; for example, 60 becomes 60000 ms, used as both the
        // timer length and its tick interval.
        this.mTimeLimit = timelimit * 1000L;
        LogUtil.d(TAG, "[apk onekey background] limitTime:"+ timelimit);
    }

    public void start(boolean onekey) {
        // Because the interval equals the length, onTick does nothing useful and the timer only
        // raises isTimeout. It is started in startOneKeyRegisterProgress, so in direct-login mode
        // it never runs.
        cdTimer = new CountDownTimer(mTimeLimit, mTimeLimit) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                isTimeout = true;
            }
        };
        this.isStop=false;
        this.isOnekey=onekey;

        task=new OnekeyTask();
        task.execute();
    }

    /**
     * isStop is raised only when a task exists. cancel(true) interrupts the background thread, so
     * a pending Thread.sleep throws and the loop ends in the catch block, whose message isStop
     * then suppresses.
     */
    public void stop() {
        if (task != null) {
        	isStop=true;
            task.cancel(true);
            task=null;
            LogUtil.d(TAG, "user canceld");
        }
        if (cdTimer != null) {
            cdTimer.cancel();
        }
        unRegistSMSReceiver();
    }

    class OnekeyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
        	oneKeyTime=System.currentTimeMillis();
        	if(isOnekey){
                this.getOnkeyPre(); 
                this.startOneKeyRegisterProgress();
        	}else{
        		startLoginProcess(true, false, mUserName, mPassword);
        	}
            return null;
        }

        @Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground returns, so this message follows the
			// others from a normal run. AsyncTask does not call onPostExecute for a cancelled
			// task.
			sendMessage(ONEKEY_START_GETSTDATA, "");
		}

        private void getOnkeyPre() {
            //Start Onekey pre request
        	long onekeyPreTimeTemp = System.currentTimeMillis();
            // May yield null, which the next step reports as "error connect server".
            oneKeyInfo = LenovoIdServerApi
                    .getOneKeyRegisterDataNew(mContext.getApplicationContext());
            long onkeyPreTimeTakes=System.currentTimeMillis()-onekeyPreTimeTemp;
            LogUtil.d(TAG, "step1#time:"+onkeyPreTimeTakes);
            // Durations are sent as whole seconds, truncated; for example, 1800 ms is sent as 1.
            AnalyticsDataHelper.trackEvent("lenovoid_login",
    				"clk_login_onekey_pre_reg_time",
    				"clk_login_onekey_pre_reg_time",
    				(int) (onkeyPreTimeTakes / 1000), new ParamMap());
        }

        private void startOneKeyRegisterProgress() {
            oneKeyPsw = null;
			
			// Reads today's count, adds one, and writes it back under the key for the current day.
			if(AUTO.equals(type) || NATIVE.equals(type)){
	            int loginTimes = Utility.getOnkeyLoginTimes(mContext);
	            ContentResolver contentResolver = mContext.getContentResolver();
		        String oneKeyLoginTimesKeyInOneDay = Utility.getOneKeyLoginTimesKeyInOneDay();
		        Settings.System.putInt(contentResolver, oneKeyLoginTimesKeyInOneDay, ++loginTimes);
			}
            try {
            	// The timer starts before the checks below, so the timeout window covers sending
            	// the SMS and the whole polling loop.
            	cdTimer.start();
            
                LogUtil.d(TAG, " startOneKeyRegisterProgress: oneKeyInfo == "+ oneKeyInfo);
                if (oneKeyInfo == null) {
                    sendMessage(ONEKEY_LOGIN_FAILED, "error connect server");
                    return;
                }
                if (oneKeyInfo.isValid()) {
                	long onekeyRegTimeTemp = System.currentTimeMillis();
                    // The receiver is registered before sending so that it can catch the
                    // send-result broadcast.
                    registSMSReceiver();
                    SMSUtility.sendMessage(mContext,oneKeyInfo);
                    // Cleared because an earlier run may have left it true.
                    isTimeout = false;

                    // The loop ends on timeout, on stop, on a break after a reported failure, or
                    // on a return after a final status.
                    while (!isTimeout && !isStop) {
                        // poll the server once per second
                        Thread.sleep(1000);
                        String data = LenovoIdServerApi
                                .getOneKeyRegisterResultNew(mContext.getApplicationContext(),
                                        oneKeyInfo.getQueryMessage());
    
                        // A reply starting with "USS-0" is an error. The exact value "USS-0-1"
                        // keeps polling, and any other error ends the run with
                        // ONEKEY_LOGIN_FAILED.
                        if (data.startsWith("USS-0")) {
                            LogUtil.i(TAG, "getOneKeyRegisterResultNew failed : "+ data);
                            if ("USS-0-1".equals(data)) {
                                continue;
                            }
                            sendMessage(ONEKEY_LOGIN_FAILED, data);
                            break;
                        }
                        // Otherwise the reply has colon-separated fields: [0] account name, [1]
                        // value kept in oneKeyPsw for status 0, [2] integer status, [3]
                        // multi-account flag. For example, "name:x:1:0" gives status 1 and a login
                        // with isMult false. A non-numeric status throws and is caught below as
                        // "error data".
                        String[] params = data.split(":");
                        if (params != null && params.length >= 4) {
                            switch (Integer.valueOf(params[2])) {
                                case -1:
                                    // retry 1s latter
                                    LogUtil.d(TAG, "retry 1s later");
                                    // Skips straight to the next one-second sleep and poll.
                                    continue;
                                case -2:
                                	long onekeyRegTimeTakes_fail=System.currentTimeMillis()-onekeyRegTimeTemp;
                                	LogUtil.d(TAG, "step2#time#fail:"+onekeyRegTimeTakes_fail );
                                	AnalyticsDataHelper.trackEvent("lenovoid_login",
                            				"clk_login_onekey_sms_time",
                            				"clk_login_onekey_sms_time_fail",
                            				(int) (onekeyRegTimeTakes_fail / 1000), new ParamMap());
                                    LogUtil.d(TAG, "register progress at server failed");
                                    sendMessage(ONEKEY_LOGIN_FAILED,"register progress at server failed");
                                    return;
                                // Statuses 1 and 2 log in at once with the returned account.
                                case 1:
                                case 2:
                                	long onekeyRegTimeTakes=System.currentTimeMillis()-onekeyRegTimeTemp;
                                	LogUtil.d(TAG, "step2#time#success:"+onekeyRegTimeTakes );
                                	AnalyticsDataHelper.trackEvent("lenovoid_login",
                            				"clk_login_onekey_sms_time",
                            				"clk_login_onekey_sms_time_suss",
                            				(int) (onekeyRegTimeTakes / 1000), new ParamMap());
                                    startLogin(params);
                                    return;
                                case 0:
                                	long onekeyRegTimeTakes1=System.currentTimeMillis()-onekeyRegTimeTemp;
                                	LogUtil.d(TAG, "step2#time#success:"+onekeyRegTimeTakes1 );
                                	AnalyticsDataHelper.trackEvent("lenovoid_login",
                            				"clk_login_onekey_sms_time",
                            				"clk_login_onekey_sms_reg_time_suss",
                            				(int) (onekeyRegTimeTakes1 / 1000), new ParamMap());
                                    // Status 0 keeps field [1] for the later notification, sends
                                    // ONEKEY_REG, then logs in.
                                    oneKeyPsw = params[1];
                                    sendMessage();
                                    startLogin(params);
                                    return;
                                // An unknown status leaves the switch, and the loop polls again.
                                default:
                                    LogUtil.d(TAG, "getOneKeyRegisterResult=" + data);
                            }
                        } else {
                            sendMessage(ONEKEY_LOGIN_FAILED, "error data");
                            break;
                        }
                    }//end while
                    // Only the timeout is reported here. A stop exits silently, and a break has
                    // already sent its own failure.
                    if (isTimeout) {
                        LogUtil.d(TAG, "getOneKeyRegisterResult time out");
                        sendMessage(ONEKEY_TIMEOUT, "time out");
                    }
                } else {
                    String errorMsg = oneKeyInfo.getErrorMessage();
                    LogUtil.d(TAG, "One Key Login: get key value from server error!--"+ errorMsg);
                    sendMessage(ONEKEY_LOGIN_FAILED, errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.toString());
                sendMessage(ONEKEY_LOGIN_FAILED, "error data");
            }
        }
    }

    /**
     * The user name comes from the server reply, but the password comes from oneKeyInfo. The name
     * is also saved to system settings under LENOVO_PHONE_NUMBER_TAG.
     */
    private void startLogin(String[] params) {
        this.sendMessage(ONEKEY_LOGIN, "start login");
        String name = params[0];
        String psw = oneKeyInfo.getPassword();
        boolean isMult = true;
        // isMult becomes false only when the fourth field is "0", ignoring case; a null or any
        // other value keeps it true.
        if (params[3] != null && params[3].equalsIgnoreCase("0")) {
            isMult = false;
        }
        Settings.System.putString(this.mContext.getContentResolver(),LENOVO_PHONE_NUMBER_TAG, name);
        this.startLoginProcess(isMult, true, name, psw);
    }

    /**
     * 1.Start Login
     * 2.Get ticket
     * 3.Deal with onekey
     * 4.Deal with ST
     */
    private void startLoginProcess(boolean isMult, boolean onekey, String name, String psw) {
	    	// A failed login sends ONEKEY_LOGIN_FAILED in onekey mode or ONEKEY_FAILED in direct
	    	// mode, records the failure time and returns before any success message.
	    	long getTgtTime=System.currentTimeMillis();
    	LoginResultInfo result = NormalSingleUserAuthHelper.loginUser(
                this.mContext, name, psw, true, onekey, mRealmID);
    	
        String data = result.getResultData();
        if (Utility.isFailed(data)) {
            if (onekey) 
            this.sendMessage(ONEKEY_LOGIN_FAILED, data);
            else
            this.sendMessage(ONEKEY_FAILED, data);
            
            long tgtTime=System.currentTimeMillis()-getTgtTime;
            LogUtil.d(TAG, "step3#time#fail"+ tgtTime);
            AnalyticsDataHelper.trackEvent("lenovoid_login",
            		"clk_login_onekey_gettgt_time",
            		"clk_login_onekey_gettgt_time_fail",
    				(int) (tgtTime / 1000), new ParamMap());
            return;
        } 

        // A successful login cancels the timer and clears isTimeout, so no late timeout is seen
        // after success.
        if (cdTimer != null) {
        	cdTimer.cancel();
        	cdTimer=null;
        	isTimeout=false;
        }
        long tgtTime=System.currentTimeMillis()-getTgtTime;
        LogUtil.d(TAG, "step3#time#suss:"+ tgtTime);
        AnalyticsDataHelper.trackEvent("lenovoid_login",
        		"clk_login_onekey_gettgt_time",
        		"clk_login_onekey_gettgt_time_suss",
				(int) (tgtTime / 1000), new ParamMap());
        
        long onekeySussTime=System.currentTimeMillis()-oneKeyTime;
        LogUtil.d(TAG, "step all#suss:"+ onekeySussTime);
        AnalyticsDataHelper.trackEvent("lenovoid_login",
        		"onekey_suss_time",
        		"onekey_suss_time",
				(int) (onekeySussTime / 1000), new ParamMap());
        
        // ONEKEY_LOGIN_SUCCESS goes out before the ticket request, so the page learns of the login
        // even if the ticket later fails.
        this.sendMessage(name);//登录成功，通知页面
        
        // For a single-account result, the password is cached under "LenovoUser"/"onkey" for the
        // account found by name.
        if (!isMult) {
            DataCache.getInstance().setValue(mContext, "LenovoUser", "onkey", psw, UserAuthHelper.getAccountByName(mContext, name));
        }
        
        // With a realm, a failed ticket sends only ONEKEY_FAILED. A successful one may show the
        // notification, caches the user name and sends ONEKEY_SUCCESS with the ticket.
        if (this.mRealmID != null) {
        	long getStTime=System.currentTimeMillis();
			String st = NormalSingleUserAuthHelper.getStData(mContext, this.mRealmID, 
					result.getUsername(),null,mAppPackageName,mAppSign);
			LogUtil.d(TAG, "[local onekey background] ##st## received");
            if (Utility.isFailed(st)) {
                LogUtil.d(TAG, "[local onekey background] st USS:" + st);
                this.sendMessage(ONEKEY_FAILED, st);
            } else {
            	if (oneKeyPsw != null) {
					LogUtil.d(TAG, "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
					sendMessage(ONEKEY_SHOWNOTIFICATION, oneKeyPsw);
				}
            	
                DataCache.getInstance().setValue(mContext,
                        "DataCache", "UserName", name, null);
                
                LogUtil.d(TAG, "[apk onekey background] st finishLogin");
                this.sendMessage(name, st);//st成功，通知业务线
            }
            
            LogUtil.d(TAG, "getStTime == "+(System.currentTimeMillis() - getStTime));
            
        } else {
        	// Without a realm, no ticket is requested and ONEKEY_SUCCESS carries a Result whose st
        	// is null.
        	LogUtil.i(TAG, "rid = null");
            DataCache.getInstance().setValue(mContext,"DataCache", "UserName", name, null);
            
            if (oneKeyPsw != null) {
				LogUtil.d(TAG, "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
				sendMessage(ONEKEY_SHOWNOTIFICATION, oneKeyPsw);
			}
            
            this.sendMessage(name, null);
            LogUtil.d(TAG, "getTgtTime == "+(System.currentTimeMillis() - getTgtTime));
        }
    }

    /**
     * The sendMessage overloads share the arg1 convention, and all except the no-argument one
     * return early once isStop is set.
     */
    private void sendMessage(int what, String message) {
    	if(isStop)
    		return ;
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = message;
            if(AUTO.equals(type)){
    			msg.arg1=1;
    		}else{
    			msg.arg1=0;
    		}
            mHandler.sendMessage(msg);   
    }

    private void sendMessage(String username, String st) {
    	if(isStop)
    		return ;
            Result result = new Result();
            result.st = st;
            result.username = username;
            Message msg = mHandler.obtainMessage();
            msg.what = ONEKEY_SUCCESS;
            msg.obj = result;
            if(AUTO.equals(type)){
    			msg.arg1=1;
    		}else{
    			msg.arg1=0;
    		}
            mHandler.sendMessage(msg);
    }
    
    private void sendMessage(String username) {
    	if(isStop)
    		return ;
        Message msg = mHandler.obtainMessage();
        msg.what = ONEKEY_LOGIN_SUCCESS;
        msg.obj = username;
        if(AUTO.equals(type)){
			msg.arg1=1;
		}else{
			msg.arg1=0;
		}
        mHandler.sendMessage(msg);
    }

    /**
     * Unlike the other overloads, this one has no isStop check, and the message object is left
     * null.
     */
    private void sendMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = ONEKEY_REG;
        if(AUTO.equals(type)){
			msg.arg1=1;
		}else{
			msg.arg1=0;
		}
        mHandler.sendMessage(msg);
    }

    /**
     * Object of the ONEKEY_SUCCESS message. st holds the service ticket, or null when no realm was
     * given.
     */
    public class Result {
        public String username;
        public String st;
    }

    private void registSMSReceiver() {
        receiver = new SmsReceiver();
        // Listens only for broadcasts whose action is "SMS_SEND_ACTION".
        IntentFilter filter = new IntentFilter("SMS_SEND_ACTION");
        mContext.registerReceiver(receiver, filter);
    }

    private void unRegistSMSReceiver() {
        if (receiver != null) {
        	try{
            mContext.unregisterReceiver(receiver);
        	}catch(Exception e){}
            receiver =null;
        }
    }

    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent msgIntent) {
            if (context == null || msgIntent == null) {
                return;
            }
            // The code comes from the broadcast's sender. Any value other than RESULT_OK triggers
            // one resend through sendMultiSimSms, and the receiver then unregisters, so each
            // registration retries at most once.
            int retCode = getResultCode();
            LogUtil.d(TAG, "send msg to SmsService retCode = " + retCode);
            if ("SMS_SEND_ACTION".equals(msgIntent.getAction())) {
                if (retCode != Activity.RESULT_OK){
                    LogUtil.d(TAG, "send msg to SmsService failed"+ "(error is !" + retCode + ")");
                    SMSUtility.sendMultiSimSms(mContext, oneKeyInfo);
                }
                unRegistSMSReceiver();
            }
        }
    }
}
