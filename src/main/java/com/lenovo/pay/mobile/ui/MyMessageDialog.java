/*
 * Builds a single-button message dialog from resources looked up by name through ResourceProxy,
 * with chainable setters for title, message, button text and a left icon. The button starts with a
 * listener that only dismisses; setOnSureEvent swaps in the caller's MyClickListener after giving
 * it the dialog, so a click still dismisses first. Callers end a chain with show.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.utils.ResourceProxy;

/**
 * 提示消息对话框
 */
public class MyMessageDialog {

	private Dialog dialog;

	private Button sureBtn;

	private TextView titleTv;

	private TextView messageTV;

	public MyMessageDialog(Context payActivity) {
		// The layout, the style and the ids title_label, txt_message and btn_close are all
		// resolved by name, so the inflated layout must define those ids.
		LayoutInflater inflater = LayoutInflater.from(payActivity);
		View layout = inflater.inflate(ResourceProxy.getLayout(payActivity,
				"com_lenovo_pay_message_update_dlg"), null);
		dialog = new Dialog(payActivity, ResourceProxy.getStyle(payActivity,
				"com_lenovo_pay_theme_dialog"));
		dialog.setContentView(layout);
		// A transparent window background means only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		titleTv = (TextView) dialog.findViewById(ResourceProxy.getId(
				payActivity, "title_label"));
		messageTV = (TextView) dialog.findViewById(ResourceProxy.getId(
				payActivity, "txt_message"));
		sureBtn = (Button) dialog.findViewById(ResourceProxy.getId(payActivity,
				"btn_close"));

		sureBtn.setOnClickListener(new MyClickListener(dialog) {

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
	public MyMessageDialog setTitle(String title) {
		titleTv.setText(title);
		return this;
	}

	/**
	 * 设置消息
	 * 
	 * @param message
	 */
	public MyMessageDialog setMessage(String message) {
		messageTV.setText(message);
		return this;
	}

	public MyMessageDialog setBtnText(String btn) {
		sureBtn.setText(btn);
		return this;
	}

	/**
	 * @param messageRes
	 * @return
	 */
	public MyMessageDialog setMessage(int messageRes) {
		// messageRes is a string resource id.
		messageTV.setText(messageRes);
		return this;
	}

	/**
	 * 设置确认事件(默认确认)
	 * 
	 * @param listener
	 * @return
	 */
	public MyMessageDialog setOnSureEvent(MyClickListener listener) {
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
	public MyMessageDialog setOnSureEvent(String sureRes,
			MyClickListener listener) {
		listener.setDialog(dialog);
		sureBtn.setText(sureRes);
		sureBtn.setOnClickListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * 设置是否可以取消
	 * 
	 * @param isCancelable
	 */
	public MyMessageDialog setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
		return this;
	}

	/**
	 * 设置点击外部是否取消
	 * 
	 * @param isCancelable
	 */
	public MyMessageDialog setCanceledOnTouchOutside(boolean isCancelable) {
		dialog.setCanceledOnTouchOutside(isCancelable);
		return this;
	}
	
	public MyMessageDialog setIcon(Drawable left){
		
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum width and height first; without bounds it would have zero size.
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		// Only the left slot is filled; passing null clears the top, right and bottom drawables.
		messageTV.setCompoundDrawables(left, null, null, null);
		return this;
		
	}
}
