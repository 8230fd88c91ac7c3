/*
 * Wraps the AnalyticsTracker SDK with static helpers that each build a ParamMap and send one
 * event. init calls the SDK's initialize on every call, but sends the Init event with device
 * identifiers only the first time in the process. setOrder fills static order fields that
 * chargeType, chargeCard, chargeResult and dataStatistics read, so events sent before it carry
 * nulls or zeros for them. Every event method except init catches exceptions from the tracker and
 * reports them through trackThrowable instead of passing them to the caller.
 */
package com.lenovo.pay.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;

public class AnalyticsTrackerEx {

	/**
	 * These four constants are sent as the SPECIAL_ extras by dataStatistics,
	 * dataStatistics_recharge, dataStatistics_pay and dataStatistics_error, not by the other
	 * methods.
	 */
	private static final String appToken = "APP_TOKEN_PLACEHOLDER";

	private static final String versionCode = "1";

	private static final String versionName = "LenovoGameCenter2.6.0";

	private static final String appChannel = "lestore";

	/**
	 * Static, so it guards the Init event once per process, not once per context.
	 */
	private static boolean isInitialized = false;

	private AnalyticsTrackerEx() {
		// do nothing
	}

	/**
	 * Static order context shared by the event methods; each value stays until it is overwritten,
	 * so it may belong to an earlier order.
	 */
	private static String transid;

	private static String lenovoID;

	private static String appid;

	private static String ibayID;

	/**
	 * A waresid of 0 is treated as unset by dataStatistics, which then sends an empty string.
	 */
	private static int waresid;

	private static int quantity; // 购买数量

	private static int price; // 价格

	public static void init(Context context) {

		// Runs on every call, unlike the guarded block below.
		AnalyticsTracker.getInstance().initialize(context, "Cashier");

		LogUtil.e("联想统计：SDK初始化 …… 成功");
		if (!isInitialized) {
			ParamMap paramMap = new ParamMap();
			// The four device identifiers go in as indexed params 1 to 4, and the user name from
			// LenovoIDApi becomes the event label.
			paramMap.put(1, "did",
					ToolUtils.getTerminalId(context));
			paramMap.put(2, "imei1",
					ToolUtils.getImei(context));
			paramMap.put(3, "mac",
					ToolUtils.getMacAddress(context));
			paramMap.put(4, "androidid",
					ToolUtils.getAndroidId(context));
			String label = LenovoIDApi.getUserName(context);
			AnalyticsTracker.getInstance()
					.trackEvent(AnalyticsTrackerAction.category,
							AnalyticsTrackerAction.Init, label, 0, paramMap);

			// Set only after trackEvent returns, so if it throws, the flag stays false and the
			// next init sends the event again.
			isInitialized = true;
			LogUtil.e("联想统计：SDK开始事件 …… " + " LenovoID:" + label );
		}

	}

	/**
	 * Keeps the order that the cashier is started with, for its events.
	 */
	public static void setOrder(Context context, String appId, int waresId, int orderQuantity, int orderPrice) {
		// The user name is read when the order is set, not at init, so events follow the account
		// active at that moment.
		lenovoID = LenovoIDApi.getUserName(context);
		appid = appId;
		waresid = waresId;
		quantity = orderQuantity;
		price = orderPrice;
	}

	/**
	 * 
	 * @param activity
	 * @param chargeType
	 */
	public static void chargeType(Activity activity, int chargeType) {
		// The appid extra carries waresid and amount carries quantity, while chargeType goes in as
		// channelid; e.g. waresid 5, quantity 2, type 3 sends appid "5", amount "2", channelid
		// "3".
		ParamMap paramMap = new ParamMap();
		paramMap.putExtra("deviceid", ToolUtils.getImei(activity));
		paramMap.putExtra("lenovoid", lenovoID);
		paramMap.putExtra("ibayid", ibayID);
		paramMap.putExtra("appid", waresid + "");
		paramMap.putExtra("transid", transid);
		paramMap.putExtra("channelid", chargeType + "");
		paramMap.putExtra("amount", quantity + "");

		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay02",
					null, 0, paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		
		// Runs whether or not the event was sent, with the same values as the extras.
		LogUtil.d("AnalyticsTracker",
				"VPay02" + ":deviceid:" + ToolUtils.getImei(activity)
						+ "lenovoid:" + lenovoID + "ibayid:" + ibayID
						+ "appid:" + waresid + "transid:" + transid
						+ "channelid:" + chargeType + "amount:" + quantity);
	}

