/*
 * Holds a payment or recharge reply; once the base envelope parse succeeds, it reads the balance,
 * the transaction ID and the cash account balance from the body.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONException;

/**
 *充值的返回类
 */
public class PayResponse extends BaseResponse {

	private static final long serialVersionUID = 4032828578429058667L;

	private String payTransID;
	private int balance;
	/**
	 * Readable directly as well as through its getter; stays 0 when the reply omits cashBalance.
	 */
	public long cashBalance = 0; //现金账户余额

	/**
	 * @return the cashBalance
	 */
	public long getCashBalance() {
		return cashBalance;
	}

	/**
	 * @param cashBalance the cashBalance to set
	 */
	public void setCashBalance(long cashBalance) {
		this.cashBalance = cashBalance;
	}

	/**
	 * @return the payTransID
	 */
	public String getPayTransID() {
		return payTransID;
	}

	/**
	 * @param payTransID
	 *            the payTransID to set
	 */
	public void setPayTransID(String payTransID) {
		this.payTransID = payTransID;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	/**
	 * On a non-zero resultCode nothing is read and payTransID stays null; a success reply with no
	 * body throws JSONException.
	 */
	@Override
	public void parseJson(String response) throws JSONException {
		super.parseJson(response);
		if (this.errorCode != RETCODE_SUCCESS) {
			return;
		}

		if (mBodyJsonObject == null) {
			throw new JSONException("body is null");
		}
		// 余额
		if (!mBodyJsonObject.isNull("balance")) {
			balance = mBodyJsonObject.getInt("balance");
		}
		// 支付交易号
		if (!mBodyJsonObject.isNull("transID")) {
			payTransID = mBodyJsonObject.getString("transID");
		}
		if (!mBodyJsonObject.isNull("cashBalance")) {
			cashBalance  =  mBodyJsonObject.getLong("cashBalance");
		}
	}

}
