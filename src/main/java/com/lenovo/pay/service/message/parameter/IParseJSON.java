package com.lenovo.pay.service.message.parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON字段的接口
 * 
 * @param <T>
 *            实体类型
 */
public interface IParseJSON<T> {
	/**
	 * 从JSONObject中解析出一个实体。
	 * 
	 * @param obj
	 * @return 返回该实体类型
	 * @throws JSONException
	 */
	public T parseJson(JSONObject obj) throws JSONException;
}