	/**
	 * 
	 * @param cardType
	 * @param cardNum
	 *            卡号
	 */
	public static void chargeCard(String cardType, int cardNum) {
		// Sends the same order context as chargeType without the device id, plus the card type and
		// the card number as text.
		ParamMap paramMap = new ParamMap();
		paramMap.putExtra("lenovoid", lenovoID);
		paramMap.putExtra("ibayid", ibayID);
		paramMap.putExtra("appid", waresid + "");
		paramMap.putExtra("transid", transid);
		paramMap.putExtra("cardtype", cardType);
		paramMap.putExtra("cardnum", cardNum + "");

		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay03",
					null, 0, paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.e("VPay03" + ":lenovoid:" + lenovoID + "ibayid:"
				+ ibayID + "appid:" + waresid + "transid:" + transid
				+ "cardtype:" + cardType + "cardnum:" + cardNum);
	}

	/**
	 * 
	 * @param retCode
	 *            状态码
	 * @param fee
	 *            交易手续费
	 * @param svprice
	 *            籽粒单价
	 * @param vamount
	 *            充值金额
	 */
	public static void chargeResult(String retCode, String fee,
			String svprice, String vamount) {
		// The four arguments are passed through as strings unchanged, with retCode under
		// resultcode.
		ParamMap paramMap = new ParamMap();
		paramMap.putExtra("lenovoid", lenovoID);
		paramMap.putExtra("ibayid", ibayID);
		paramMap.putExtra("appid", waresid + "");
		paramMap.putExtra("transid", transid);

		paramMap.putExtra("fee", fee);
		paramMap.putExtra("svprice", svprice);
		paramMap.putExtra("vamount", vamount);
		paramMap.putExtra("resultcode", retCode);
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay04",
					null, 0, paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.e("VPay04" + ":lenovoid:" + lenovoID + "ibayid:"
				+ ibayID + "appid:" + waresid + "transid:" + transid
				+ "resultcode:" + retCode);
	}

