/*
 * Holds the result of the initialization call: config versions, app name, a string map of
 * settings, the fee list, the payment channels and the user's account data. parseJson runs the
 * base envelope parse, then on success reads each section from the body. It builds Fee and Channel
 * objects from their arrays and fills a new UserInfoResponse through its setters rather than its
 * own parseJson. setChannelList restores the channel list from JSON text, getChannelListString
 * exports it, and the pay and charge getters filter it by bits of each channel's visible mask.
 */
package com.lenovo.pay.service.message.response;

import android.net.ParseException;
import android.text.TextUtils;

import com.lenovo.pay.service.message.parameter.Channel;
import com.lenovo.pay.service.message.parameter.Fee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化返回类
 * 
 */
public class InitResponse extends BaseResponse {

	private static final long serialVersionUID = 8536816043758788146L;

	private String appConfigVer;

	private String configVer;

	private String appName;

	private HashMap<String, String> configList = null;
	private ArrayList<Channel> channelList;

	private ArrayList<Fee> feeList;
	private UserInfoResponse userInfo;

	public String getConfigVer() {
		return configVer;
	}

	public void setConfigVer(String configVer) {
		this.configVer = configVer;
	}

	public String getAppConfigVer() {
		return appConfigVer;
	}

	public void setAppConfigVer(String appConfigVer) {
		this.appConfigVer = appConfigVer;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the configList
	 */
	public HashMap<String, String> getConfigList() {
		return configList;
	}

	/**
	 * @param configList
	 *            the configList to set
	 */
	public void setConfigList(HashMap<String, String> configList) {
		this.configList = configList;
	}

	public ArrayList<Fee> getFeeList() {
		return feeList;
	}

	/**
	 * Linear search that returns the first Fee with a matching ID, or null when none matches.
	 * feeList must already be set by goodsList or setFeeList, because iterating a null list throws
	 * NullPointerException.
	 */
	public Fee getFee(int feeID) {
		Fee fee = null;
		for (Fee item : feeList) {
			if (item.getFeeID() == feeID) {
				fee = item;
				break;
			}
		}
		return fee;
	}

	public void setFeeList(ArrayList<Fee> feeList) {
		this.feeList = feeList;
	}

	public UserInfoResponse getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoResponse userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Builds one Fee per element, in order. Every element must be a JSON object, or getJSONObject
	 * throws and the whole parse fails; an empty array gives an empty list.
	 */
	private ArrayList<Fee> parseFeeListJsonArray(JSONArray jsonArray)
			throws JSONException {
		if (jsonArray == null) {
			throw new JSONException("JSONArray is null");
		}

		ArrayList<Fee> paramLists = new ArrayList<Fee>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject parserObject = jsonArray.getJSONObject(i);
			Fee fee = new Fee();
			fee.parseJson(parserObject);
			paramLists.add(fee);
		}
		return paramLists;

	}

	/**
	 * Same shape as the fee parser, but it produces Channel objects.
	 */
	private ArrayList<Channel> parseChannelListJsonArray(JSONArray jsonArray)
			throws JSONException {
		if (jsonArray == null) {
			throw new JSONException("JSONArray is null");
		}

		ArrayList<Channel> paramLists = new ArrayList<Channel>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject parserObject = jsonArray.getJSONObject(i);
			Channel channel = new Channel();
			channel.parseJson(parserObject);
			paramLists.add(channel);
		}
		return paramLists;

	}

	public void parseJson(String response) throws JSONException, ParseException {
		super.parseJson(response);
		if (this.errorCode != RETCODE_SUCCESS) {
			return;
		}
		if (mBodyJsonObject == null) {
			throw new JSONException("body is null");
		}
		if (!mBodyJsonObject.isNull("configVer")) {
			configVer = mBodyJsonObject.getString("configVer");
		}
		if (!mBodyJsonObject.isNull("appConfigVer")) {
			appConfigVer = mBodyJsonObject.getString("appConfigVer");
		}
		if (!mBodyJsonObject.isNull("appName")) {
			appName = mBodyJsonObject.getString("appName");
		}

		// Uses has() rather than isNull(), so a configList key that is present but null makes
		// getJSONObject throw. Values of any type are stored in their toString form; for example,
		// {"timeout":30} stores "30".
		if (mBodyJsonObject.has("configList")) {
			JSONObject configListJsonObj = mBodyJsonObject
					.getJSONObject("configList");
			configList = new HashMap<String, String>();
			Iterator<String> keys = configListJsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = configListJsonObj.get(key).toString();
				configList.put(key, value);
			}
		}

		if (mBodyJsonObject.has("goodsList")) {
			JSONArray goodsArray = mBodyJsonObject.getJSONArray("goodsList");
			this.feeList = parseFeeListJsonArray(goodsArray);
		}
		if (mBodyJsonObject.has("channelList")) {
			JSONArray channelArray = mBodyJsonObject
					.getJSONArray("channelList");
			this.channelList = parseChannelListJsonArray(channelArray);
		}
		// On success userInfo is always replaced by a new object. Without a userInfo key, callers
		// get zero numbers and a null userID rather than a null userInfo.
		this.userInfo = new UserInfoResponse();
		if (mBodyJsonObject.has("userInfo")) {
			JSONObject jsonobj = mBodyJsonObject.getJSONObject("userInfo");
			if (jsonobj != null) {
				if (!jsonobj.isNull("userType")) {
					userInfo.setUserType(jsonobj.getInt("userType"));
				}
				if (!jsonobj.isNull("isActive")) {
					userInfo.setIsActive(jsonobj.getInt("isActive"));
				}
				if (!jsonobj.isNull("balance")) {
					userInfo.setBalance(jsonobj.getInt("balance"));
				}
				if (!jsonobj.isNull("cashBalance")) {
					userInfo.setCashBalance(jsonobj.getLong("cashBalance"));
				}
				if (!jsonobj.isNull("userID")) {
					userInfo.setUserID(jsonobj.getString("userID"));
				}
			}
		}

	}

	/**
	 * A null or empty string is ignored. Parse errors are printed and swallowed, and in both cases
	 * channelList is left unchanged.
	 */
	public void setChannelList(String param) {
		if (!TextUtils.isEmpty(param)) {
			try {
				JSONArray channelArray = new JSONArray(param);
				channelList = parseChannelListJsonArray(channelArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the body's channelList array as JSON text, or null when the key is absent. It needs
	 * a body from parseJson, and that body is transient, so it is null after deserialization.
	 */
	public String getChannelListString() {
		String param = null;
		try {

			JSONArray s = mBodyJsonObject.getJSONArray("channelList");
			s.toString();
			param = mBodyJsonObject.getString("channelList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * visible is a bit mask: a value of 3 puts a channel in both the pay and charge lists, while 2
	 * puts it only in the charge list. channelList must already be set.
	 */
	public ArrayList<Channel> getPayChannelList() {
		ArrayList<Channel> result = new ArrayList<Channel>();
		for (Channel channel : channelList) {
			// bit 0: channel usable for payment
			if ((channel.getVisible() & 1) > 0) {
				result.add(channel);
			}
		}
		return result;
	}

	public ArrayList<Channel> getChargeChannelList() {
		ArrayList<Channel> result = new ArrayList<Channel>();
		for (Channel channel : channelList) {
			// bit 1: channel usable for recharge
			if ((channel.getVisible() & 2) > 0) {
				result.add(channel);
			}
		}
		return result;
	}

}
