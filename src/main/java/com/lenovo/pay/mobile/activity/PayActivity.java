/*
 * Runs a checkout flow inside an Activity supplied by the caller. startpay stores that Activity
 * and the result callback, then onCreate parses the order parameters and checks network and login.
 * It then shows the cashier tab, either at once from the cached init response or after StartTask
 * finishes its login and init. pay works out the final price from the chosen channel's discount
 * and the fee info, checks it against the user's balances, and then either sends a PayRequest or
 * offers a charge through Charge. Every way out goes through finished, which closes the Activity
 * and reports a state code and order data to the callback.
 */
package com.lenovo.pay.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.api.IAccountCallback;
import com.lenovo.pay.api.IPayResultCallback;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.ui.MyConfirmDialog;
import com.lenovo.pay.mobile.ui.MyProgressDialog;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.StringUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.ServiceManager;
import com.lenovo.pay.service.StartTask;
import com.lenovo.pay.service.message.parameter.Channel;
import com.lenovo.pay.service.message.parameter.Fee;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.PayRequest;
import com.lenovo.pay.service.message.response.InitResponse;
import com.lenovo.pay.service.message.response.PayResponse;
import com.lenovo.pay.service.pay.Charge;
import com.lenovo.pay.service.pay.Pay;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

import java.util.ArrayList;
import java.util.Map;

public class PayActivity {

	/**
	 * These state codes are passed to finished and on to the result callback: STATE_PAY on
	 * success, and STATE_CHARGE_PAY from payFail on every failure path.
	 */
	public static final int STATE_CHARGE = 1000;// 充值
	public static final int STATE_PAY = 1001;// 支付
	public static final int STATE_CHARGE_PAY = 1002;// 充值支付
	/**
	 * onActivityResult checks for this request code before it hands a charge screen's result to
	 * Charge.
	 */
	public static final int CHARGE_REQUESTCODE = 3;

	/**
	 * onCreate replaces this from the "cpprivatekey" parameter and also hands it to
	 * ServiceManager.
	 */
	private String privateKey = "";// 请求秘钥
	private String AppId;// 应用ID
	private int ChargePoint;// 计费点
	private String GoodsName;// 商品名称
	private int Quantity;// 数量
	private String exOrderNo;// 外部订单号
	private String childChannel;// 子渠道

	private String signValue;// 签名

	private String cpPrivateInfo;// cp透传信息
	private String notifyUrl;// 回调地址

	public Activity mActivity;
	private IPayResultCallback mIPayResultCallback;/** 支付结果回调接口 **/

	private int chargeAmount;
	public PreferencesHelper mHelper;
	public Channel mCurPaytypeSchema; // 当前选择的支付方式通道
	public Fee mFeeinfoSchema;
	/**
	 * pay sets this from getFinalPricePay, and payAction, the success toast and the analytics
	 * calls read it afterwards.
	 */
	public int mFinalPrice;
	private RelativeLayout rootView;

	/**
	 * When true, pay checks the price against balance plus cashBalance, and payAction sets
	 * IsUseCash to "true".
	 */
	private boolean isUseCashBalance = true;// 是否使用小虚拟币
	private MainTab mainTab;
	/**
	 * The Charge is built when the object is created, before startpay has set mActivity.
	 */
	private Charge charger = new Charge(this);

	public boolean isUseCashBalance() {
		return isUseCashBalance;
	}

	public void setUseCashBalance(boolean isUseCashBalance) {
		this.isUseCashBalance = isUseCashBalance;
	}

	public String getAppKey() {
		return privateKey;
	}

	public String getCpOrderId() {
		return exOrderNo;
	}

	public String getAppId() {
		return AppId;
	}

	public String getChildChannel() {
		return childChannel;
	}

	public int getQuantity() {
		return Quantity;
	}

	public int getChargePoint() {
		return ChargePoint;
	}

	public int getPrice() {
		return price;
	}

	private StartTask mStartTask;

	private InitResponse initResponse;

	public InitResponse getInitResponse() {
		return initResponse;
	}

	/**
	 * This reads through initResponse, so startpay or the login callback must have stored one
	 * first.
	 */
	public ArrayList<Channel> getPayTypeList() {
		return initResponse.getPayChannelList();
	}

