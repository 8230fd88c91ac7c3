/*
 * Contract for objects that fill themselves from a raw JSON reply string.
 */
package com.lenovo.pay.service.message.response;

import android.net.ParseException;

import org.json.JSONException;

public interface IResponse {

	public void parseJson(String jsonObject) throws JSONException, ParseException;

}
