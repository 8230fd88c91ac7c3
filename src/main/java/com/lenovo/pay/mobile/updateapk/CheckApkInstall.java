/*
 * Checks whether a wallet app is installed and usable, offers a download and install when it is
 * not, and reports the outcome to an IApkCheckResultCallback as 1 for success or 0 for failure or
 * timeout. checkApkCanPay gets update info from the server or from the copy cached in
 * ServiceManager, and checkApkAbility then picks a branch by install state and signature. The
 * download dialog leads to UpgradeApk and then startInstall, which races a 20-second timer against
 * a package broadcast receiver. Every result goes through sendMessage to a handler on the main
 * looper, and one shared instance holds this state across calls.
 */
package com.lenovo.pay.mobile.updateapk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.pay.api.IApkCheckResultCallback;
import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.ui.MyMessageDialog;
import com.lenovo.pay.mobile.ui.MyProgressDialog;
import com.lenovo.pay.mobile.utils.Constants;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.ProgressServiceListener;
import com.lenovo.pay.service.ServiceManager;
import com.lenovo.pay.service.message.request.ApkUpdateInfoRequest;
import com.lenovo.pay.service.message.response.ApkUpdateInfoResponse;
import com.lenovo.pay.service.message.response.BaseResponse;

import java.io.File;

/*
 * @brief  检查联想钱包安装
 */
public class CheckApkInstall {

	private static final String TAG = "CheckApkInstall";
	/**
	 * Handler message codes: SUCCESS makes the callback get 1, WAITOUT makes it get 0.
	 */
	public static final int LENOVOAPK_INSTALL_SUCCESS = 5000;
	public static final int LENOVOAPK_INSTALL_WAITOUT = 5001;
	/**
	 * Install wait limit in milliseconds: 20000 ms is 20 seconds.
	 */
	private static final long timelimit = 20000;

	private Handler mHandler;
	/**
	 * Set by the timer's onFinish; the receiver reads it so it does not cancel a timer that has
	 * already run out.
	 */
	private boolean isTimeout = false;
	private IntentFilter mIntentFilter;
	/**
	 * Set to 0 or 1 by checkApkAbility; startInstall builds the APK file path from it.
	 */
	private int installApkType = 0;
	private CountDownTimer cdTimer;
	private Context mContext;
	private static CheckApkInstall checkInstall = null;
	private long baseVersionCode;
	private long UpdateVersionCode;
	private String updateDownloadUrl;
	private boolean bForcedUpdate = false;
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LENOVOAPK_INSTALL_SUCCESS:
				if (mCallBack != null)
					mCallBack.onResult(1);
				break;