	/**
	 * 支付流程启动入口
	 * 
	 * @param thisActivity
	 * @param initResponse
	 * @param param
	 * @param mHandler
	 * @param callback
	 *            支付启动服务
	 */
	public void startpay(Activity thisActivity, InitResponse initResponse,
			Map<String, String> param, Handler mHandler,
			IPayResultCallback callback) {
		// A null argument keeps any initResponse already stored.
		if (initResponse != null) {
			this.initResponse = initResponse;
		}
		mActivity = thisActivity;
		mIPayResultCallback = callback;
		// onCreate uses mActivity at once, so it must be assigned before this call.
		onCreate(param);
	}

	/**
	 * 刷新界面
	 * 
	 * @param initResponse
	 */
	public void refreshUI(InitResponse initResponse) {
		if (initResponse != null) {
			this.initResponse = initResponse;
		}
		// mainTab only exists once showMainDialog has run.
		mainTab.refresh();
	}

	/**
	 * 刷新界面
	 * 
	 */
	public void refreshUI() {
		if (this.initResponse != null) {
			mainTab.refresh();
		}
	}

	public void refreshBalance(ICallBack<Integer> callBack) {
		mainTab.refreshBalance(callBack);
	}

	public void paySucc() {
		// The tip shows mFinalPrice converted to virtual coin by convertToVCoin before the flow
		// finishes as a success.
		String tipString = String.format(mActivity.getResources().getString(
				ResourceProxy.getString(mActivity,
						"com_lenovo_pay_vcoin_pay_finish_tip")),
				convertToVCoin(mFinalPrice));
		Toast.makeText(mActivity, tipString, Toast.LENGTH_SHORT).show();
		finished(STATE_PAY);
	}

	public void payFail() {
		// Each failure path, such as bad parameters, no network, being offline or a failed login,
		// ends here with STATE_CHARGE_PAY.
		finished(STATE_CHARGE_PAY);
	}

	/**
	 * 预处理
	 * 
	 * @param param
	 */
	private void onCreate(Map<String, String> param) {
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
		mHelper = new PreferencesHelper(mActivity);
		LogUtil.e("PayActivity", "onCreate()", "");

		// A null map ends the flow before any field is filled in, so finished reports null ids in
		// its data strings.
		if (param == null) {
			payFail();
			LogUtil.e("PayActivity", "onCreate()", "intent is null");
			return;
		}
		this.privateKey = param.get("cpprivatekey");
		ServiceManager.getInstance().setPRIVATE_KEY(privateKey);
		this.AppId = param.get("appid");
		// Integer.parseInt throws NumberFormatException if waresid, quantity or price is missing
		// or not numeric, and nothing here catches it.
		this.ChargePoint = Integer.parseInt(param.get("waresid"));
		this.GoodsName = param.get("wasename");
		this.Quantity = Integer.parseInt(param.get("quantity"));
		this.exOrderNo = param.get("exorderno");
		// The child channel comes from the device through ToolUtils, not from the parameter map.
		this.childChannel = ToolUtils.getChannelString(mActivity);
		LogUtil.e("channel", childChannel);
		this.price = Integer.parseInt(param.get("price"));
		this.signValue = param.get("signvalue");
		this.cpPrivateInfo = param.get("cpprivateinfo");
		this.notifyUrl = param.get("notifyurl");
		AnalyticsTrackerEx.setOrder(mActivity, AppId, ChargePoint, Quantity, price);
		// A missing value, or the literal text "null" in any letter case, becomes an empty string,
		// so the request never carries the word null.
		if (TextUtils.isEmpty(notifyUrl) || notifyUrl.equalsIgnoreCase("null"))
			notifyUrl = "";
		if (TextUtils.isEmpty(cpPrivateInfo)
				|| cpPrivateInfo.equalsIgnoreCase("null"))
			cpPrivateInfo = "";
		LogUtil.e2cp("PayActivity", "onCreate()", "waresId:" + AppId);
		LogUtil.e2cp("PayActivity", "onCreate()", "chargepoint:" + ChargePoint);
		LogUtil.e2cp("PayActivity", "onCreate()", "quantity:" + Quantity);
		LogUtil.e2cp("PayActivity", "onCreate()", "exorderno:" + exOrderNo);
		LogUtil.e2cp("PayActivity", "onCreate()", "price:" + price);
		LogUtil.e2cp("PayActivity", "onCreate()", "cpPrivateInfo:"
				+ cpPrivateInfo);
		LogUtil.e2cp("PayActivity", "onCreate()", "notifyUrl:" + notifyUrl);

		if (!ToolUtils.isNetworkAvailable(mActivity)) {
			Toast.makeText(
					mActivity,
					ResourceProxy.getString(mActivity,
							"com_lenovo_pay_error_network_failed_text"),
					Toast.LENGTH_SHORT).show();
			payFail();
			return;
		}
		// When the account is not ONLINE the flow fails with no toast.
		if (LOGIN_STATUS.ONLINE != LenovoIDApi.getStatus(mActivity)) {
			payFail();
			return;
		}

		// This must run before showMainDialog, because MainTab is given rootView.
		createMainBg();// 创建透明背景根布局

		// If a static init response is already cached, login is skipped. this.initResponse then
		// keeps whatever startpay passed in.
		if (StartTask.getInitResponse() != null) {
			showMainDialog();
		} else {
			MyProgressDialog.showProgressDialog(mActivity, ResourceProxy
					.getString(mActivity,
							"com_lenovo_pay_loading_cashier_text"));
			mStartTask = new StartTask(mActivity);
			mStartTask.initLogin(mActivity, AppId, new IAccountCallback() {

				@Override
				public void onCallBackForApp(int resultCode,
						String userName, String st) {

					// A result code of 0 means login succeeded. The fresh static init response is
					// copied in before the cashier is shown.
					if (resultCode == 0) {
						MyProgressDialog.dismissLoadingDialog();
						initResponse = StartTask.getInitResponse();
						showMainDialog();
					} else {
						// On login failure the progress dialog is dismissed before the Activity
						// finishes.
						MyProgressDialog.dismissLoadingDialog();
						payFail();
					}

				}
			});
		}
	}

