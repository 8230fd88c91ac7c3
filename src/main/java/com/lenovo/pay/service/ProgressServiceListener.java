/*
 * Base service listener that shows a progress dialog as soon as it is constructed and dismisses it
 * in finishProgressDialog; subclasses supply onPostExeute.
 */
package com.lenovo.pay.service;

import android.app.Activity;

import com.lenovo.pay.mobile.ui.MyProgressDialog;

public abstract class ProgressServiceListener implements IServiceListener {

    public ProgressServiceListener(Activity act, int txtId) {
        MyProgressDialog.showProgressDialog(act, txtId);
    }

    public void onPreExecute() {

    }

    public void finishProgressDialog() {
        MyProgressDialog.dismissLoadingDialog();
    }

}
