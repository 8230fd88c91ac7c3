/*
 * Collects order parameters in a TreeMap and turns them into a URL query string that ends with a
 * signvalue entry. genSignedUrlParamString first puts the app key into the map and validates the
 * order number and price. It then calls buildSignValue, which also puts quantity 1 into the map
 * before the keys are looped over, so quantity always appears in the output. Each call changes the
 * map. Because it is a TreeMap, keys come out in alphabetical order, for example appid,
 * cpprivatekey, exorderno, price, quantity, waresid.
 */
package com.lenovo.pay.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class PayRequest {
	static final String	EXORDERNO_ERRMSG = "exOrderNo can not longer than 50!";
    static final int	EXORDER_MAX_LENGTH = 50;
	static final String TAG_APP = "PayRequest";
	
	private static final String TAG_EXORDERNO = "exorderno";
	private static final String TAG_PRICE = "price";
	private static final String TAG_WARESID = "waresid";
	private static final String TAG_APPID = "appid";
	private static final String TAG_SIGNVALUE = "signvalue";
	private static final String TAG_QUALITY = "quantity";
	private static final String TAG_CPPRIVATEINFO = "cpprivateinfo"; 
	private static final String TAG_CPPRIVATEKEY = "cpprivatekey"; 
	private static final String SEPORATOR = "&";
	private static final String EQUALS = "=";
    
    /**
     * Sorted map, so the query string lists keys in alphabetical order.
     */
    private Map<String, Object> mParamMap = new TreeMap<String, Object>();
	
	public void addParam(String key,Object value){
		if(key != null){
			mParamMap.put(key, value);
		}
	}
	
	/**
	 * Joins the waresid, cpprivateinfo, exorderno, price, quantity and appid values with no
	 * separators. For example, waresid 3, no private info, exorderno A1, price 100 and appid 9
	 * give "3" + "" + "A1" + "100" + "1" + "9" = "3A110019".
	 */
	private String buildSignValue(Map<String, Object> mParamMap,String appKey){
		StringBuilder sb = new StringBuilder();
		
		String cpPrivate = mParamMap.get(TAG_CPPRIVATEINFO) + "";
		// A missing entry turns into the text "null" when concatenated, so it is mapped to empty
		// here; other missing keys below still append "null".
		if(TextUtils.isEmpty(cpPrivate) || cpPrivate.equalsIgnoreCase("null")){
			cpPrivate = "";
		}
		// Quantity is forced to 1 in the map itself, so the query string also carries quantity=1.
		mParamMap.put(TAG_QUALITY, 1); // 数量先为1
		sb.append(mParamMap.get(TAG_WARESID)) //waresid
				.append(cpPrivate) //cpprivateinfo
				.append(mParamMap.get(TAG_EXORDERNO)) //exorderno
				.append(mParamMap.get(TAG_PRICE)) // price
				.append(mParamMap.get(TAG_QUALITY)) //请求的时候是1
				.append(mParamMap.get(TAG_APPID));

		String unSignValue = sb.toString();
		Log.e(TAG_APP, "unsignValue: " + unSignValue);

		return unSignValue;
	}

	public  String genSignedUrlParamString(String appKey) {
		
		mParamMap.put(TAG_CPPRIVATEKEY, appKey); // 这一步需要把key加进去

		String signString;
		String exOrderNo = (String) mParamMap.get(TAG_EXORDERNO);
		if (TextUtils.isEmpty(exOrderNo)) {
			Log.e(TAG_APP,"外部订单号不能为空");
			return null;
		}
		if (exOrderNo.length() > EXORDER_MAX_LENGTH) {
			Log.e(TAG_APP,"外部订单号长度不能超过50位");
			return null;
		}
		if(exOrderNo.contains(EQUALS) || exOrderNo.contains(SEPORATOR)){
			Log.e(TAG_APP,"外部订单号不能包含=和&");
			return null;
		}
		
		// Unboxes price as an Integer and rejects any value above 2147483 (Integer.MAX_VALUE /
		// 1000).
		int price = (Integer) mParamMap.get(TAG_PRICE);
		if(price > Integer.MAX_VALUE / 1000){
			Log.e(TAG_APP,"订单支付金额过大，请检查金额");
			return null ;
		}
		
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(appKey)) {
			// key错误则不需要插件再走流程了
			Log.e(TAG_APP, "商品私钥为空，请检查!!");
			return null;
		}

		signString = buildSignValue(mParamMap,appKey);
		// Each value is URL-encoded as UTF-8 and followed by &, so the signvalue pair appended
		// after the loop needs no separator of its own.
		for(String str : mParamMap.keySet()){
			String value = mParamMap.get(str).toString();
			try {
				value = URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append(str).append(EQUALS)
				.append(value).append(SEPORATOR);
		}
		sb.append(TAG_SIGNVALUE).append(EQUALS)
		.append(signString);
		
		return sb.toString();
	}
}
