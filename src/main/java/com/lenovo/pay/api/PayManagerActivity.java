/*
 * Hosts one payment: onCreate hands the static request string and listener from LenovoPayApi to a
 * PayProxy, together with a Handler that does nothing extra. After that, activity results, key
 * presses and destruction are forwarded to the same proxy. The other lifecycle callbacks only log
 * through LenovoPayApi.e2cp.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class PayManagerActivity extends Activity {
	private PayProxy mPayProxy = new PayProxy();  // 支付管理类
	/**
	 * Has no custom handling, so any message sent to it reaches only the default handleMessage.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the static fields set by LenovoPayApi.pay rather than the Bundle, so a recreated
		// activity gets whatever request was stored last.
		mPayProxy.startpay(this, LenovoPayApi.mParamUrl, mHandler, LenovoPayApi.m_iAppCallbackListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
	    if ( mPayProxy != null ){
        	mPayProxy.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ( mPayProxy != null ){
        	// A true return means the proxy consumed the key, so the default handling, such as
        	// finishing on Back, is skipped.
        	boolean isDispatch = mPayProxy.onKeyDown(keyCode, event);
        	if (isDispatch){
        		return true;
        	}
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onDestroy()
    {
        if ( mPayProxy != null ){
        	// The proxy is torn down before super.onDestroy runs.
        	mPayProxy.onDestroy();
        }
        super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		 super.onResume();
		 LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onResume: ");
	}
	@Override
	protected void onPause() {
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onPause: ");
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onRestart: ");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onSaveInstanceState: ");
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		super.onStart();
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onStart: ");
	}
	@Override
	protected void onStop() {
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onStop: ");
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onConfigurationChanged: " + newConfig.toString());
	}
}
