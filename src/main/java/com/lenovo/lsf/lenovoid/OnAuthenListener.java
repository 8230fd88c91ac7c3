package com.lenovo.lsf.lenovoid;

/**
 * Told once when a login or st request that runs elsewhere ends: success and the st, or the
 * failure's data.
 */
public interface OnAuthenListener {
    void onFinished(boolean success, String data);
}
