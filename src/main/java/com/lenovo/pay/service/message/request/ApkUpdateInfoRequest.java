package com.lenovo.pay.service.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cashier server which wallet app versions can pay and where the update is.
 */
public class ApkUpdateInfoRequest extends BaseRequest {

	private static final long serialVersionUID = -5581516243355675275L;

	@Override
	public JSONObject getJSONObject() throws JSONException {

		JSONObject json = new JSONObject();

		// An empty authName is left out of the JSON instead of being sent empty. isNewSdkFlag
		// below is the string "true", not a boolean.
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
