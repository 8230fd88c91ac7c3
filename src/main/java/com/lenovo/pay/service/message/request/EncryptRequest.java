/*
 * Builds a payload with the app ID and the auth name, each added only when non-empty, plus the
 * string flag isNewSdkFlag="true".
 */
package com.lenovo.pay.service.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptRequest extends BaseRequest {

	/**
	 * 序列化ID.
	 */
	private static final long serialVersionUID = -5581516243355675255L;

	/**
	 * Declares its own authName, which hides the inherited field. The overridden getter and setter
	 * and getJSONObject all use this field, so setAuthName never stores into the base-class field.
	 */
	private String authName;

	private String appID;

	@Override
	public String getAuthName() {
		return authName;
	}

	@Override
	public void setAuthName(String authName) {
		this.authName = authName;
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

		if (!TextUtils.isEmpty(appID)) {
			json.put("appID", appID);
		}
		if (!TextUtils.isEmpty(authName)) {
			json.put("authName", authName);
		}
		/**
		 * 请求参数中添加一个新版本标记
		 */
		json.put("isNewSdkFlag", "true");

		return json;
	}

}
