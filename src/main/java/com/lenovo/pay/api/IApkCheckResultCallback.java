package com.lenovo.pay.api;

/**
 * 钱包可用性检测结果：1 可以支付，0 等待安装超时
 */
public interface IApkCheckResultCallback {

	/**
	 * ret uses the two codes in the type comment; no other values are described.
	 */
	public void onResult(int ret);
}
