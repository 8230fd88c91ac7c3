/*
 * Static helpers that read JSON response bodies from an Apache HttpResponse into an error code
 * string, an int result code, a list of FloatViewInfo entries or a UserInfo. The body-reading
 * methods turn the entity into one string with EntityUtils and then parse it with org.json. They
 * catch every exception and print it instead of throwing. Callers therefore get null, a default
 * value or a partly filled result when the body is malformed.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJsonParser {
	private static final String TAG = "HttpJsonParser";
	
	private HttpJsonParser() {

	}

	/**
	 * Reads the body and hands it to the private parseError(String), which returns Error.Code.
	 * Returns null when the body can't be read or parsed.
	 */
	public static String parseError(HttpResponse response) {
		String vResult = null;
		try {
			String errorstring = EntityUtils.toString(response.getEntity());
			LogUtil.d(TAG,"parseError:" + errorstring);
			vResult = parseError(errorstring);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vResult;
	}
	
	/**
	 * Returns 0 for HTTP 200 without reading the body. Any other status reads the body for an
	 * error code, so the entity is consumed only in that case.
	 */
	public static int parserIntError(HttpResponse response) {
		int ret = 0;
		ret = response.getStatusLine().getStatusCode();
		if(ret != HttpURLConnection.HTTP_OK){
			String code = parseError(response);
			// Codes of the form "USS-0123" become 123: the prefix is compared case-insensitively
			// and everything after the fourth character is parsed as an int. A missing, short or
			// non-numeric code keeps the http status.
			try {
				if(code != null && code.substring(0,3).equalsIgnoreCase("USS")){
					ret = Integer.valueOf(code.substring(4));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.d(TAG, "parserIntError : ret = " + ret + ",response = " + code);
		}
		else{
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Adds one FloatViewInfo for each non-null key, checked in the order form, gamekey, strategy
	 * and mapped to FORUM, GIFTPACKAGE and STRATEGY. Each value must be an object holding url and
	 * a boolean new. Returns true if at least one entry was added. An exception stops the loop but
	 * keeps the entries already added, so the list can be partly filled while the result is still
	 * true.
	 */
	public static boolean parserGameCenterInfo(HttpResponse response, List<FloatViewInfo> infolist){
		int responseCode = response.getStatusLine().getStatusCode();
		boolean added = false;
		if(responseCode == HttpURLConnection.HTTP_OK){
			try{

				String resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				String[] gametype = {"form","gamekey","strategy"};
				for(String type : gametype){
					if(!jb.isNull(type)){
						// getString on a nested object yields its JSON text, which is only tested
						// for emptiness before the object itself is read with getJSONObject.
						String strobject = jb.getString(type);
						if(!TextUtils.isEmpty(strobject)){
							JSONObject jbtype = jb.getJSONObject(type);
							FloatViewInfo info = new FloatViewInfo();
							if(type.equalsIgnoreCase("form")){
								
								info.setDataType(FloatViewInfo.GameCenterType.FORUM);
							}
							else if(type.equalsIgnoreCase("gamekey")){
								info.setDataType(FloatViewInfo.GameCenterType.GIFTPACKAGE);
							}
							else if(type.equalsIgnoreCase("strategy")){
								info.setDataType(FloatViewInfo.GameCenterType.STRATEGY);
							}
							info.setUrl(jbtype.getString("url"));
							if(jbtype.getBoolean("new")){
								info.setUpate(true);
							}
							else{
								info.setUpate(false);
							}
							infolist.add(info);
							added = true;
						}
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			LogUtil.d(TAG, "parserGameCenterInfo error");
		}
		
		return added;
	}
	
	/**
	 * Never returns null. AccountID, Username and verified are required, and a missing one throws,
	 * leaving the UserInfo filled only up to that point. verified counts as true only for the
	 * exact text "1", and only the first Alias entry becomes the BindAccountInfo.
	 */
	public static UserInfo parseUserInfo(HttpResponse response) {
		UserInfo userInfo = new UserInfo();
		try {
			
			String jsonString = EntityUtils.toString(response.getEntity());
			JSONObject jsonObj = new JSONObject(jsonString).getJSONObject("IdentityInfo");
			userInfo.setUserId(jsonObj.getString("AccountID"));
			userInfo.setUserName(jsonObj.getString("Username")); 
			if (jsonObj.has("DeviceID")) {
				userInfo.setDeviceID(jsonObj.getString("DeviceID"));
			}
			
			String verified = jsonObj.getString("verified");
			if ((verified != null) && verified.equals("1")) {
				userInfo.setVerified(true);
			} else {
				userInfo.setVerified(false);
			}
			if (jsonObj.has("location")) {
				userInfo.setLocation(jsonObj.getString("location"));
			}

			if(jsonObj.has("Alias")){
				JSONArray jsonArray = jsonObj.getJSONArray("Alias");
				LogUtil.d(TAG, "HHHHHHHH jsonArray = "+jsonArray);
				if ((jsonArray!=null)&&(jsonArray.length()>0)) {
					LogUtil.d(TAG, "HHHHHHHH jsonArray.length = "+jsonArray.length());
					JSONObject jobj = jsonArray.getJSONObject(0);
					BindAccountInfo bindAccountInfo = new BindAccountInfo();
					bindAccountInfo.setBindName(jobj.getString("AliasName"));
					bindAccountInfo.setStatus(jobj.getString("AliasVerified"));
					userInfo.setBindAccount(bindAccountInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * optString returns an empty string when Error has no Code, while a missing Error object or
	 * unparsable text gives null.
	 */
	private static String parseError(String errorstring)
	{
		String vResult = null;
		try {
			JSONObject jb = new JSONObject(errorstring);
			jb = jb.getJSONObject("Error");
			vResult = jb.optString( "Code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vResult;
	}
}
