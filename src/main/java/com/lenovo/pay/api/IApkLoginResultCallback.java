package com.lenovo.pay.api;

/**
 * 钱包登录结果：1 已登录，0 超时未登录
 */
public interface IApkLoginResultCallback {

	/**
	 * ret uses the two codes in the type comment; no other values are described.
	 */
	public void onResult(int ret);
}
