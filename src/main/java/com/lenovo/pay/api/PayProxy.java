/*
 * Connects a host activity to the cashier screen object. init starts logging and analytics, then
 * begins the cashier login that fetches the init data. startpay builds a new PayActivity and hands
 * it whatever StartTask.getInitResponse() returns at that moment, together with the parsed request
 * parameters. The activity's result, key and destroy callbacks are then passed on to it. Until
 * startpay has run, these forwarded callbacks do nothing.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.lenovo.pay.mobile.activity.PayActivity;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.service.StartTask;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * PayManagerActivity 与收银台 PayActivity 之间的代理
 */
public class PayProxy {

	/**
	 * Set only by startpay and replaced on each call. Every forwarding method treats null as "no
	 * payment started".
	 */
	private PayActivity mPayActivity;

	/** 启动统计，并预先登录收银台取得初始化数据 */
	public static void init(Activity act, String appId) {
		LogUtil.init(act);
		AnalyticsTrackerEx.init(act);
		new StartTask(act).initLogin(act, appId, new IAccountCallback() {
			@Override
			public void onCallBackForApp(int resultCode, String userName, String st) {
				// The result code is only logged. Nothing in this class reacts to it.
				LenovoPayApi.e2cp("PayProxy-init result=" + resultCode);
			}
		});
	}

	/**
	 * isSingleGame is ignored, so this behaves exactly like init.
	 */
	public static void singleInit(Activity act, String appId, boolean isSingleGame) {
		init(act, appId);
	}

	/** paramUrl 为 PayRequest.genSignedUrlParamString 生成的 k=v&... 串 */
	public void startpay(Activity act, String paramUrl, Handler handler, IPayResultCallback callback) {
		mPayActivity = new PayActivity();
		mPayActivity.startpay(act, StartTask.getInitResponse(), parseParam(paramUrl), handler, callback);
	}

	private static Map<String, String> parseParam(String paramUrl) {
		if (paramUrl == null) {
			// A null paramUrl passes a null map on to PayActivity.startpay.
			return null;
		}
		Map<String, String> param = new HashMap<String, String>();
		// signvalue 在最后且未编码（含 cpprivateinfo 原文），其余值都已编码，不含 & 和 =
		int sign = paramUrl.indexOf("&signvalue=");
		if (sign >= 0) {
			// Everything after the marker is kept verbatim, so & or = inside the signature
			// survive. For example, "a=1&signvalue=x=y" gives signvalue "x=y" and leaves "a=1" to
			// split.
			param.put("signvalue", paramUrl.substring(sign + "&signvalue=".length()));
			paramUrl = paramUrl.substring(0, sign);
		}
		for (String pair : paramUrl.split("&")) {
			int index = pair.indexOf('=');
			// index > 0 skips pieces with no '=' or an empty key. "b=" maps b to "". A repeated
			// key keeps its last value.
			if (index > 0) {
				try {
					// Values are URL-decoded: "c%26d" becomes "c&d" and "+" becomes a space.
					param.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return param;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPayActivity != null) {
			mPayActivity.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no payment started, the key is reported as not handled.
		return mPayActivity != null && mPayActivity.onKeyDown(keyCode, event);
	}

	public void onDestroy() {
		if (mPayActivity != null) {
			mPayActivity.onDestroy();
		}
	}
}
