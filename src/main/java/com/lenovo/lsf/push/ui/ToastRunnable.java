/*
 * Shows a long toast on the application context confirming that a task was queued. A zeroTraffic
 * of 1 picks the zero-traffic queue message, and any other value picks the plain one.
 */
package com.lenovo.lsf.push.ui;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	ToastRunnable(DownloadHandler handler, int zeroTraffic) {
		this.handler = handler;
		this.zeroTraffic = zeroTraffic;
	}

	@Override
	public final void run() {
		if (this.zeroTraffic == 1) {
			Toast.makeText(this.handler.context.getApplicationContext(), "任务已加入零流量下载队列.", Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this.handler.context.getApplicationContext(), "任务已加入下载队列.", Toast.LENGTH_LONG).show();
	}
	final DownloadHandler handler;
	final int zeroTraffic;
}
