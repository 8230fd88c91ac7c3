package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息请求接口.
 * 
 * 
 */
public interface IRequest {

	/**
	 * Returns the message comprised of the body.
	 * 
	 * @return 返回Json消息体的json形式。
	 */
	public String toJson() throws JSONException;

	/**
	 * Returns the message comprised of the body.
	 * 
	 * @return 返回JSONObject的Json消息体。
	 */
	public JSONObject getJSONObject() throws JSONException;
}
