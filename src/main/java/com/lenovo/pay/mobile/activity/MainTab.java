/*
 * Builds and refreshes the cashier screen inside a PayActivity. show inflates the layout, wires
 * the pay and charge buttons and the cash-balance checkbox, then requests the balance. Display
 * state lives in the UserInfo singleton and in PayActivity fields such as mFeeinfoSchema,
 * mFinalPrice and mCurPaytypeSchema, which the handle methods read and write. refreshBalance
 * fetches a token on a background thread, sends the user-info request from the UI thread and
 * re-runs the handle methods on success. handlePayButton compares balance, cash balance and price
 * to decide whether the pay button or the charge button is shown.
 */
package com.lenovo.pay.mobile.activity;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.RetCodeConst;
import com.lenovo.pay.mobile.utils.StringUtil;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.ServiceManager;
import com.lenovo.pay.service.message.parameter.Channel;
import com.lenovo.pay.service.message.parameter.Fee;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.UserInfoRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.UserInfoResponse;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

import java.util.ArrayList;

public class MainTab {
	public PayActivity mAct;

	public PayActivity getActivity() {
		return mAct;
	}

	public ViewGroup mRootView;
	private CheckBox cashCheck;
	private TextView cashTv;
	private LinearLayout layout_cashbalance;
	private TextView mBalanceExTV;
	/**
	 * Static, so the one-second debounce in isFastDoubleClick is shared by both buttons and by
	 * every MainTab instance.
	 */
	private static long lastClickTime = 0;
	private TextView miappayPriceTV;
	private TextView mAccountTv;
	private Button mvPayBtn;
	private Button mvChargeBtn;

	private TextView mChargepointTV;
	private TextView mRmbTv;

	public MainTab(PayActivity act, ViewGroup vg) {
		mAct = act;
		mRootView = vg;
	}

	public void refresh() {
		handleAccount();
		handleGoods();
		handlePayButton();
	}

	public void show() {

		LayoutInflater inflater = LayoutInflater.from(mAct.mActivity);
		View payHubView = inflater.inflate(ResourceProxy.getLayout(mAct.mActivity, "com_lenovo_pay_cashier_main"), null);
		showPayHub(payHubView);

		LogUtil.e("++++++++ mAct.mFinalPrice: " + (mAct.mFinalPrice == 0 ? mAct.mFeeinfoSchema.getPrice() : mAct.mFinalPrice));

		mRootView.removeAllViews();
		mRootView.addView(payHubView);

        // Passes null, so the outcome of this first refresh is not reported anywhere.
        refreshBalance(null);
	}

