/*
 * Holds a user's account data (type, activation flag, balance, cash balance and user ID), read
 * from the body of a successful reply after the base envelope parse. InitResponse also creates
 * instances and fills them through the setters instead of parseJson.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONException;

/**
 * 用户信息响应包
 */
public class UserInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 2483680067135420447L;

	private int userType;

	private int isActive;

	private int balance;
	
	private long cashBalance = 0;//现金账户余额

	private String userID;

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
	 * 获取 用户ID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * 设置 用户ID
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * 获取 是否激活
	 */
	public int getIsActive() {
		return isActive;
	}

	/**
	 * 设置 是否激活
	 */
	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	/**
	 * 获取 用户类型
	 */
	public int getUserType() {
		return userType;
	}

	/**
	 * 设置 用户类型
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * 获取 用户余额
	 */
	public int getBalance() {
		return balance;
	}

	/**
	 * 设置 用户余额
	 */
	public void setBalance(int balance) {
		this.balance = balance;
	}

	/**
	 * Absent or null keys leave fields at their defaults; for example, a body of {"userID":"u1"}
	 * leaves both balances at 0. A success reply with no body throws JSONException.
	 */
	public void parseJson(String response) throws JSONException {
		super.parseJson(response);
		if (this.errorCode != RETCODE_SUCCESS) {
			return;
		}
		if (mBodyJsonObject == null) {
			throw new JSONException("body is null");
		}
		// 用户类型
		if (!mBodyJsonObject.isNull("userType")) {
			userType = mBodyJsonObject.getInt("userType");
		}
		// 是否激活
		if (!mBodyJsonObject.isNull("isActive")) {
			isActive = mBodyJsonObject.getInt("isActive");
		}
		// 用户余额
		if (!mBodyJsonObject.isNull("balance")) {
			balance = mBodyJsonObject.getInt("balance");
		}
		//用户现金账户
		if(!mBodyJsonObject.isNull("cashBalance")){
			cashBalance = mBodyJsonObject.getLong("cashBalance");
		}
		// userid
		if (!mBodyJsonObject.isNull("userID")) {
			userID = mBodyJsonObject.getString("userID");
		}
	}

	/**
	 * Keeps the buffer in mBuffer across calls and appends type, activation and balance on each
	 * call. The user ID and cash balance are not included.
	 */
	public String toString() {
		super.toString();
		if (mBuffer == null) {
			mBuffer = new StringBuffer();
		}
		mBuffer.append(" UserType:" + userType)
				.append(" AccountStatus:" + isActive)
				.append(" Balance:" + balance);
		return mBuffer.toString();
	}

}
