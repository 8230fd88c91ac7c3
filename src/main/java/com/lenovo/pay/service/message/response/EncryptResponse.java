/*
 * Reads an encryption key from the sign field of a successful reply body. On a non-zero resultCode
 * it returns without setting encryptKey, and a success with no body throws JSONException.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONException;

/**
 *获取加密key值
 */
public class EncryptResponse extends BaseResponse {

	private static final long serialVersionUID = 4032828578429058667L;
	
	private String encryptKey;

	/**
	 * @return the encryptKey
	 */
	public String getEncryptKey() {
		return encryptKey;
	}

	/**
	 * @param encryptKey the encryptKey to set
	 */
	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	@Override
	public void parseJson(String response) throws JSONException {
		super.parseJson(response);
		if (this.errorCode != RETCODE_SUCCESS) {
			return;
		}
		if (mBodyJsonObject == null) {
			throw new JSONException("body is null");
		}
		if (!mBodyJsonObject.isNull("sign")) {
			encryptKey = mBodyJsonObject.getString("sign");
		}
	}

}
