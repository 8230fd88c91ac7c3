package com.lenovo.pay.api;

/**
 * Told the result of the cashier login and init; resultCode 0 means success.
 */
public interface IAccountCallback {

    /**
     * userName and st come with the result; PayProxy.init only logs resultCode.
     */
    public void onCallBackForApp(int resultCode, String userName, String st);
}
