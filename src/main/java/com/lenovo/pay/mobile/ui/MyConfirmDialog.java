/*
 * Builds a two-button confirm dialog from resources looked up by name through ResourceProxy, with
 * chainable setters for its title, message and buttons. Each button listener is a MyClickListener
 * that is given the underlying Dialog, so a click dismisses the dialog before the caller's
 * onDlgClick runs. Callers configure the dialog through the setters and then call show.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.utils.ResourceProxy;

/**
 * 自定义确认对话框
 */
public class MyConfirmDialog {

	/**
	 * Created once in initUi and handed to every listener installed by the event setters.
	 */
	private Dialog dialog;

	/**
	 * Public, so callers can reach the cancel button directly; initUi gives it a listener that
	 * only dismisses.
	 */
	public Button cancelBtn;

	private Button sureBtn;

	private TextView titleTv;

	private TextView messageTV;

	public MyConfirmDialog(Activity payActivity) {
		initUi(payActivity);
	}

	public MyConfirmDialog(Context payActivity) {
		// The context must be an Activity, because it is cast before initUi runs.
		initUi((Activity) payActivity);
	}

	private void initUi(Activity payActivity) {
		LayoutInflater inflater = LayoutInflater.from(payActivity);
		View layout = inflater.inflate(ResourceProxy.getLayout(payActivity,
				"com_lenovo_pay_confirm_dlg"), null);
		dialog = new Dialog(payActivity, ResourceProxy.getStyle(payActivity,
				"com_lenovo_pay_theme_dialog"));
		dialog.setContentView(layout);
		// A transparent window background means only the inflated layout's own background shows.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// The views are found by id names resolved through ResourceProxy, so the layout must
		// define title_label, txt_message, btn_confirm and btn_cancel.
		titleTv = (TextView) dialog.findViewById(ResourceProxy.getId(
				payActivity, "title_label"));
		messageTV = (TextView) dialog.findViewById(ResourceProxy.getId(
				payActivity, "txt_message"));
		// The confirm button gets no listener here, so it does nothing until a setOnSureEvent
		// overload is called.
		sureBtn = (Button) dialog.findViewById(ResourceProxy.getId(payActivity,
				"btn_confirm"));
		cancelBtn = (Button) dialog.findViewById(ResourceProxy.getId(
				payActivity, "btn_cancel"));

		cancelBtn.setOnClickListener(new MyClickListener(dialog) {
			@Override
			public void onDlgClick(View v) {
			}
		});
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public MyConfirmDialog setTitle(String title) {
		titleTv.setText(title);
		return this;
	}

	/**
	 * 设置消息
	 * 
	 * @param message
	 */
	public MyConfirmDialog setMessage(String message) {
		messageTV.setText(message);
		return this;
	}

	public MyConfirmDialog setHtmlMessage(String message) {
		// Html.fromHtml parses the string, so tags such as <b> render as styling instead of
		// literal text.
		messageTV.setText(Html.fromHtml(message));
		return this;
	}

	/**
	 * @param messageRes
	 * @return
	 */
	public MyConfirmDialog setMessage(int messageRes) {
		// messageRes is a string resource id, not a number to display.
		messageTV.setText(messageRes);
		return this;
	}

	/**
	 * 设置确认事件(默认确认)
	 * 
	 * @param listener
	 * @return
	 */
	public MyConfirmDialog setOnSureEvent(MyClickListener listener) {
		// Attaching the dialog here lets the listener's onClick dismiss it before calling
		// onDlgClick.
		listener.setDialog(dialog);
		sureBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置确认事件
	 * 
	 * @param listener
	 * @return
	 */
	public MyConfirmDialog setOnSureEvent(int sureRes, MyClickListener listener) {
		listener.setDialog(dialog);
		// sureRes is a string resource id for the button label.
		sureBtn.setText(sureRes);
		sureBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置确认事件
	 * 
	 * @param listener
	 * @return
	 */
	public MyConfirmDialog setOnSureEvent(String sureRes,
			MyClickListener listener) {
		listener.setDialog(dialog);
		sureBtn.setText(sureRes);
		sureBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置取消事件
	 * 
	 * @param listener
	 * @return
	 */
	public MyConfirmDialog setOnCancelEvent(MyClickListener listener) {
		listener.setDialog(dialog);
		cancelBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * @param cancelRes
	 * @param listener
	 * @return
	 */
	public MyConfirmDialog setOnCancelEvent(int cancelRes,
			MyClickListener listener) {
		listener.setDialog(dialog);
		cancelBtn.setText(cancelRes);
		cancelBtn.setOnClickListener(listener);
		return this;
	}

	public MyConfirmDialog setOnCancelEvent(String cancelRes,
			MyClickListener listener) {
		listener.setDialog(dialog);
		cancelBtn.setText(cancelRes);
		cancelBtn.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * Returns void, so it cannot sit inside a setter chain.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener keyListener){
		dialog.setOnKeyListener(keyListener);
	}

	/**
	 * 设置是否可以取消
	 * 
	 * @param isCancelable
	 */
	public MyConfirmDialog setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
		return this;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * 设置点击外部是否取消
	 * 
	 * @param isCancel
	 * @return
	 */
	public MyConfirmDialog setCanceledOnTouchOutside(boolean isCancel) {
		dialog.setCanceledOnTouchOutside(isCancel);
		return this;
	}
}
