/*
 * Base click handler for dialog buttons that dismisses the attached dialog, then runs the
 * subclass's onDlgClick with the clicked view.
 */
package com.lenovo.pay.mobile.listener;

import android.app.Dialog;
import android.view.View;

/**
 * 自定义对话框按钮点击监听器
 */
public abstract class MyClickListener implements View.OnClickListener{
	
	private Dialog dialog;

	public MyClickListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public MyClickListener() {
	}
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 按钮点击回调接口
	 * @param v
	 */
	public abstract void onDlgClick(View v);

	@Override
	public void onClick(View v) {
		// A dialog must come from the constructor or setDialog before the first click.
		dialog.dismiss();
		onDlgClick(v);
	}

}
