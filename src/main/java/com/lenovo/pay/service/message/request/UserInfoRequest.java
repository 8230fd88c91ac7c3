/*
 * Builds the user-information query payload from the inherited authName and an optional app ID,
 * each added only when non-empty, plus the isNewSdkFlag string.
 */
package com.lenovo.pay.service.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 平台获取用户信息的请求消息.
 * 
 */
public class UserInfoRequest extends BaseRequest {

	/**
	 * 序列化ID.
	 */
	private static final long serialVersionUID = -5581516243355675255L;
	
	private String appID;

	public UserInfoRequest() {
	}
	
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * Stores into the inherited field, so both getJSONObject and BaseRequest.getAuthName see it.
	 * The no-argument constructor leaves it null, and the key is then omitted.
	 */
	public UserInfoRequest(String authName) 
	{
		this.authName = authName;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {

		JSONObject json = new JSONObject();

		if (!TextUtils.isEmpty(authName)) {
			json.put("authName", authName);
		}
		
		if (!TextUtils.isEmpty(appID)) {
			json.put("appID", appID);
		}
		
		/**
		 *请求参数中添加一个新版本标记
		 */
		 json.put("isNewSdkFlag", "true");

		return json;
	}

}
