/*
 * Parses the envelope shared by server JSON replies (resultCode, errorMsg, errorUrl and a nested
 * body object), which each subclass reads further in its own parseJson after calling this one.
 * errorCode starts at RETCODE_NETWORK_EXCEPTION, so an object that was never parsed reports a
 * network failure. Only errorCode survives Java serialization, because the messages and the parsed
 * JSON objects are transient.
 */
package com.lenovo.pay.service.message.response;

import android.net.ParseException;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseResponse implements IResponse, Serializable {
	private static final long serialVersionUID = -9202709350423042613L;

	public static final int RETCODE_SUCCESS = 0;

	/** 网络连接异常 */
	public static final int RETCODE_NETWORK_EXCEPTION = -1;
	
	/**网络未连接*/
	public static final int RETCODE_UNNCONNECT = -2;

	/** 数据解析异常 */
	public static final int RETCODE_DATA_ERROR = -3;

	/** 网络连接未知错误，exception，但无实际响应包 */
	public static final int RETCODE_NETWORK_EXCEPTION_NO_RESP = -99;

	/** 参数缺少或不合理 */
	public static final int RETCODE_LESS_PARAM = 2;

	/** Session过期 */
	public static final int RETCODE_OPEN_SESSION_OLD = 9;

	protected int errorCode = RETCODE_NETWORK_EXCEPTION;

	transient protected String errorMsg = "";

	transient protected String errorUrl = "";

	transient protected JSONObject mJsonObject;

	transient protected JSONObject mBodyJsonObject;

	/**
	 * Not used here; UserInfoResponse creates it on demand and appends to it in toString.
	 */
	transient protected StringBuffer mBuffer;

	public void parseJson(String response) throws JSONException, ParseException {
		if (response == null || "".equals(response)) {
			throw new JSONException("response is null.");
		}
		// The cast needs the top-level value to be a JSON object; a reply that is a bare array or
		// string raises ClassCastException rather than JSONException.
		mJsonObject = (JSONObject) new JSONTokener(response).nextValue();
		if (!mJsonObject.isNull("resultCode")) {
			errorCode = mJsonObject.getInt("resultCode");
		} else {
			// A missing or null resultCode counts as malformed data. For example, {"body":{}}
			// yields -3, so subclasses skip the body.
			errorCode = RETCODE_DATA_ERROR;
		}

		if (!mJsonObject.isNull("errorMsg")) {
			errorMsg = mJsonObject.getString("errorMsg");
		}
		if (!mJsonObject.isNull("errorUrl")) {
			errorUrl = mJsonObject.getString("errorUrl");
		}

		if (!mJsonObject.isNull("body")) {
			mBodyJsonObject = mJsonObject.getJSONObject("body");
		}
	}

	/**
	 * Returns null, not an empty array, when the array is null or empty; otherwise each element
	 * goes through getString, so [1,"a"] gives {"1","a"}.
	 */
	public String[] parseArray(JSONArray array) throws JSONException {
		if (array == null || array.length() == 0) {
			return null;
		}
		int len = array.length();
		String[] array_string = new String[len];
		for (int i = 0; i < len; i++) {
			array_string[i] = array.getString(i);
		}
		return array_string;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the errorMsg
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param errorMsg
	 *            the errorMsg to set
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorUrl
	 */
	public String getErrorUrl() {
		return errorUrl;
	}

	/**
	 * @param errorUrl
	 *            the errorUrl to set
	 */
	public void setErrorUrl(String errorUrl) {
		this.errorUrl = errorUrl;
	}

}
