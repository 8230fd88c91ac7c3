package com.lenovo.pay.api;

/**
 * 支付结果回调：state 为 LenovoPayApi.PAY_SUCCESS / PAY_FAIL / PAY_CANCEL，resultData 为 "订单号&state"，
 * requestData 为 "appid&waresid&订单号"
 */
public interface IPayResultCallback {

	/**
	 * Both strings are joined with &, so split on & to read their fields.
	 */
	public void onPayResult(int state, String resultData, String requestData);
}
