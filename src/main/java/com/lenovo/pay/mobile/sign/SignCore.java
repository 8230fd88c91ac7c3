/*
 * Builds the string to sign: keys sorted in natural String order, joined as key=value with &,
 * values left unencoded.
 */
package com.lenovo.pay.mobile.sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignCore {

	private SignCore() {

	}

	/**
	 * 把参数按键名排序，拼成 "key1=value1&key2=value2" 的待签名字符串
	 */
	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is written as "null". An empty map gives "".
			sb.append(key).append('=').append(params.get(key));
		}
		return sb.toString();
	}
}