	/**
	 * 发送cp订单号，失败时由SendCpOrderIdRetry延时重发
	 */
	private void sendCpOderId() {
		// Any exception from sending the order id is swallowed, so the cashier stays on screen
		// even if that send fails.
		try{
			SendCpOrderIdRetry mSendCpOrderRetry = new SendCpOrderIdRetry(this);
			mSendCpOrderRetry.sendCpOderId(exOrderNo,AppId);
		} catch (Exception e) {
		}
	}

	private void createMainBg() {
		mActivity.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		rootView = new RelativeLayout(mActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		mActivity.setContentView(rootView);
	}

	/**
	 * 小乐币转换
	 * 
	 * @param price
	 * @return
	 */
	public String convertToVCoin(int price) {
		// With the defaults, rate "10" and decimal "1", a price of 55 becomes 5.5 and is formatted
		// with "%1.1f" as "5.5". A price of 100 becomes "10.0" before
		// StringUtil.getStringIgnoreZero handles it.
		double rate = Double.parseDouble(mHelper.getString("yingyongdou_rate",
				"10"));
		String decimal = mHelper.getString("yingyongdou_decimal", "1");
		String balanceStr = String.format("%1." + decimal + "f", price / rate);
		return StringUtil.getStringIgnoreZero(balanceStr);
	}

	public String getMoneyUnit() {
		// The unit saved in preferences wins. The string resource is used only when none is saved.
		return mHelper.getString("yingyongdou_unit", mActivity
				.getResources().getString(
						ResourceProxy.getString(mActivity,"com_lenovo_pay_price_unit_text")));
	}

	/**
	 * Message 1 shows the cashier dialog, and every other code is ignored.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showMainDialog();
				break;
			}
		}
	}

	/**
	 * 显示主要的dialog 包括两个tab的商品 计费点 数量信息等
	 */
	private void showMainDialog() {
		AnalyticsTrackerEx.dataStatistics("show_cashier_view", null);

		// Each call builds a new MainTab and sends the order id again, so every time the cashier
		// is shown, one send sequence starts.
		mainTab = new MainTab(this, rootView);
		mainTab.show();
		sendCpOderId();
	}

	/**
	 * afterCharging is passed unchanged to Pay.pay.
	 */
	private void payAction(boolean afterCharging) {
		PayRequest req = new PayRequest();
		req.setAppID(AppId);// 应用ID
		req.setAuthName(UserInfo.getInstance().mSt);
		req.setTerminalID(ToolUtils.getTerminalId(mActivity));// 设备ID
		req.setOSType("2");
		if (isUseCashBalance()) {
			req.setIsUseCash("true");// 是否使用CashBalance
		}

		if (!TextUtils.isEmpty(ToolUtils.getImsi(mActivity))) {
			req.setIMSI(ToolUtils.getImsi(mActivity));// 设备IMSI
		}
		if (!TextUtils.isEmpty(ToolUtils.getImei(mActivity))) {
			req.setIMEI(ToolUtils.getImei(mActivity));
		}
		req.setMacID(ToolUtils.getMacAddress(mActivity));// 设备MAC地址
		req.setFee(mFinalPrice);// 实际支付金额
		req.setFeeID(ChargePoint);// feeID
		req.setQuantity(Quantity);// quantity
		req.setGoodsName(getGoodsName());// 商品名称
		// With no child channel the order id goes as it is. Otherwise it is joined, so "A1" and
		// "c9" become "A1@@c9".
		if (TextUtils.isEmpty(getChildChannel())) {
			req.setCpOrderID(exOrderNo);// cp订单号
		} else {
			// 如果子渠道不为空，则拼接
			req.setCpOrderID(exOrderNo + "@@" + getChildChannel());
		}
		req.setCpPrivate(cpPrivateInfo);// cpprivate
		req.setNotifyUrl(notifyUrl); // 回调地址

		AnalyticsTrackerEx.dataStatistics_pay("cashier_vpay", null, null,
				mFinalPrice, null, null);

		Pay pay = new Pay();
		pay.pay(this, mActivity, req, afterCharging,
				new ICallBack<PayResponse>() {

					@Override
					public void onCallBack(PayResponse response) {
						// Only error code 0 completes the flow. Any other code just records a
						// failure event and leaves the cashier open.
						if (response.getErrorCode() == 0) {
							AnalyticsTrackerEx.dataStatistics_pay("cashier_vpay","1", null,
									mFinalPrice, "", "");
							paySucc();
						} else {
							AnalyticsTrackerEx.dataStatistics_pay("cashier_vpay","0", null,
									mFinalPrice, "", "");
						}
					}
				});
	}

	/**
	 * 充值支付完毕回调接口
	 * 
	 * @param STATE
	 */
	private void finished(int STATE) {
		// For app "7", charge point 12 and order "A1", this gives "7&12&A1". After a success
		// returnData is "A1&1001".
		String requestData = AppId + "&" + ChargePoint + "&" + exOrderNo;
		String returnData = exOrderNo + "&" + STATE;
		// The Activity is finished and its exit animation set before the callback is told the
		// result.
		mActivity.finish();
		mActivity.overridePendingTransition(
				ResourceProxy.getAnim(mActivity, "com_lenovo_pay_anim_enter"),
				ResourceProxy.getAnim(mActivity, "com_lenovo_pay_anim_exit"));
		if (mIPayResultCallback != null) {
			mIPayResultCallback.onPayResult(STATE, returnData, requestData);
		}
	}

	/**
	 * 关闭当前页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// Only the first back event, with repeat count 0, is handled and consumed. Every other key
		// returns false and goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitUi();
			retVal = true;
		}
		return retVal;
	};

	private void exitUi() {
		AnalyticsTrackerEx.dataStatistics("cashier_click_back", null);
		// The dialog can't be dismissed by back or an outside touch. Sure ends the flow with
		// PAY_CANCEL, and Cancel only logs an event and leaves the cashier open.
		new MyConfirmDialog(mActivity)
				.setMessage(
						mActivity.getResources().getString(
								ResourceProxy
										.getString(mActivity,
												"com_lenovo_pay_exit_pay_tip_text")))
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.setOnSureEvent(new MyClickListener() {

					@Override
					public void onDlgClick(View v) {
						AnalyticsTrackerEx.dataStatistics(
								"cashier_click_confirm_exit", null);
						finished(LenovoPayApi.PAY_CANCEL);
					}
				}).setOnCancelEvent(new MyClickListener() {

					@Override
					public void onDlgClick(View v) {
						AnalyticsTrackerEx.dataStatistics(
								"cashier_click_cancel_exit", null);
					}
				}).show();
	}

	/**
	 * 获取 支付方式 需要收取的手续费
	 * 
	 * @param paytypeSchema
	 * @return
	 */
	private int getPayChargeRateInt(Channel paytypeSchema) {

		// A discount of 100 means no fee. Otherwise the fee is getPrice(discount - 100), which
		// comes out negative when the discount is below 100.
		return (paytypeSchema.getDiscount() == 100) ? 0 : getPrice(paytypeSchema
				.getDiscount() - 100);
	}

	/**
	 * 获取 支付方式 最终需要支付的 价格
	 * 
	 * @param paytypeSchema
	 * @return
	 */
	public int getFinalPricePay(Channel paytypeSchema) {
		// Take price 100, quantity 2 and fee type 1. A discount of 105 gives getPrice(5) = 10 plus
		// getPrice(100) = 200, so 210. A discount of 90 gives getPrice(90) = 180. A null channel
		// gives 0.
		int finalprice = 0;

		if (paytypeSchema != null) {
			if (paytypeSchema.getDiscount() > 100) {
				int payChargeRatePrice = getPrice(paytypeSchema.getDiscount() - 100);
				// 手续费+商品价格
				finalprice = payChargeRatePrice + getPrice(100);
			} else {
				// 该支付方式的价格
				finalprice = getPrice(paytypeSchema.getDiscount());
			}
		}

		return finalprice;
	}

	private int price;

	private int getPrice(int rate) {
		int result = 0;
		// Fee type 1 uses the price taken from the caller's parameters, and other types use the
		// fee info's own price. mFeeinfoSchema must be set before this runs.
		if (1 == mFeeinfoSchema.getFeeType()) {
			// The math is int math and divides last, so 33 * 1 * 5 / 100 truncates 1.65 to 1.
			result = price * Quantity * rate / 100;
		} else {
			result = mFeeinfoSchema.getPrice() * Quantity * rate / 100;
		}
		return result;
	}

	public String getGoodsName() {
		String retString = GoodsName;
		// When the caller gave no goods name, the fee info's name is used, if there is fee info.
		if (TextUtils.isEmpty(GoodsName) && mFeeinfoSchema != null) {
			retString = mFeeinfoSchema.getFeeName();
		}
		return retString;
	}

	public void onDestroy() {
	}

	/**
	 * showConfirm true sends payAction(false), and false sends payAction(true), so the flag
	 * reaches Pay as its opposite.
	 */
	public void pay(boolean showConfirm) {
		mFinalPrice = getFinalPricePay(mCurPaytypeSchema);
		if (isUseCashBalance) {
			// Example: balance 50, cashBalance 30 and a price of 90. 90 is more than 80, so the
			// charge prompt appears and no payment is sent.
			if (mFinalPrice > UserInfo.getInstance().balance
					+ UserInfo.getInstance().cashBalance) {
				String errorMsg = mActivity
						.getResources()
						.getString(
								ResourceProxy
										.getString(mActivity,
												"com_lenovo_pay_no_sufficient_funds"));

				new MyConfirmDialog(mActivity)
						.setCanceledOnTouchOutside(false)
						.setCancelable(false)
						.setMessage(errorMsg)
						.setOnSureEvent(
								mActivity.getResources().getString(
										ResourceProxy.getString(mActivity,
												"com_lenovo_pay_gp_text")),
								new MyClickListener() {

									@Override
									public void onDlgClick(View v) {
										// Sure starts a charge. No cancel handler is set, and the
										// dialog can't be cancelled.
										charger.charge();
									}
								}).show();
			} else {
				if (showConfirm) {
					payAction(false);
				} else {
					payAction(true);
				}
			}
		} else {
			// Without cash balance, the plain balance must be above 0 and cover the price. A zero
			// balance always leads to the charge prompt, even when the price is 0.
			if (UserInfo.getInstance().balance > 0
					&& mFinalPrice <= UserInfo.getInstance().balance) {
				if(showConfirm){
					payAction(false);
				} else {
					payAction(true);
				}
			} else {
				String errorMsg = mActivity
						.getResources()
						.getString(
								ResourceProxy
										.getString(mActivity,
												"com_lenovo_pay_no_sufficient_funds"));
				new MyConfirmDialog(mActivity)
						.setCanceledOnTouchOutside(false)
						.setCancelable(false)
						.setMessage(errorMsg)
						.setOnSureEvent(
								mActivity.getResources().getString(
										ResourceProxy.getString(mActivity,"com_lenovo_pay_gp_text")),
								new MyClickListener() {
									@Override
									public void onDlgClick(View v) {
										charger.charge();
									}
								}).show();

			}
		}
	}

	public void charge() {
		charger.charge();
	}

	/*
	 * 充值返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 3 and non-null data is passed on to Charge. Any other
		// result is ignored.
		if (resultCode == Activity.RESULT_OK && CHARGE_REQUESTCODE == requestCode && data != null) {
			String ret = data.getStringExtra("charge_result");// 取充值信息
			charger.onChargeResult(ret);
		}
	}
}
