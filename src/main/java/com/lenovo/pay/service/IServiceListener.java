package com.lenovo.pay.service;

import com.lenovo.pay.service.message.response.BaseResponse;

/**
 * Listener of one cashier server request made through ServiceManager.
 */
public interface IServiceListener {

    /**
     * Runs before the request is made; the outcome comes later through onPostExeute.
     */
    public void onPreExecute();

    public void finishProgressDialog();

    /**
     * Receives the parsed response, or a NullResponse that carries the error code.
     */
    public void onPostExeute(BaseResponse response);
}
