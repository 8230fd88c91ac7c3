/*
 * Builds the initialisation payload from the app ID, the auth name and two config version strings.
 * These are set either through the four-argument constructor or through the setters.
 */
package com.lenovo.pay.service.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends BaseRequest 
{
	private static final long serialVersionUID = -5581516243355675245L;
	private String appID;
	private String configVer;
	private String appConfigVer;
	
	
	public String getConfigVer() {
		return configVer;
	}
	public void setConfigVer(String configVer) {
		this.configVer = configVer;
	}
	public String getAppConfigVer() {
		return appConfigVer;
	}
	public void setAppConfigVer(String appConfigVer) {
		this.appConfigVer = appConfigVer;
	}
	
	

	
	
	public InitRequest() 
	{
		super();
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	
	
	public InitRequest(String appID, String authName, String configVer,
			String appConfigVer) 
	{
		super();
		this.appID = appID;
		// authName is the inherited protected field, which getJSONObject reads.
		this.authName = authName;
		this.configVer = configVer;
		this.appConfigVer = appConfigVer;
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

		// Unlike appID and authName, these two are put without an emptiness check. An empty string
		// is sent as is, and a null value makes JSONObject.put drop the key.
		json.put("configVer", configVer);
		json.put("appConfigVer", appConfigVer);
		/**
		 * 请求参数中添加一个新版本标记
		 */
		json.put("isNewSdkFlag", "true");

		return json;
	}

	

}
