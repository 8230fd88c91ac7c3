/*
 * Single-method callback that delivers one value of type T.
 */
package com.lenovo.pay.mobile.activity;

public interface ICallBack<T> {
	public void onCallBack(T obj) ;
}
