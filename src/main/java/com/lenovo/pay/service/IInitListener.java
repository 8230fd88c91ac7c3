package com.lenovo.pay.service;

/**
 * Told when the cashier init request has ended; retcode 0 means success.
 */
public interface IInitListener {

    /**
     * Called when init ends, whether it succeeded or failed.
     */
    public void onAfterInit(int retcode, String username, String userDesc);
}
