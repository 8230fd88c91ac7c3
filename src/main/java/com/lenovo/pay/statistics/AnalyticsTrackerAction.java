/*
 * Holds the string constants that name the analytics event category, the cashier actions, the
 * interface names and the request and result params used with AnalyticsTrackerEx.
 */
package com.lenovo.pay.statistics;

/**
 * Only static constants and a private constructor, so the class is never instantiated.
 */
public class AnalyticsTrackerAction {
	// category
	public static final String category = "GameCenterEvent";

	// action
	public static final String Init = "Init";

	public static final String cashier_vpay = "cashier_vpay";

	public static final String cashier_click_vpay = "cashier_click_vpay";

	public static final String cashier_click_vpay_ok = "cashier_click_vpay_ok";

	public static final String cashier_click_vpay_cancel = "cashier_click_vpay_cancel";

	public static final String cashier_click_change_vpay = "cashier_click_charge_vpay";

	public static final String cashier_click_cancel_exit = "cashier_click_cancel_exit";

	public static final String cashier_click_confirm_exit = "cashier_click_confirm_exit";

	public static final String cashier_click_back = "cashier_click_back";

	public static final String show_cashier_view = "show_cashier_view";

	public static final String call_startpay = "call_startpay";

	public static final String SEND_CP_ORDER_ID_SUCCESS = "send_cp_order_id_s";

	public static final String SEND_CP_ORDER_ID_FAILED = "send_cp_order_id_f";

	public static final String show_apk_charge_view = "show_apk_charge_view";

	public static final String show_apk_charge_view_failed = "show_apk_charge_view_failed";

	// interface
	public static final String URI_INIT_API = "mobile_cache";

	public static final String URI_CREATE_ORDER_API = "mobile_create_order";

	/**
	 * Pay passes this as the action for both the pay request and the encryption-key request.
	 */
	public static final String URI_PAY_API = "mobile_pay";

	public static final String URI_CHARGE_API = "mobile_charge";

	public static final String URI_SEARCH_RESULT_API = "mobile_query_order";

	public static final String URI_CHARGING_RECORD_API = "mobile_record_charge";

	public static final String URI_CONSUMING_RECORD = "mobile_record_consume";

	public static final String URI_BALANCE_API = "mobile_check_balance";

	// param
	public static final String API_REQ = "req";

	/**
	 * API_REQ, API_OK and API_FAIL are passed as the param of dataStatistics_InterfaceApi, which
	 * sends param both as an extra and as the event label.
	 */
	public static final String API_OK = "ok";

	public static final String API_FAIL = "fail";

	/**
	 * Private so the class only serves as a constant holder.
	 */
	private AnalyticsTrackerAction() {
		// do nothing
	}
}