	/**
	 * 刷新余额；未登录时回调 -1，请求完成后回调 0
	 */
	public void refreshBalance(ICallBack<Integer> callback) {
		if (LenovoIDApi.getStatus(mAct.mActivity) == LOGIN_STATUS.ONLINE) {
			// The token fetch runs off the UI thread; the service request and all view updates go
			// back through runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					String result = LenovoIDApi.getStData(mAct.mActivity, "cashier.lenovomm.com", false);
					UserInfo.getInstance().setSt(result);
					mAct.mActivity.runOnUiThread(new Runnable() {
						public void run() {
							AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_check_balance", "req", null);
							UserInfoRequest userInfoRequest = new UserInfoRequest();
							userInfoRequest.setAuthName(UserInfo.getInstance().mSt);
							userInfoRequest.setAppID(mAct.getAppId());

							ServiceManager.getInstance().userInfo(mAct.mActivity, userInfoRequest, new IServiceListener() {
								public void onPostExeute(BaseResponse baseResp) {
									// 错误码 0 和 106 都按刷新成功处理
									if (baseResp.getErrorCode() != 0 && baseResp.getErrorCode() != RetCodeConst.PAY_ACCOUNT_INSUFFICIENT) {
									    AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_check_balance", "fail", null);
									} else {
									    AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_check_balance", "ok", null);

										UserInfoResponse userInfoResponse = (UserInfoResponse) baseResp;
										// A negative balance leaves UserInfo and the screen
										// unchanged, even though the request was counted as ok.
										if (userInfoResponse.getBalance() >= 0) {
											UserInfo.getInstance().setUserName(userInfoResponse.getUserID());
											UserInfo.getInstance().setBalance(userInfoResponse.getBalance());
											// 重新映射花椒余额
											UserInfo.getInstance().setCashBalance((int) userInfoResponse.getCashBalance());
											// Views are updated only while the activity is not
											// finishing; the callback below fires either way.
											if(!mAct.mActivity.isFinishing()){
												handleAccount();
												handlePrice();
												// Must run before handlePayButton, which reads the
												// visibility of the cash-balance row.
												handleCashBalanceCheckBox();
												handlePayButton();
											}
										}
									}
									// 0 is sent for every completed response, failures included,
									// so this value does not tell success from error.
									if (callback != null) {
										callback.onCallBack(0);
									}
								}

								public void onPreExecute() {

								}
								
								public void finishProgressDialog() {
									
								}
							});
						}
					});

				}
			}).start();

		} else {
			if (callback != null) {
				callback.onCallBack(-1);
			}
		}
	}

	/**
	 * Returns true when less than 1000 ms has passed since the last accepted click, and leaves the
	 * stored time unchanged. For example, clicks at 0, 600 and 1200 ms are accepted, rejected and
	 * accepted. Math.abs also rejects a click when the clock has moved back by less than a second.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (Math.abs(timeD) < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void showPayHub(View v) {
		// 商品名称
		mChargepointTV = (TextView) v.findViewById(ResourceProxy.getId(mAct.mActivity, "goods_item_name"));
		miappayPriceTV = (TextView) v.findViewById(ResourceProxy.getId(mAct.mActivity, "goods_order_price"));
		mvPayBtn = (Button) v.findViewById(ResourceProxy.getId(mAct.mActivity, "btn_pay"));
		mAccountTv = (TextView) v.findViewById(ResourceProxy.getId(mAct.mActivity, "account_text"));
		mBalanceExTV = (TextView) v.findViewById(ResourceProxy.getId(mAct.mActivity, "balance_text"));
		mRmbTv = (TextView) v.findViewById(ResourceProxy.getId(mAct.mActivity, "goods_order_rmb"));
		
		cashCheck = (CheckBox) v.findViewById(ResourceProxy.getId(mAct.mActivity, "checkBalance"));
		cashTv = (TextView) v.findViewById(ResourceProxy.getId(mAct.mActivity, "cashbalance_tv"));
		layout_cashbalance = (LinearLayout) v.findViewById(ResourceProxy.getId(mAct.mActivity, "layout_cashbalance"));

		// Toggling only stores the choice on the activity, then re-runs handlePayButton, because
		// its balance test depends on that choice.
		cashCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mAct.setUseCashBalance(true);
				} else {
					mAct.setUseCashBalance(false);
				}
				handlePayButton();
			}
		});

		mvChargeBtn = (Button) v.findViewById(ResourceProxy.getId(mAct.mActivity, "btn_charge")); // 充值按钮

		mvPayBtn.setOnClickListener(new View.OnClickListener() { // 支付按钮
					public void onClick(View v) {
						if (isFastDoubleClick()) {
							return;
						}
						AnalyticsTrackerEx.dataStatistics("cashier_click_vpay",null);
						mAct.pay(true);
					}
				});
		mvChargeBtn.setOnClickListener(new View.OnClickListener() {  // 充值
					public void onClick(View v) {
						if (isFastDoubleClick()) {
							return;
						}
						AnalyticsTrackerEx.dataStatistics("cashier_click_charge_vpay",null);
						mAct.charge();
					}
				});

		handleAccount();
		handleGoods();
		// Runs before handlePayButton so that the row visibility and the checkbox flag are already
		// set.
		handleCashBalanceCheckBox();
		handlePayButton();
	}

	private void handleAccount() {
		// Both balances go through convertToVCoin; the cash tip is a resource format string whose
		// placeholder gets the converted cash balance and is then rendered as HTML.
		String balanceStr = mAct.convertToVCoin(UserInfo.getInstance().balance);
		mAccountTv.setText(UserInfo.getInstance().userName); // 用户名
		mBalanceExTV.setText("(余额" + balanceStr + mAct.getMoneyUnit() + ")"); // 余额
		
		String cashString = mAct.mActivity.getResources().getString(ResourceProxy.getString(mAct.mActivity, "com_lenovo_pay_cashbalance_tip"));
		String showcash = String.format(cashString, mAct.convertToVCoin(UserInfo.getInstance().cashBalance));
		cashTv.setText(Html.fromHtml(showcash));
	}

	/**
	 * Looks up the fee for the current charge point. For fee type 1 the final price is unit price
	 * times quantity, e.g. 300 × 2 = 600; otherwise mFinalPrice keeps its old value and
	 * handlePrice uses the fee's own price. If no fee is found, an empty Fee is installed so later
	 * getFeeType and getPrice calls have an object.
	 */
	private void handleGoods() {
		if (mAct.getInitResponse() != null) { // 配置运营了商品
			mAct.mFeeinfoSchema = mAct.getInitResponse().getFee(mAct.getChargePoint());
			if (mAct.mFeeinfoSchema != null) {
				mChargepointTV.setText(mAct.getGoodsName()); // 需要支付的商品name
				if (mAct.mFeeinfoSchema.getFeeType() == 1) {
					mAct.mFinalPrice = mAct.getPrice() * mAct.getQuantity();
				}
				handlePrice();
			}
		}
		if (mAct.mFeeinfoSchema == null) {
			mAct.mFeeinfoSchema = new Fee();
		}
	}

	private void handlePrice() {
		if (mAct.mFeeinfoSchema.getFeeType() == 1) { // 开发者自己输入的价钱(不验证)
			miappayPriceTV.setText(mAct.convertToVCoin(mAct.mFinalPrice));
			// Each branch shows one amount twice: converted to coins, and as a yuan figure through
			// StringUtil.getPriceIgnoreZero.
			mRmbTv.setText("("+StringUtil.getPriceIgnoreZero(mAct.mFinalPrice,"")+"元)");
		} else {
			miappayPriceTV.setText(mAct.convertToVCoin(mAct.mFeeinfoSchema.getPrice()));
			mRmbTv.setText("("+StringUtil.getPriceIgnoreZero(mAct.mFeeinfoSchema.getPrice(),"") +"元)");
		}
	}

	/**
	 * Only channels of type 0 change the buttons. If several exist, the last one decides both
	 * mCurPaytypeSchema and visibility; if none exist, the buttons keep their previous state.
	 */
	private void handlePayButton() {
		//后台返回的支付方法
		ArrayList<Channel> payTypeList = mAct.getPayTypeList();
		for (Channel paytypeSchema : payTypeList) {
			int type = paytypeSchema.getType();
			if (type == 0) { // 目前只处理是否显示充值象限
				mAct.mCurPaytypeSchema = paytypeSchema;
                int price = mAct.getFinalPricePay(paytypeSchema);
                // With the cash row visible and selected, balance plus cash balance must cover the
                // price, e.g. 50 + 60 ≥ 100 shows pay, and a zero balance is allowed. Otherwise
                // the balance alone must be positive and at least the price, so price 0 with
                // balance 0 still shows charge.
                if(layout_cashbalance.getVisibility() == View.VISIBLE && mAct.isUseCashBalance()){
                    if (UserInfo.getInstance().balance >= 0 && UserInfo.getInstance().balance + UserInfo.getInstance().cashBalance >= price) {
                        mvPayBtn.setVisibility(View.VISIBLE); // 支付按钮，根据余额是否充足和支持的支付方式的不同而变化
                        mvChargeBtn.setVisibility(View.GONE);
                    } else {
                        mvPayBtn.setVisibility(View.GONE);
                        mvChargeBtn.setVisibility(View.VISIBLE);
                    }
                }else{
    				if (UserInfo.getInstance().balance > 0 && UserInfo.getInstance().balance >= price) {
    					mvPayBtn.setVisibility(View.VISIBLE); // 支付按钮，根据余额是否充足和支持的支付方式的不同而变化
    					mvChargeBtn.setVisibility(View.GONE);
    				} else {
    					mvPayBtn.setVisibility(View.GONE);
    					mvChargeBtn.setVisibility(View.VISIBLE);
    				}
                }
			}
		}
	}
	
	/**
	 * Shows and checks the cash-balance row whenever cash balance is positive. When setChecked
	 * changes the state, the checkbox listener updates the activity flag and re-runs
	 * handlePayButton.
	 */
	private void handleCashBalanceCheckBox(){
        ArrayList<Channel> payTypeList = mAct.getPayTypeList();
        for (Channel paytypeSchema : payTypeList) {
            int type = paytypeSchema.getType();
            if (type == 0) { // 目前只处理是否显示充值象限
                mAct.mCurPaytypeSchema = paytypeSchema;
                if (UserInfo.getInstance().cashBalance > 0) {
                    layout_cashbalance.setVisibility(View.VISIBLE);
                    cashCheck.setChecked(true);
                } else {
                    layout_cashbalance.setVisibility(View.GONE);
                    cashCheck.setChecked(false);
                }
            }
        }
    }
}
