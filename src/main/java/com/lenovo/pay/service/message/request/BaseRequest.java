/*
 * Base for request messages. Subclasses build the payload in getJSONObject, and toJson wraps it
 * under the key "body" in an envelope object that the instance keeps between calls.
 */
package com.lenovo.pay.service.message.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements IRequest, Serializable 
{

	

	private static final long serialVersionUID = 1064766153542759928L;
	protected JSONObject mJsonObject = new JSONObject();
	protected String authName;
	
	
	
	public String getAuthName() {
		return authName;
	}



	public void setAuthName(String authName) {
		this.authName = authName;
	}



	/**
	 * A null payload leaves the envelope unchanged, so any body from an earlier call stays in it.
	 */
	@Override
	public String toJson() throws JSONException 
	{
		JSONObject json = this.getJSONObject();
		if (json != null) 
		{
			mJsonObject.put("body", json);
		}
		
		return mJsonObject.toString();
	}
	
	

}
