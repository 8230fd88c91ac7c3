/*
 * Holds an app update notice read from a server JSON reply: BaseResponse first fills errorCode and
 * the body object, then parseJson copies the version codes, download address and force flag from
 * the body. A field whose key is absent or JSON null keeps its prior value, so on a fresh instance
 * both version codes stay 0, the address stays null and forcedUpdate stays false.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONException;

public class ApkUpdateInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 2483680067135420447L;
	
	private long updateVersionCode;
	private long baseVersionCode;
	private String downLoadUrl;
	private boolean forcedUpdate;
	
	public ApkUpdateInfoResponse(){
		forcedUpdate = false;
	}
	
	public long getUpdateVersionCode() {
		return updateVersionCode;
	}
	public void setUpdateVersionCode(long updateVersionCode) {
		this.updateVersionCode = updateVersionCode;
	}
	public long getBaseVersionCode() {
		return baseVersionCode;
	}
	public void setBaseVersionCode(long baseVersionCode) {
		this.baseVersionCode = baseVersionCode;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	public boolean isForcedUpdate() {
		return forcedUpdate;
	}
	public void setForcedUpdate(boolean forcedUpdate) {
		this.forcedUpdate = forcedUpdate;
	}
	
	/**
	 * Returns quietly on any non-zero resultCode, so callers must check getErrorCode before
	 * reading the fields; a success reply with no body throws JSONException instead.
	 */
	public void parseJson(String response) throws JSONException {
		super.parseJson(response);
		if (this.errorCode != RETCODE_SUCCESS) {
			return;
		}
		if (mBodyJsonObject == null) {
			throw new JSONException("body is null");
		}
		if(!mBodyJsonObject.isNull("baseVersionCode")){
			baseVersionCode = mBodyJsonObject.getLong("baseVersionCode");
		}
		if(!mBodyJsonObject.isNull("updateVersionCode")){
			updateVersionCode = mBodyJsonObject.getLong("updateVersionCode");
		}
		if(!mBodyJsonObject.isNull("downLoadUrl")){
			downLoadUrl = mBodyJsonObject.getString("downLoadUrl");
		}
		if(!mBodyJsonObject.isNull("forcedUpdate")){
			forcedUpdate = mBodyJsonObject.getBoolean("forcedUpdate");
		}
	
	}

	public String toString() {
		super.toString();
		return "";
	}

}
