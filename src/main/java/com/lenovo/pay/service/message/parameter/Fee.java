/*
 * Holds one denomination (ID, name, tip, type and price) taken from a server JSON object, with
 * plain getters and setters. parseJson fills the fields of the instance it is called on and
 * returns that same instance, so a caller can write new Fee().parseJson(obj).
 */
package com.lenovo.pay.service.message.parameter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付面额的实体类
 * 
 * 
 */
public class Fee implements Serializable, IParseJSON<Fee> {

	private static final long serialVersionUID = -1060949630977161576L;

	private int feeID;// 面额ID ,商品ID，唯一
	private String feeName;// 面额名称
	private String feeTip;// 面额描述
	private int feeType;// 面额类型（0：固定定额，1：按钮拍卖面额，2：充值(输入)面额）
	private int price;// 定额(分)

	/**
	 * 获取非移动支付渠道面额的商品ID
	 * 
	 * @return 商品ID
	 */
	public int getFeeID() {
		return feeID;
	}

	public void setFeeID(int feeID) {
		this.feeID = feeID;
	}

	/**
	 * 获取非移动支付渠道面额的名称.
	 * 
	 * @return 面额的名称
	 */
	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	/**
	 * 获取非移动支付渠道面额的描述.
	 * 
	 * @return 面额的描述
	 */
	public String getFeeTip() {
		return feeTip;
	}

	public void setFeeTip(String feeTip) {
		this.feeTip = feeTip;
	}

	/**
	 * 获取非移动支付渠道面额的类型.
	 * 
	 * @return 面额的类型， 返回的是一个整数类型： 0：固定定额 1：按钮拍卖面额 2：充值(输入)面额
	 */
	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	/**
	 * 获取非移动支付渠道面额支付的价格.
	 * 
	 * @return 面额支付的价格
	 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Fills the fields from obj key by key. A key that is absent or JSON null leaves its field at
	 * the current value, which is 0 or null on a fresh object. A key whose value is not numeric
	 * for an int field makes getInt throw JSONException.
	 */
	@Override
	public Fee parseJson(JSONObject obj) throws JSONException {

		if (obj == null) {
			throw new JSONException("JSONObject is null");
		}
		if (!obj.isNull("feeID")) {
			this.feeID = obj.getInt("feeID");
		}
		if (!obj.isNull("feeName")) {
			this.feeName = obj.getString("feeName");
		}
		if (!obj.isNull("feeTip")) {
			this.feeTip = obj.getString("feeTip");
		}
		if (!obj.isNull("feeType")) {
			this.feeType = obj.getInt("feeType");
		}
		if (!obj.isNull("price")) {
			this.price = obj.getInt("price");
		}
		return this;

	}

}
