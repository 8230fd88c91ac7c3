/*
 * Static entry point for payments: init or singleInit is called at startup and records which mode
 * is active, then pay checks its inputs, builds the signed parameter string from a PayRequest and
 * starts PayManagerActivity. The request string and the result listener are passed through the
 * public static fields mParamUrl and m_iAppCallbackListener. PayManagerActivity reads those fields
 * in onCreate, so they must be assigned before the activity starts. In single-game mode the launch
 * waits until CheckApkInstall reports 1 through checkApkCanPay; any other result starts nothing.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.pay.mobile.updateapk.CheckApkInstall;
import com.lenovo.pay.mobile.updateapk.CheckApkLogin;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

public class LenovoPayApi {

	/**
	 * Holds the parameter string from the most recent pay call; it is null when
	 * genSignedUrlParamString rejects the request.
	 */
	public static String mParamUrl;
	public static String mAppkey;
	// 回调监听
	public  static IPayResultCallback m_iAppCallbackListener;
	/**
	 * Status codes 1001 to 1004; this file only declares them.
	 */
	public static final int PAY_SUCCESS = 1001; // 支付成功
	public static final int PAY_FAIL = 1002; // 支付失败
	public static final int PAY_CANCEL = 1003; // 支付取消
	/**
	 * 支付处理中
	 */
	public static final int PAY_HANDLING = 1004;
	
	@SuppressWarnings("unused")
	private LenovoPayApi(){
		
	}
	
	public static void e2cp(String zh_cn_msg){
		Log.e("paysdk", "+++++++  " + zh_cn_msg);
	}
	/**
	 * init sets this to false and singleInit sets it to true; pay reads it to choose between the
	 * direct launch and the install-check path. It stays false if no init ran, or if an init
	 * returned early on an empty appid.
	 */
	private static boolean isSingleGame = false ;
	/**普通版本的初始化，在你程序启动时调用*/
	public static void init(Activity act, String appid ) {
		e2cp("LenovoPayApi-init");
		if(TextUtils.isEmpty(appid)){
			Toast.makeText(act, "appID 不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		// Clears single mode, so a later pay launches directly even after an earlier singleInit.
		isSingleGame = false ;
		PayProxy.init(act, appid);
		CheckApkLogin.getInstance(act).ApkLogin(false, null);
	}
	
	/**单机版本的初始化在你程序启动的时候调用*/
	public static void singleInit(Activity act, String appid, boolean isSinglegame){
		e2cp("LenovoPayApi-singleInit");
		if(TextUtils.isEmpty(appid)){
			Toast.makeText(act, "appID 不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The flag is set to true whatever isSinglegame holds; that argument is only forwarded to
		// PayProxy.
		isSingleGame = true ;
		PayProxy.singleInit(act, appid, isSinglegame);
	}
	/**
	 * 检测有无可用支付
	 */
	public static void checkApkCanPay(Activity act, final IApkCheckResultCallback callback){
		e2cp("checkApkCanPay");
		CheckApkInstall.getInstance(act).checkApkCanPay(callback);
	}
	
	/**  调用支付*/
	public static void pay(final Activity activity ,final String appkey ,final PayRequest payRequest ,final IPayResultCallback iAppCallbackListener) {
		e2cp("sdkversion=2.6.0");
		// On both of these failures pay returns after a toast or a log line, so the listener never
		// receives a result code.
		if(TextUtils.isEmpty(appkey)){
			Toast.makeText(activity, "支付密钥不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(iAppCallbackListener == null){
			e2cp("支付回调不能为空");
			return ;
		}
		if(isSingleGame){
			// 单机版本的支付
			e2cp("LenovoPayApi-single pay");
			// Nothing is launched unless the check reports 1, and the static fields are assigned
			// only inside this callback, so values from an earlier pay remain in them until then.
			IApkCheckResultCallback installcallback = new IApkCheckResultCallback() {
				@Override
				public void onResult(int ret) {
					if(1 == ret){
						AnalyticsTrackerEx.dataStatistics("call_startpay",null); // 统计开始调用支付时间
				        // This must happen before startActivity, because PayManagerActivity reads
				        // both static fields in onCreate.
				        mParamUrl = payRequest.genSignedUrlParamString(appkey);
				        m_iAppCallbackListener = iAppCallbackListener;
				        
				        Intent intent = new Intent(activity, PayManagerActivity.class);
						intent.putExtra("input_param", mParamUrl);
						activity.startActivity(intent);
						activity.overridePendingTransition(ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_enter"), ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_exit"));
					}
				}
			};
			CheckApkInstall.getInstance(activity).checkApkCanPay(installcallback);
		}else{
			// 联网游戏的支付
			e2cp("LenovoPayApi-pay");
			AnalyticsTrackerEx.dataStatistics("call_startpay",null); // 统计开始调用支付时间
	        mParamUrl = payRequest.genSignedUrlParamString(appkey);
	        m_iAppCallbackListener = iAppCallbackListener;
	        
	        Intent intent = new Intent(activity, PayManagerActivity.class);
			intent.putExtra("input_param", mParamUrl);
			activity.startActivity(intent);
			activity.overridePendingTransition(ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_enter"), ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_exit"));
		}
	}
}