			case LENOVOAPK_INSTALL_WAITOUT:
				if (mCallBack != null)
					mCallBack.onResult(0);
				break;

			}

		}

	}

	private CheckApkInstall(Context context) {
		mContext = context;
		if (mHandler == null) {
			// Bound to the main looper, so callback results run on the main thread whether they
			// come from the timer, the receiver or a network response.
			mHandler = new MyHandler(context.getMainLooper());
		}
	}

	public static CheckApkInstall getInstance(Context context) {
		if (checkInstall == null) {
			checkInstall = new CheckApkInstall(context);
		}
		// The shared instance always takes the latest context, so later dialogs, receivers and
		// file paths use the current caller's context.
		checkInstall.mContext = context;

		return checkInstall;
	}

	private void startInstall() {

		MyProgressDialog.showProgressDialog(mContext,
				ResourceProxy.getString(mContext, "com_lenovo_pay_intallupdate_wait_text"));

		// Reset before each install, so a timeout from an earlier attempt is not seen by the
		// receiver.
		isTimeout = false;
		// 启动定时器
		cdTimer = new CountDownTimer(timelimit, timelimit) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			// Runs once after 20 seconds because the tick interval equals the limit; it closes the
			// progress dialog, stops listening and reports 0.
			@Override
			public void onFinish() {

				// 关闭等待进度框
				MyProgressDialog.dismissLoadingDialog();
				unregisterReceiver();
				isTimeout = true;
				sendMessage(LENOVOAPK_INSTALL_WAITOUT);
				LogUtil.e(TAG, "timeout");
			}
		};
		cdTimer.start();

		if (mInstallReceiver == null) {
			mInstallReceiver = new InstallReceiver();
		}
		// Registered before the installer starts, so the package broadcast from this install can
		// be caught.
		registerReceiver();
		// 启动程序安装
		String apkPath = "";
		// Type 0 puts the update version code in front of a fixed file name in the files
		// directory; for example, code 12 gives a name starting with 12.
		if (installApkType == 0) {

			// 联想钱包路径
			apkPath = mContext.getFilesDir() + File.separator
					+ UpdateVersionCode + "lenovoid.apk";

		} else if (installApkType == 1) {

			// z5UI宜搜路径
			apkPath = mContext.getFilesDir() + File.separator
					+ Constants.ZUK_APK_VERSIONCODE + "zukid.apk";

		} else if (installApkType == 2) {

			// moto其他支付路径

		}

		ToolUtils.startInstall(mContext, apkPath);

	}

	private IApkCheckResultCallback mCallBack;

	public void checkApkCanPay(IApkCheckResultCallback callback) {

		mCallBack = callback;

		// 先看ApkUpdateinfo是否获取过
		if (null == ServiceManager.getApkUpdateResponse()) {

			ApkUpdateInfoRequest request = new ApkUpdateInfoRequest();

			int payingTip = ResourceProxy.getString(mContext,"com_lenovo_pay_get_login_info_text");

			// mContext must be an Activity here, because it is cast for both the request and the
			// progress listener.
			ServiceManager.getInstance().getApkUpdateInfo((Activity) mContext,
					request,
					new ProgressServiceListener((Activity) mContext, payingTip) {

						@Override
						public void onPostExeute(BaseResponse response) {

							try {
								finishProgressDialog();

								// Error code 0 means success. The response is cached in
								// ServiceManager so later calls skip the request, and its version
								// codes, URL and forced flag are copied into fields before the
								// check.
								if (response.getErrorCode() == 0) {

									ApkUpdateInfoResponse resp = (ApkUpdateInfoResponse) response;

									ServiceManager
											.setApkUpdateResponse(resp);

									baseVersionCode = resp
											.getBaseVersionCode();
									UpdateVersionCode = resp
											.getUpdateVersionCode();
									updateDownloadUrl = resp.getDownLoadUrl();

									bForcedUpdate = resp.isForcedUpdate();

									checkApkAbility();
								} else {
									// An empty server message is replaced with a network-failure
									// string, so the dialog always has text. Failure is reported
									// as 0 at once.
									if (TextUtils.isEmpty(response.getErrorMsg())) {
										response.setErrorMsg(mContext
												.getResources().getString(ResourceProxy.getString(mContext,"com_lenovo_pay_error_network_failed_text")));
									}

									sendMessage(LENOVOAPK_INSTALL_WAITOUT);
									new MyMessageDialog(mContext)
											.setMessage(response.getErrorMsg())
											.setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setOnSureEvent(
													new MyClickListener() {
														@Override
														public void onDlgClick(
																View v) {
														}
													}).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
		} else {

			// Cached path: the same four fields are read from the stored response, and no request
			// is made.
			baseVersionCode = ServiceManager.getApkUpdateResponse()
					.getBaseVersionCode();
			UpdateVersionCode = ServiceManager.getApkUpdateResponse()
					.getUpdateVersionCode();
			updateDownloadUrl = ServiceManager.getApkUpdateResponse()
					.getDownLoadUrl();

			bForcedUpdate = ServiceManager.getApkUpdateResponse()
					.isForcedUpdate();
			checkApkAbility();
		}

	}

	private void checkApkAbility() {

		// Not installed leads to the download tip. The first signature check sets type 0 and asks
		// for a download only if isApkUpdate says so. The second sets type 1 and asks only if the
		// app cannot pay. Any other installed app counts as success.
		if (ToolUtils.isApkInstall(mContext)) {

			// 首先区分是联想还是第三方
			if (ToolUtils.isSignatureOK(mContext)) {

				installApkType = 0;

				if (ToolUtils.isApkUpdate(mContext, baseVersionCode,
						UpdateVersionCode, bForcedUpdate)) {
					showDownLoadTip();
				} else {
					LogUtil.e(TAG, "LENOVOAPK_INSTALL_SUCCESS");
					sendMessage(LENOVOAPK_INSTALL_SUCCESS);
				}

			} else {

				// 第三方区分是z5 UI宜搜还是moto联想
				if (ToolUtils.isZukSignatureOK(mContext)) {

					installApkType = 1;

					if (ToolUtils.isZukApkCanPay(mContext)) {
						LogUtil.e(TAG, "zuk LENOVOAPK_INSTALL_SUCCESS");
						sendMessage(LENOVOAPK_INSTALL_SUCCESS);
					} else {
						showDownLoadTip();
					}

				} else {

					// moto联想，不用更新，由moto自己支付
					LogUtil.e(TAG, "moto LENOVOAPK_INSTALL_SUCCESS");
					sendMessage(LENOVOAPK_INSTALL_SUCCESS);
				}

			}

		} else {

			// 安装联想钱包
			showDownLoadTip();
		}

	}

	private void showDownLoadTip() {

		LogUtil.e(TAG, "showDownLoadTip");

		// Defaults to the general update tip; the second signature branch swaps in its own text.
		String message = mContext.getResources().getString(ResourceProxy.getString(mContext,"com_lenovo_pay_update_tip_text"));

		if (ToolUtils.isSignatureOK(mContext)) {

			message = mContext.getResources().getString(ResourceProxy.getString(mContext,"com_lenovo_pay_update_tip_text"));

		} else if (ToolUtils.isZukSignatureOK(mContext)) {

			message = mContext.getResources().getString(ResourceProxy.getString(mContext,"com_lenovo_pay_zuk_update_tip_text"));
		}

		// The dialog cannot be cancelled or dismissed by touching outside, so its button is the
		// only way forward. The click dismisses it and starts the download, then installs on
		// result 0 or reports 0 otherwise.
		new MyMessageDialog(mContext)
				.setTitle(mContext.getResources().getString(ResourceProxy.getString(mContext,"com_lenovo_pay_update_title_text")))
				.setMessage(message)
				.setBtnText(mContext.getResources().getString(ResourceProxy.getString(mContext,"com_lenovo_pay_update_btn_text")))
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setOnSureEvent(new MyClickListener() {
					@Override
					public void onDlgClick(View v) {

						// 开启更新升级
						new UpgradeApk(mContext, installApkType,
								updateDownloadUrl, UpdateVersionCode)
								.startDownload(new ICallBack<Integer>() {

									@Override
									public void onCallBack(Integer result) {

										if (result == 0) {
											startInstall();
										} else {
											sendMessage(LENOVOAPK_INSTALL_WAITOUT);
										}
									}
								}, false);
					}
				}).show();
	}

	private InstallReceiver mInstallReceiver;

	public void registerReceiver() {
		mIntentFilter = new IntentFilter();
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// any of the three actions.
		mIntentFilter.addDataScheme("package");
		mIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		mIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		mIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");

		mContext.registerReceiver(mInstallReceiver, mIntentFilter);
	}

	public void unregisterReceiver() {
		try {
			if (mInstallReceiver != null) {
				// Unregistering a receiver that is not registered throws, and the exception is
				// caught here. The field is nulled so that startInstall builds a new receiver next
				// time.
				mContext.unregisterReceiver(mInstallReceiver);
				mInstallReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The progress dialog closes on any added or replaced package, but only the one
			// package compared below ends the wait.
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
					|| intent.getAction().equals(
							"android.intent.action.PACKAGE_REPLACED")) {

				MyProgressDialog.dismissLoadingDialog();
				String packageName = intent.getDataString();
				LogUtil.e(TAG, packageName);
				if (packageName.compareToIgnoreCase("package:com.lenovo.lsf") == 0) {

					// 写状态，检测到APK安装情况
					unregisterReceiver();
					// Cancelling the timer stops its onFinish from also reporting a timeout after
					// this success.
					if (!isTimeout) {
						// 没有超时，关闭定时器
						cdTimer.cancel();
					}
					LogUtil.e(TAG, "BroadcastReceiver LENOVOAPK_INSTALL_SUCCESS");
					sendMessage(LENOVOAPK_INSTALL_SUCCESS);

				}
			}

		}

	}

	private void sendMessage(int what) {

		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

}
