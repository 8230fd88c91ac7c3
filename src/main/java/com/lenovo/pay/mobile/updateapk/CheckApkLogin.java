/*
 * Checks whether the companion account client app is installed but not yet logged in and, if so,
 * asks it by broadcast to log in silently and then polls for the account to appear. One shared
 * instance holds the context, a main-looper handler, the caller's result callback and a countdown
 * timer. ApkLogin filters the preconditions, handleApkLogin checks SDK login support,
 * startApkLogin sends the broadcast and runs the poll, and results are posted through sendMessage
 * to MyHandler, which turns them into onResult(1) for success or onResult(0) for timeout or no
 * support.
 */
package com.lenovo.pay.mobile.updateapk;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.api.IApkLoginResultCallback;
import com.lenovo.pay.mobile.ui.MyProgressDialog;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ToolUtils;

//预先检测客户端Apk的安装情况，如果客户端SDK满足登陆条件，静默发起登陆
public class CheckApkLogin {
    /**
     * Created by the first getInstance call and reused afterwards, so contexts passed to later
     * getInstance calls are ignored; setContext is the way to swap it.
     */
    private static CheckApkLogin checkInstall = null;
    private Context mContext;
    private static final String TAG = "CheckApkLogin";
    private Handler mHandler;
    
    /**
     * Stops one poll run from posting success twice; startApkLogin resets it to false for each new
     * run.
     */
    private boolean hasShow = false;
    public static final int LENOVOAPK_LOGIN_SUCCESS = 6000;
    public static final int LENOVOAPK_LOGIN_WAITOUT = 6001;  //超时未收到广播
    
    private CountDownTimer cdTimer;
    
    /**
     * The 25 000 ms poll window; with the 2000 ms tick interval the account is checked roughly a
     * dozen times before onFinish.
     */
    private static final long timelimit = 25 * 1000;
    
    /**
     * Replaced by every ApkLogin call and read only when MyHandler handles a message, so a new
     * call redirects the result of a poll that is still running.
     */
    private IApkLoginResultCallback mLoginCallBack;
    public static CheckApkLogin getInstance(Context context){
        
        if(checkInstall == null){
            checkInstall = new CheckApkLogin(context);
        }
        return checkInstall;
    }

    public void setContext(Context context){
        this.mContext = context;
    }
    
    /**
     * The handler is bound to the main looper of the first context, so callback results are
     * delivered on the main thread whatever thread started the login.
     */
    private CheckApkLogin(Context context){
        this.mContext = context;

        if(mHandler == null){
            mHandler = new MyHandler(context.getMainLooper());
        }
        
    }
    /**
     * Reads the stored user name and tgt, sends them in a broadcast aimed at the client package,
     * then polls ToolUtils.getApkAccount until an account shows up or the window ends. With showUi
     * false no result message is posted from this path, so the callback is not called.
     */
    private void startApkLogin(final boolean showUi){
        String userName=LenovoIDApi.getUserName(mContext);
        String tgt = LenovoIDApi.getTgtData(mContext);
        Intent intent = new Intent("com.lenovo.lsf.LenovoID_Login");
        intent.putExtra("tgt", tgt);
        intent.putExtra("username", userName);
        intent.setPackage("com.lenovo.lsf");
        mContext.sendBroadcast(intent); 
        
        if(showUi)MyProgressDialog.showProgressDialog(mContext, ResourceProxy.getString(mContext, "com_lenovo_pay_loginning_cashier_text"));
        
        hasShow = false;
        // Android's CountDownTimer calls onTick once right after start and then about every 2000
        // ms; calling cancel() stops both later ticks and onFinish.
        cdTimer = new CountDownTimer(timelimit,2000){
            @Override
            public void onTick(long millisUntilFinished) {
                
                // A non-empty account means the client app finished logging in, so the timer is
                // cancelled at once rather than waiting out the 25 seconds.
                if (!TextUtils.isEmpty(ToolUtils.getApkAccount(mContext))) {
                    cancel();
                    
                    if (showUi && !hasShow) {
                        MyProgressDialog.dismissLoadingDialog();
                        sendMessage(LENOVOAPK_LOGIN_SUCCESS);
                        hasShow = true;
                        LogUtil.e(TAG, "onTick success");
                    }
                }

            }
            @Override
            public void onFinish() {
                // Only reached when no tick cancelled the timer, so the account is checked one
                // last time to choose between success and timeout.
                if(showUi)MyProgressDialog.dismissLoadingDialog();
            	if (!TextUtils.isEmpty(ToolUtils.getApkAccount(mContext))) {
            		if(showUi){
            			sendMessage(LENOVOAPK_LOGIN_SUCCESS);
            		}
                    LogUtil.e(TAG, "startApkLogin success" );
                }
                else {
                	if(showUi){
                		sendMessage(LENOVOAPK_LOGIN_WAITOUT);
                	}
                    LogUtil.e(TAG, "startApkLogin timeout" );
                }

                    LogUtil.e(TAG, "startApkLogin onFinish" );
            }
        };
        cdTimer.start();
    }

    /**
     * Does nothing, and never calls the callback, when the client app is not installed or already
     * has an account. All three signature branches below call handleApkLogin in the same way and
     * differ only in their log text.
     */
    public void ApkLogin(boolean showUi,IApkLoginResultCallback callback){
        mLoginCallBack = callback;

            if(ToolUtils.isApkInstall(mContext)){
                if (TextUtils.isEmpty(ToolUtils.getApkAccount(mContext))) {
                    if (ToolUtils.isSignatureOK(mContext)){
                        LogUtil.e(TAG, "ApkLogin lenovo" );
                        //lenovo未登陆的情况处理
                        handleApkLogin(showUi);
                    } else if (ToolUtils.isZukSignatureOK(mContext)){
                        LogUtil.e(TAG, "ApkLogin zuk" );
                        //zuk未登陆的情况处理
                        handleApkLogin(showUi);
                        
                    } else {
                        //moto未登陆的情况处理
                        LogUtil.e(TAG, "ApkLogin moto" );
                        handleApkLogin(showUi);
                    }
                    
                }
            } 
        
    }
    
    

    
    private void handleApkLogin(boolean showUi) {
        // Without SDK login support the timeout result is posted even when showUi is false, unlike
        // the polling path.
        if (ToolUtils.isSupportSdkLogin(mContext)) {
            //走统一处理消息的流程
            startApkLogin(showUi);
        } else {
            sendMessage(LENOVOAPK_LOGIN_WAITOUT);
        }
    }
    
    /**
     * Posts to mHandler instead of calling the callback directly, so the result always reaches it
     * on the handler's looper.
     */
    private void sendMessage(int messageId) {
        Message message = mHandler.obtainMessage();
        message.what=messageId;
        mHandler.sendMessage(message);
    }
    
    class MyHandler extends Handler{
        public MyHandler(){
            
        }
        public MyHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg){
            // Translates the message id into the callback's integer result: 1 for
            // LENOVOAPK_LOGIN_SUCCESS and 0 for LENOVOAPK_LOGIN_WAITOUT; other ids are ignored.
            switch (msg.what) {
                case LENOVOAPK_LOGIN_SUCCESS:
                    if(mLoginCallBack != null){
                        mLoginCallBack.onResult(1);
                    }
                    break;
                case LENOVOAPK_LOGIN_WAITOUT:
                    if(mLoginCallBack != null){
                        mLoginCallBack.onResult(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
}
