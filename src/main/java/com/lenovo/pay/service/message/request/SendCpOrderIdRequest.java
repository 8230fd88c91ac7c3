/*
 * Builds a payload with the app's order ID under "cpOrderId" and the app ID, each added only when
 * non-empty, plus isNewSdkFlag; authName is not included.
 */
package com.lenovo.pay.service.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCpOrderIdRequest extends BaseRequest 
{


	/**
	 * 序列化ID.
	 */
	private static final long serialVersionUID = -5581516243355675255L;

	private String appID;

	private String cporderid;

	public void setCpOrderId(String cporderid) {
		this.cporderid = cporderid;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {

		JSONObject json = new JSONObject();

		// The key is spelled "cpOrderId" with a lower-case d, unlike the "cpOrderID" key that
		// PayRequest sends.
		if (!TextUtils.isEmpty(cporderid)) {

			json.put("cpOrderId", cporderid);

		}

		if (!TextUtils.isEmpty(appID)) {
			json.put("appID", appID);
		}

		
		json.put("isNewSdkFlag", "true");

		return json;
	}

}
