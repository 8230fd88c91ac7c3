/*
 * Reply to sending the order ID carries no payload of its own, so only the base envelope's
 * resultCode and messages are read.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONException;

/**
 * CP发送自己的订单号
 */
public class SendCpOrderIdResponse extends BaseResponse {
	private static final long serialVersionUID = 2483680067135420447L;
	
	public void parseJson(String response) throws JSONException {
		super.parseJson(response);
		if (this.errorCode != RETCODE_SUCCESS) {
			return;
		}
	}

	public String toString() {
		super.toString();
		return "";
	}

}
