package com.lenovo.pay.service.message.parameter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道的实体类
 * 
 */
public class Channel implements Serializable, IParseJSON<Channel> {

	private static final long serialVersionUID = -7657037072264915294L;

	public static final int PAY_CHANNEL_V = 0;// V付费
	public static final int PAY_CHANNEL_ALIPAY_WEB = 1;// 支付宝网页
	public static final int PAY_CHANNEL_TENPAY_WEB = 2;// 财付通网页
	public static final int PAY_CHANNEL_YILIAN_WEB = 4;// 易联支付网页
	public static final int PAY_CHANNEL_SHENZHOUFU_WEB = 5;// 神州付网页
	public static final int PAY_CHANNEL_DIANKA_WEB = 6;// 点卡WEB
	public static final int PAY_CHANNEL_YILIAN = 7;// 易联
	public static final int PAY_CHANNEL_ALIPAY = 8;// 支付宝
	public static final int PAY_CHANNEL_TENPAY = 9;// 财付通
	public static final int PAY_CHANNEL_SHENZHOUFU = 10;// 神州付
	public static final int PAY_CHANNEL_DIANKA = 11;// 点卡

	/**
	 * Value 3 has no constant here; the PAY_CHANNEL_* constants above list every code this class
	 * names.
	 */
	private int type;// 0：V付费 1：支付宝网页 2：财付通网页 4：易联支付网页 5：神州付网页 6：点卡WEB-------
					 // 7：易联 8：支付宝 9：财付通 10：神州付 11：点卡
	private String name;// 渠道名称
	/**
	 * Percentage of the full price: 80 means 80 percent is charged, e.g. 1000 fen becomes 800 fen;
	 * 100 means no discount.
	 */
	private int discount = 100;// 折扣，假设为80的时候就是8.0折
	private int minFee = 0;// 最小金额，默认0
	/**
	 * Inverted relative to the name: 1 hides the channel, 0 shows it.
	 */
	private int visible = 0;// 是否隐藏，当为1时隐藏,当为0时显示
	private String description;// 支付方式描述
	private int feeRate;// RMB费率

	/**
	 * 返回支付的渠道类型.
	 * 
	 * @return 0: V付费；1：支付宝网页；2：财付通网页；4：易联支付网页；5：神州付网页;6：点卡网页;7：易联;8:支付宝;9：财付通;10：神州付;11：点卡
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置支付到渠道的类型
	 * 
	 * @param type
	 *            0：V付费 1：支付宝网页 2：财付通网页 4：易联支付网页 5：神州付网页 6：点卡WEB-------7：易联
	 *            8：支付宝 9：财付通 10：神州付 11：点卡
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 返回支付渠道的名称.
	 * 
	 * @return 支付渠道的名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置支付渠道的名称.
	 * 
	 * @param name
	 *            支付渠道名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回支付的折扣.
	 * 
	 * @return 支付的折扣，如：80表示8折，100表示不打折
	 */
	public int getDiscount() {
		return discount;
	}

	/**
	 * 设置支付的折扣.
	 * 
	 * @param discount
	 *            支付到折扣
	 */
	public void setDiscount(int discount) {
		this.discount = discount;
	}

	/**
	 * 返回支付的最小金额.
	 * 
	 * @return 支付的最小金额
	 */
	public int getMinfee() {
		return minFee;
	}

	/**
	 * 设置支付的最小金额.
	 * 
	 * @param minfee
	 *            支付的最小金额
	 */
	public void setMinfee(int minfee) {
		this.minFee = minfee;
	}

	/**
	 * 获取是否显示.
	 * 
	 * @return 该渠道是否可显示（1不显示，0显示）
	 */
	public int getVisible() {
		return visible;
	}

	/**
	 * 设置该渠道是否隐藏.
	 * 
	 * @param visible
	 *            是否要隐藏渠道
	 */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * 返回渠道的描述.
	 * 
	 * @return 渠道的描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置渠道的描述.
	 * 
	 * @param description
	 *            渠道的描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 渠道的费率，这里返回的是RMB费率：如RMB费率为5%，则返回为5.
	 * 
	 * @return 渠道的费率
	 */
	public int getFeeRate() {
		return feeRate;
	}

	/**
	 * 渠道的费率，这里设置的是RMB费率：如RMB费率为5%，则参数为5.
	 * 
	 * @param feeRate
	 *            渠道的费率
	 */
	public void setFeeRate(int feeRate) {
		this.feeRate = feeRate;
	}

	@Override
	public Channel parseJson(JSONObject obj) throws JSONException {

		// Null input is rejected with a JSONException, so callers handle a single checked
		// exception type for both bad and absent data.
		if (obj == null) {
			throw new JSONException("JSONObject is null");
		}
		// Keys that are absent or JSON null leave the current field value alone, so defaults such
		// as discount 100 and minFee 0 survive a partial payload.
		if (!obj.isNull("type")) {
			// getInt also accepts numeric strings and truncates decimals, so "80" or 80.5 both
			// become 80; a non-numeric value throws.
			this.type = obj.getInt("type");
		}
		if (!obj.isNull("name")) {
			this.name = obj.getString("name");
		}
		if (!obj.isNull("description")) {
			this.description = obj.getString("description");
		}
		if (!obj.isNull("minFee")) {
			this.minFee = obj.getInt("minFee");
		}
		if (!obj.isNull("feeRate")) {
			this.feeRate = obj.getInt("feeRate");
		}
		if (!obj.isNull("discount")) {
			this.discount = obj.getInt("discount");
		}
		if (!obj.isNull("visible")) {
			this.visible = obj.getInt("visible");
		}
		// Returns this same instance, filled in place, rather than a new Channel.
		return this;

	}

	@Override
	public String toString() {
		// Description is left out of this string.
		return "Type:" + type + " Name:" + name + " Discount:" + discount
				+ " MinFee:" + minFee + " FeeRate:" + feeRate + " Visible:" + visible;
	}

}
