/*
 * Sends a payment request or an encryption-key request through the ServiceManager singleton and
 * turns each reply into UI steps on the PayActivity. Both methods first log a request event for
 * the pay interface, then pass a ProgressServiceListener whose onPostExeute closes the progress
 * dialog and branches on the response error code. Codes 0 and 106 store the new balances in the
 * shared UserInfo and hand the response to the caller's callback. Other codes show a blocking
 * MyMessageDialog, fetch a new st and refresh the balance, or re-run initialization, and end in
 * payAct.payFail, paySucc, refreshBalance or refreshUI.
 */
package com.lenovo.pay.service.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pay.api.IAccountCallback;
import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.activity.PayActivity;
import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.ui.MyMessageDialog;
import com.lenovo.pay.mobile.ui.MyProgressDialog;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.ProgressServiceListener;
import com.lenovo.pay.service.ServiceManager;
import com.lenovo.pay.service.StartTask;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.EncryptRequest;
import com.lenovo.pay.service.message.request.PayRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.EncryptResponse;
import com.lenovo.pay.service.message.response.PayResponse;
import com.lenovo.pay.statistics.AnalyticsTrackerAction;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

/**
 * Has no fields, so one instance can serve any number of calls; all state goes through the
 * activity, UserInfo and the callbacks.
 */
public class Pay {