	public static void dataStatistics(String action, String resultcode) {
		ParamMap paramMap = new ParamMap();
		// Nulls become empty strings so each extra is always present; waresid 0 also becomes
		// empty, while price is sent even when it is 0, as "0".
		paramMap.putExtra("lenovoid", lenovoID == null ? ""
				: lenovoID);
		paramMap.putExtra("appid", appid == null ? "" : appid);
		paramMap.putExtra("waresid", waresid == 0 ? ""
				: waresid + "");
		paramMap.putExtra("transid", transid == null ? ""
				: transid);
		paramMap.putExtra("resultcode",
				resultcode == null ? "" : resultcode);
		paramMap.putExtra("price", price + "");

		// The SPECIAL_ extras carry the fixed token, version and channel constants.
		paramMap.putExtra("SPECIAL_V_NAME",
				AnalyticsTrackerEx.versionName);
		paramMap.putExtra("SPECIAL_TOKEN",
				AnalyticsTrackerEx.appToken);
		paramMap.putExtra("SPECIAL_V_CODE",
				AnalyticsTrackerEx.versionCode);
		paramMap.putExtra("SPECIAL_CHANNEL",
				AnalyticsTrackerEx.appChannel);
		try {
			// A null or empty action is replaced by the literal "action", so the event always has
			// an action name.
			String eventAction = action;
			if (TextUtils.isEmpty(action))
				eventAction = "action";
			AnalyticsTracker.getInstance().trackEvent(
					AnalyticsTrackerAction.category, eventAction, null, 0,
					paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}

	/**
	 * The transid parameter shadows the static field, so the value passed in is sent; no user or
	 * app fields go in. An amount of 0 becomes an empty string, e.g. 500 sends "500".
	 */
	public static void dataStatistics_recharge(String action,
			String resultcode, String cardType, int amount, String transid,
			String errorCode) {
		ParamMap paramMap = new ParamMap();
		paramMap.putExtra("transid", transid == null ? ""
				: transid);
		paramMap.putExtra("errorCode", errorCode == null ? ""
				: errorCode);
		paramMap.putExtra("resultcode",
				resultcode == null ? "" : resultcode);

		paramMap.putExtra("cardtype", cardType == null ? ""
				: cardType);
		paramMap.putExtra("amount", amount == 0 ? ""
				: amount + "");
		paramMap.putExtra("price", price + "");

		paramMap.putExtra("SPECIAL_V_NAME",
				AnalyticsTrackerEx.versionName);
		paramMap.putExtra("SPECIAL_TOKEN",
				AnalyticsTrackerEx.appToken);
		paramMap.putExtra("SPECIAL_V_CODE",
				AnalyticsTrackerEx.versionCode);
		paramMap.putExtra("SPECIAL_CHANNEL",
				AnalyticsTrackerEx.appChannel);
		try {
			String eventAction = action;
			if (TextUtils.isEmpty(action)) {
				eventAction = "action";
			}
			AnalyticsTracker.getInstance().trackEvent(
					AnalyticsTrackerAction.category, eventAction, null, 0,
					paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}

	}

	/**
	 * Builds the same extras as dataStatistics_recharge; only the callers tell the two apart.
	 */
	public static void dataStatistics_pay(String action, String resultcode,
			String cardType, int amount, String transid, String errorCode) {
		ParamMap paramMap = new ParamMap();
		paramMap.putExtra("transid", transid == null ? ""
				: transid);
		paramMap.putExtra("errorCode", errorCode == null ? ""
				: errorCode);
		paramMap.putExtra("resultcode",
				resultcode == null ? "" : resultcode);

		paramMap.putExtra("cardtype", cardType == null ? ""
				: cardType);
		paramMap.putExtra("amount", amount == 0 ? ""
				: amount + "");
		paramMap.putExtra("price", price + "");

		paramMap.putExtra("SPECIAL_V_NAME",
				AnalyticsTrackerEx.versionName);
		paramMap.putExtra("SPECIAL_TOKEN",
				AnalyticsTrackerEx.appToken);
		paramMap.putExtra("SPECIAL_V_CODE",
				AnalyticsTrackerEx.versionCode);
		paramMap.putExtra("SPECIAL_CHANNEL",
				AnalyticsTrackerEx.appChannel);
		try {
			String eventAction = action;
			if (TextUtils.isEmpty(action)) {
				eventAction = "action";
			}
			AnalyticsTracker.getInstance().trackEvent(
					AnalyticsTrackerAction.category, eventAction, null, 0,
					paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}

	/**
	 * Sends only the error code, empty when null, and the fixed SPECIAL_ extras.
	 */
	public static void dataStatistics_error(String action, String errorCode) {
		ParamMap paramMap = new ParamMap();
		paramMap.putExtra("errorCode", errorCode == null ? ""
				: errorCode);

		paramMap.putExtra("SPECIAL_V_NAME",
				AnalyticsTrackerEx.versionName);
		paramMap.putExtra("SPECIAL_TOKEN",
				AnalyticsTrackerEx.appToken);
		paramMap.putExtra("SPECIAL_V_CODE",
				AnalyticsTrackerEx.versionCode);
		paramMap.putExtra("SPECIAL_CHANNEL",
				AnalyticsTrackerEx.appChannel);
		try {
			String eventAction = action;
			if (TextUtils.isEmpty(action)) {
				eventAction = "action";
			}
			AnalyticsTracker.getInstance().trackEvent(
					AnalyticsTrackerAction.category, eventAction, null, 0,
					paramMap);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}

	}

	/**
	 * Pay calls this with URI_PAY_API and API_REQ before a request, and with API_FAIL after a
	 * failed reply. param is both indexed param 1 and the event label; a null cause becomes empty,
	 * e.g. code 9 sends cause "9".
	 */
	public static void dataStatistics_InterfaceApi(String action, String param,
			String cause) {
		ParamMap paramMap = new ParamMap();
		paramMap.put(1, "param", param
				);
		paramMap.put(2, "cause", cause == null ? ""
				: cause);
		try {
			String eventAction = action;
			if (TextUtils.isEmpty(action)) {
				eventAction = "action";
			}
			AnalyticsTracker.getInstance().trackEvent(
					AnalyticsTrackerAction.category, eventAction, param, 0,
					paramMap);
		} catch (Exception e) {

			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}

}
