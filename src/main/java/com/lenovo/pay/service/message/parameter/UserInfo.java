/*
 * Keeps the current user's name, balance, voucher balance and two string identifiers in one
 * process-wide object created when the class loads. Callers reach it through getInstance and fill
 * it with the setters or by writing the public fields directly.
 */
package com.lenovo.pay.service.message.parameter;

public class UserInfo {
	public String userName;
	public int balance;
	public String mSt;
	public String mIAppUserID;
	private static UserInfo instance = new UserInfo();
	public int cashBalance = 0;// 0表示不显示代金券,不为零就显示代金券

	/*
	 * 得到剩余代金券
	 */

	public long getCashBalance() {
		return cashBalance;
	}

	/*
	 * 初始化剩余的代金券代金券
	 */

	public void setCashBalance(int cashBalance) {
		this.cashBalance = cashBalance;
	}

	/**
	 * Returns the same object on every call, so all callers share and overwrite one set of values.
	 */
	public static synchronized UserInfo getInstance() {
		return instance;
	}

	/**
	 * @return iAppUserID
	 */

	public String getmIAppUserID() {
		return mIAppUserID;
	}

	/**
	 * @param 设置应用标识
	 */
	public void setmIAppUserID(String iAppUserID) {
		this.mIAppUserID = iAppUserID;
	}

	public void setSt(String st) {
		this.mSt = st;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
}
