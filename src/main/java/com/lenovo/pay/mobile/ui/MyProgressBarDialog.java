/*
 * Keeps one static loading dialog with a message and a progress bar. showProgressDialog replaces
 * any existing dialog, setProgress updates its bar, and dismissLoadingDialog closes it and clears
 * the reference. All three are synchronized on the class, so their calls do not interleave.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.pay.mobile.utils.ResourceProxy;

/**
 * 进度条对话框
 */
public class MyProgressBarDialog {

	private MyProgressBarDialog() {

	}

	private static Dialog mLoadingDialog;

	public synchronized static void showProgressDialog(Context context, int tipId) {

		if (context != null) {
			// An earlier dialog is dismissed and the field is nulled in finally, even if dismiss
			// throws, so only one loading dialog is tracked.
			if (mLoadingDialog != null) {
				try {
					mLoadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLoadingDialog = null;
				}
			}
			mLoadingDialog = new Dialog(context, ResourceProxy.getStyle(context, "com_lenovo_pay_theme_dialog"));
			mLoadingDialog.setCancelable(false);

			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_processbar_dialog"));

			try {
				Window dialogWindow = mLoadingDialog.getWindow();

				dialogWindow.setBackgroundDrawableResource(ResourceProxy.getColor(context, "com_lenovo_pay_transparent_color"));
				TextView tvMsg = (TextView) dialogWindow.findViewById(ResourceProxy.getId(context, "txt_progress"));
				// tipId is a string resource id for the message.
				tvMsg.setText(tipId);
				ProgressBar pb = (ProgressBar) dialogWindow.findViewById(ResourceProxy.getId(context, "pb_progress"));

				pb.setProgress(0);
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public synchronized static void setProgress(Context context, int progress) {

		try {
			// When no dialog is shown the field is null; the exception that follows is caught and
			// printed, so the call has no effect.
			Window dialogWindow = mLoadingDialog.getWindow();

			ProgressBar pb = (ProgressBar) dialogWindow.findViewById(ResourceProxy.getId(context, "pb_progress"));
			pb.setProgress(progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭加载框
	 */
	public synchronized static void dismissLoadingDialog() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLoadingDialog = null;
		}
	}

}