	/**
	 * Starts one pay request; afterCharging only picks which progress text is shown. pCallBack
	 * runs only for codes 0 and 106, so other outcomes reach the caller through payAct methods or
	 * a dialog instead.
	 */
	public void pay(final PayActivity payAct, final Activity activity,
			PayRequest request, final boolean afterCharging, final ICallBack<PayResponse> pCallBack) {
		// Holds a string resource id, not the text: ResourceProxy.getString returns an int that is
		// later passed to getResources().getString.
		int payingTip = 0;

		if (afterCharging) {
			payingTip = ResourceProxy.getString(activity,
					"com_lenovo_pay_paying_aftercharging_text");
		} else {
			payingTip = ResourceProxy.getString(activity,
					"com_lenovo_pay_paying_text");
		}
		// Logged before the call, so every attempt is counted whatever the reply turns out to be.
		AnalyticsTrackerEx.dataStatistics_InterfaceApi(
				AnalyticsTrackerAction.URI_PAY_API,
				AnalyticsTrackerAction.API_REQ, null);
		ServiceManager.getInstance().pay(activity, request,
				new ProgressServiceListener(activity, payingTip) {
					@Override
					public void onPostExeute(BaseResponse response) {
						try {
							// Closed before any branch runs, so no outcome leaves it open,
							// including the branches that then open a progress dialog of their
							// own.
							finishProgressDialog();

							// Codes 0 and 106 take the same path; the cast assumes the service
							// returns a PayResponse for them, and a failed cast falls to the catch
							// below without calling pCallBack.
							if ((0 == response
									.getErrorCode())
									|| (106 == response
											.getErrorCode())) {
								PayResponse resp = (PayResponse) response;

								UserInfo.getInstance().setBalance(resp.getBalance());
								// The cast to int truncates any fractional part toward zero, e.g.
								// 12.9 would be stored as 12.
								UserInfo.getInstance().setCashBalance((int)resp.getCashBalance());

								// The caller sees the response only after UserInfo already holds
								// the new balances.
								pCallBack.onCallBack(resp);
							}						
							
							
							// 需要重新登录，重新获取st后刷新余额
							else if (2 == response
									.getErrorCode()) {
								
								// While the account is still online a fresh st is fetched without
								// asking the user; otherwise a dialog sends the user through quick
								// login first.
								if(LenovoIDApi.getStatus(activity) == LOGIN_STATUS.ONLINE)
								{
									String st = LenovoIDApi.getStData(activity, "cashier.lenovomm.com", false);
									// Stored even when empty, so UserInfo does not keep the old
									// token; an empty st ends the payment through payFail.
									UserInfo.getInstance().setSt(st);
									if (TextUtils.isEmpty(st)) {
										payAct.payFail();
									} else {
										// After a new st only the balance is refreshed and a toast
										// asks the user to retry; the pay request is not sent
										// again here.
										MyProgressDialog.showProgressDialog(activity, ResourceProxy.getString(activity, "com_lenovo_pay_balancing_text"));
										payAct.refreshBalance(new ICallBack<Integer>(){
											@Override
											public void onCallBack(Integer result) {
												// The Integer result is not read: the dialog closes
												// and the retry text shows whatever the refresh
												// returned.
												MyProgressDialog.dismissLoadingDialog();
												Toast.makeText(activity,activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_retry_balancing_text")),Toast.LENGTH_LONG).show();
											}												
										});	
									}
								}
								else
								{	
									
									// Neither cancelable nor closed by an outside touch, so the
									// sure button, which starts quick login, is the only way on.
									new MyMessageDialog(activity)
											.setMessage(
													activity.getResources()
															.getString(
																	ResourceProxy
																			.getString(
																					activity,
																					"com_lenovo_pay_error_account_expired_text")))
											.setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setOnSureEvent(
													new MyClickListener() {
														@Override
														public void onDlgClick(
																View v) {
															// Quick login reports through onFinished; on
															// success, info carries the new st.
															LenovoIDApi.getStDataByQuickLogin(activity, "cashier.lenovomm.com", new OnAuthenListener(){

																@Override
																public void onFinished(
																		boolean result,
																		String info) {
																	// The st is overwritten either way, with an empty
																	// string on failure, so a failed login clears the
																	// old token.
																	if(result)
																	{
																		LogUtil.e("paysdk", "getLenovoSt success");
																		UserInfo.getInstance().setSt(info);
																	}
																	else
																	{
																		LogUtil.e("paysdk", "getLenovoSt failed");
																		UserInfo.getInstance().setSt("");
																	}
																	if (result) {																		
																		// runOnUiThread keeps the dialog, the balance
																		// refresh and the toast on the main thread whatever
																		// thread onFinished is called on.
																		activity.runOnUiThread(new Runnable(){

																			@Override
																			public void run() {
																				MyProgressDialog.showProgressDialog(activity, ResourceProxy.getString(activity, "com_lenovo_pay_balancing_text"));
																				payAct.refreshBalance(new ICallBack<Integer>(){
																					
																					@Override
																					public void onCallBack(Integer result) {
																						MyProgressDialog.dismissLoadingDialog();
																						Toast.makeText(activity,activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_retry_balancing_text")),Toast.LENGTH_LONG).show();
																					}												
																				});																				
																			}																			
																		});			
																	}
																	else
																	{
																		// A failed quick login ends the payment as failed.
																		payAct.payFail();
																	}
																}
																
															}, true,null);

														}
													}).show();
								}


							}							
							else if (331 == response
									.getErrorCode()) {

								// Codes 331, 9 and 11 log a fail event with the code as cause, the
								// default case with the message; 220 logs none.
								AnalyticsTrackerEx.dataStatistics_InterfaceApi(
										AnalyticsTrackerAction.URI_PAY_API,
										AnalyticsTrackerAction.API_FAIL, ""
												+ response.getErrorCode());
								// Shows the server's own message as given; confirming ends the
								// payment as failed.
								new MyMessageDialog(activity)
										.setMessage(response.getErrorMsg())
										.setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setOnSureEvent(new MyClickListener() {
											@Override
											public void onDlgClick(View v) {
												payAct.payFail();
											}
										}).show();
							}

							else if (220 == response
									.getErrorCode()) {
								// A missing server message is replaced by the finish text, so the
								// dialog never shows an empty message.
								if (TextUtils.isEmpty(response.getErrorMsg())) {
									response.setErrorMsg(activity.getResources()
											.getString(
													ResourceProxy.getString(
															activity,
															"com_lenovo_pay_finish_text")));
								}
								
								new MyMessageDialog(activity)
										.setMessage(response.getErrorMsg())
										.setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setOnSureEvent(new MyClickListener() {
											@Override
											public void onDlgClick(View v) {
												// Success is reported only once the user confirms
												// the dialog.
												payAct.paySucc();
												
											}
										}).show();
							}

							else if (9 == response
									.getErrorCode()) {
								AnalyticsTrackerEx.dataStatistics_InterfaceApi(
										AnalyticsTrackerAction.URI_PAY_API,
										AnalyticsTrackerAction.API_FAIL, ""
												+ response.getErrorCode());
								// Falls back to the network-failure text when the server sends no
								// message.
								if (TextUtils.isEmpty(response.getErrorMsg())) {
									response.setErrorMsg(activity.getResources()
											.getString(
													ResourceProxy.getString(
															activity,
															"com_lenovo_pay_error_network_failed_text")));
								}
								
								new MyMessageDialog(activity)
										.setMessage(response.getErrorMsg())
										.setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setOnSureEvent(new MyClickListener() {
											@Override
											public void onDlgClick(View v) {
												// Confirming ends the payment as failed.
												payAct.payFail();
											}
										}).show();
							} else if (11 == response
									.getErrorCode()) {
								// 商品信息过期，重新初始化后刷新界面
								AnalyticsTrackerEx.dataStatistics_InterfaceApi(
										AnalyticsTrackerAction.URI_PAY_API,
										AnalyticsTrackerAction.API_FAIL, ""
												+ response.getErrorCode());
								// Shows a progress dialog, re-runs initLogin with the app id, and
								// on retcode 0 rebuilds the screen from the new init response and
								// asks the user to retry.
								MyProgressDialog
										.showProgressDialog(
												activity,
												ResourceProxy
														.getString(
																activity,
																"com_lenovo_pay_error_goods_expired_text"));
								StartTask startTask = new StartTask(activity);
								IAccountCallback accountCallback = new IAccountCallback() {
									@Override
									public void onCallBackForApp(int retcode,
											String username, String st) {	
										// Closed for every retcode, so a failed re-init does not
										// leave the dialog open; only retcode 0 refreshes the
										// screen.
										MyProgressDialog.dismissLoadingDialog();
										if (0 == retcode) {
											// getInitResponse is read statically, so this relies
											// on initLogin having stored the new response before
											// it reports 0.
											payAct.refreshUI(StartTask
													.getInitResponse());
											Toast.makeText(activity,activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_retry_text")),Toast.LENGTH_LONG).show();
										}
									}
								};
								startTask.initLogin(activity, payAct.getAppId(),
										false, accountCallback);
							} else {
								// The message, not the code, is logged as cause here, and it is
								// read before the empty-message fallback below.
								AnalyticsTrackerEx.dataStatistics_InterfaceApi(
										AnalyticsTrackerAction.URI_PAY_API,
										AnalyticsTrackerAction.API_FAIL,
										response.getErrorMsg());
								if (TextUtils.isEmpty(response.getErrorMsg())) {
									response.setErrorMsg(activity.getResources()
											.getString(
													ResourceProxy.getString(
															activity,
															"com_lenovo_pay_error_network_failed_text")));
								}
								
								// The sure button does nothing, so neither payFail nor paySucc
								// runs and the pay screen stays as it is.
								new MyMessageDialog(activity)
										.setMessage(response.getErrorMsg())
										.setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setOnSureEvent(new MyClickListener() {
											@Override
											public void onDlgClick(View v) {
												

											}
										}).show();
							}
						} catch (Exception e) {
							// Any exception, such as a failed cast, is only printed; no dialog,
							// callback or payAct method follows it.
							e.printStackTrace();
						}
					}
				});
	}

	// 获取加密KEY
	public void makeEncrypt(final PayActivity payAct, final Activity activity,
			EncryptRequest request, final ICallBack<EncryptResponse> pCallBack) {
		// Fetches the encryption key with the same listener pattern as pay, with fixed paying
		// text. Only code 0 reaches pCallBack; every other code shows the same network-failure
		// text whatever the server sent.
		int payingTip = 0;

		payingTip = ResourceProxy.getString(activity,
				"com_lenovo_pay_paying_text");
		// Counted under the pay interface, the same event pay sends, so key requests and pay
		// requests share one count.
		AnalyticsTrackerEx.dataStatistics_InterfaceApi(
				AnalyticsTrackerAction.URI_PAY_API,
				AnalyticsTrackerAction.API_REQ, null);
		ServiceManager.getInstance().getEncryptKey(activity, request,
				new ProgressServiceListener(activity, payingTip) {
					@Override
					public void onPostExeute(BaseResponse response) {
						LogUtil.e("getEncryptKey=" + response.getErrorCode());
						try {

							finishProgressDialog();
							if (0 == response
									.getErrorCode()) {
								// The cast assumes a code-0 reply is an EncryptResponse; a failed
								// cast goes to the catch, which only logs.
								EncryptResponse resp = (EncryptResponse) response;

								pCallBack.onCallBack(resp);
							} else {
								// 超时，网络失败
								String msg = payAct.mActivity.getResources()
										.getString(
												ResourceProxy
														.getString(
																payAct.mActivity,
																"com_lenovo_pay_error_network_failed_text"));
								// The sure button only closes the dialog, and pCallBack is not
								// called on this path.
								new MyMessageDialog(activity).setMessage(msg)
										.setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setOnSureEvent(new MyClickListener() {
											@Override
											public void onDlgClick(View v) {
												
											}
										}).show();
								
								
								// These checks only log; a code matching none of the constants
								// logs nothing more.
								if (response.getErrorCode() == BaseResponse.RETCODE_NETWORK_EXCEPTION) {
									LogUtil.e("网络异常");
								} else if (response.getErrorCode() == BaseResponse.RETCODE_UNNCONNECT) {
									LogUtil.e("网络连接失败");
								} else if (response.getErrorCode() == BaseResponse.RETCODE_DATA_ERROR) {
									LogUtil.e("数据格式非法");
								} else if (response.getErrorCode() == BaseResponse.RETCODE_OPEN_SESSION_OLD) {
									LogUtil.e("会话过期");
								} else if (response.getErrorCode() == BaseResponse.RETCODE_NETWORK_EXCEPTION_NO_RESP) {
									LogUtil.e("超时，没有应答包");
								} else if (response.getErrorCode() == BaseResponse.RETCODE_LESS_PARAM) {
									LogUtil.e("缺少参数");
								}
							}
						} catch (Exception e) {
							// Exceptions are logged with their text, and handling ends without
							// calling pCallBack.
							LogUtil.e("getEncryptKey=" + e.toString());
						}
					}
				});
	}


}
