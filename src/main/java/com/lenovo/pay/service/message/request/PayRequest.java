/*
 * Collects one payment order and turns it into the request payload in getJSONObject, which
 * BaseRequest.toJson wraps under "body". The order covers device identifiers, product, amount,
 * quantity, order IDs, callback URL and the voucher choice. Device fields start as fixed
 * placeholder strings or empty strings, so they are sent even when never set. toString gives a
 * short log form that holds only the device fields and the amounts.
 */
package com.lenovo.pay.service.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest extends BaseRequest
{

	
	/*
	 * 是否使用代金券支付
	 */
	
	private String isUseCash = "false";

	public String getIsUseCash() {
		return isUseCash;
	}

	public void setIsUseCash(String isUseCash) {
		this.isUseCash = isUseCash;
	}

	private static final long serialVersionUID = -5581516243355675265L;

	// 终端ID
	private String terminalID = "000000000000000";

	// 操作系统名称和版本号
	private String oSType = "";

	// IMEI(设备标识)
	private String iMEI = "000000000000000";

	// IMSI(用户标识)
	private String iMSI = "000000000000000";

	// Mac地址
	private String macID = "";

	// 商品ID
	private int feeID;

	// 应用标识
	private String appID;

	// 交易金额 /定额(分) /显示
	private int fee;

	// 商品数量 /数量(一般为1) /显示
	private int quantity;

	// 商品名称
	private String goodsName;

	// cp订单号，应用方的订单标识ID(唯一)
	private String cpOrderID;

	// cp私有参数，此参数对应用来说没有太大意义，是需要通知给用户的一些冗余域，我们只是透传给用户
	private String cpPrivate;

	// 通知地址URL
	private String notifyUrl;

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * 获取支付的价格.
	 * 
	 * @return 支付的价格
	 */
	public int getFee() {
		return fee;
	}

	/**
	 * 设置支付的价格.
	 * 
	 * @param fee
	 *            支付的价格
	 * 
	 */
	public void setFee(int fee) {
		this.fee = fee;
	}

	/**
	 * 获取移动渠道支付商品的ID
	 * 
	 * @return 商品ID
	 */
	public int getFeeID() {
		return feeID;
	}

	/**
	 * 设置移动渠道支付商品的ID
	 * 
	 * @param feeID
	 *            商品的ID
	 * */
	public void setFeeID(int feeID) {
		this.feeID = feeID;
	}

	/**
	 * 获取商品的数量
	 * 
	 * @return 商品的数量
	 */
	public int getQuantity() {
		return quantity;
	}

	/**
	 * 设置商品的数量
	 * 
	 * @param quantity
	 *            商品的数量
	 * */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * 获取手机的终端ID
	 * 
	 * @return 手机的终端ID
	 */
	public String getTerminalID() {
		return terminalID;
	}

	/**
	 * 设置手机的终端ID
	 * 
	 * @param terminalID
	 *            手机的终端ID
	 * */
	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	/**
	 * 获取手机的操作系统名称和版本号
	 * 
	 * @return 手机的操作系统名称和版本号
	 */
	public String getOSType() {
		return oSType;
	}

	/**
	 * 设置手机的操作系统名称和版本号
	 * 
	 * @param oSType
	 *            手机的操作系统名称和版本号
	 */
	public void setOSType(String oSType) {
		this.oSType = oSType;
	}

	/**
	 * 获取手机的IMEI
	 * 
	 * @return 手机的IMEI
	 */
	public String getIMEI() {
		return iMEI;
	}

	/**
	 * 设置手机的IMEI
	 * 
	 * @param iMEI
	 *            手机的IMEI
	 */
	public void setIMEI(String iMEI) {
		this.iMEI = iMEI;
	}

	/**
	 * 获取移动手机的IMSI
	 * 
	 * @return 手机的IMSI
	 */
	public String getIMSI() {
		return iMSI;
	}

	/**
	 * 设置手机的IMSI
	 * 
	 * @param iMSI
	 *            手机的IMSI
	 */
	public void setIMSI(String iMSI) {
		this.iMSI = iMSI;
	}

	/**
	 * 获取手机的MacID地址
	 * 
	 * @return 手机的MacID地址
	 */
	public String getMacID() {
		return macID;
	}

	/**
	 * 设置手机的MacID地址
	 * 
	 * @param macID
	 *            手机的MacID地址
	 */
	public void setMacID(String macID) {
		this.macID = macID;
	}

	/**
	 * 获取应用方的订单标识ID(唯一).
	 * 
	 * @return 应用方的订单标识ID
	 */
	public String getCpOrderID() {
		return cpOrderID;
	}

	/**
	 * 设置应用方的订单标识ID.
	 * 
	 * @param cpOrderID
	 *            应用方的订单标识ID
	 * */
	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	/**
	 * 获取cp私有参数，此参数对应用来说没有太大意义，是需要通知给用户的一些冗余域，我们只是透传给用户.
	 * 
	 * @return cp私有参数
	 */
	public String getCpPrivate() {
		return cpPrivate;
	}

	/**
	 * 设置cp私有参数，此参数对应用来说没有太大意义，是需要通知给用户的一些冗余域，我们只是透传给用户..
	 * 
	 * @param cpPrivate
	 *            cp私有参数
	 */
	public void setCpPrivate(String cpPrivate) {
		this.cpPrivate = cpPrivate;
	}

	/**
	 * Payload keys differ from the Java field names in places: iMEI is sent as "imei", iMSI as
	 * "imsi", macID as "macId" and goodsName as "proName".
	 */
	@Override
	public JSONObject getJSONObject() throws JSONException {

		JSONObject json = new JSONObject();

		// appID and authName are left out when null or empty, so the server sees no key rather
		// than an empty value.
		if (!TextUtils.isEmpty(appID)) {
			json.put("appID", appID);
		}
		if (!TextUtils.isEmpty(authName)) {
			json.put("authName", authName);
		}

		// The device fields, amount, product ID and quantity are always written. An int whose
		// setter was never called goes as 0; for example, quantity is sent as 0 if setQuantity was
		// not called.
		json.put("terminalID", terminalID);
		json.put("oSType", oSType);
		json.put("imei", iMEI);
		json.put("imsi", iMSI);
		json.put("macId", macID);
		json.put("fee", fee);
		json.put("feeID", feeID);
		json.put("quantity", quantity);

		if (!TextUtils.isEmpty(goodsName)) {
			json.put("proName", goodsName);
		}

		// cpOrderID is put without a check, so an empty string is sent as is, while null makes put
		// remove the key. cpPrivate and notifyUrl are added only when non-empty.
		json.put("cpOrderID", cpOrderID);
		if (!TextUtils.isEmpty(cpPrivate)) {
			json.put("cpPrivate", cpPrivate);
		}

		if (!TextUtils.isEmpty(notifyUrl)) {
			json.put("notifyUrl", notifyUrl);
		}

		/**
		 * 请求参数中添加一个新版本标记
		 */
		json.put("isNewSdkFlag", "true");
		/**
		 * 请求参数中添加一个是否使用代金券信息
		 */
		json.put("isUseCash", isUseCash);

		return json;
	}

	/**
	 * Quotes the string fields and leaves the ints bare, for example
	 * terminalID:"000000000000000",...,feeID:3,fee:100. appID, authName, the order IDs and the
	 * product name are left out.
	 */
	@Override
	public String toString() {
		String mBuffer = "terminalID:" + "\"" + terminalID + "\"";
		mBuffer = mBuffer + ",oSType:" + "\"" + oSType + "\"";
		mBuffer = mBuffer + ",imei:" + "\"" + iMEI + "\"";
		mBuffer = mBuffer + ",imsi:" + "\"" + iMSI + "\"";
		mBuffer = mBuffer + ",macId:" + "\"" + macID + "\"";
		mBuffer = mBuffer + ",feeID:" + feeID;
		mBuffer = mBuffer + ",fee:" + fee;

		return mBuffer;
	}

}
