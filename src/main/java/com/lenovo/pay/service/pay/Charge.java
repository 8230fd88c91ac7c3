/*
 * Tops up the user's balance when it cannot cover a purchase, then retries the payment. charge()
 * takes the account app's update info from the ServiceManager cache or fetches it, copying it into
 * fields. handleApkCharge() then uses it to choose among charging through the installed account
 * app, asking the user to download or upgrade that app, and opening a web charge page. Before the
 * app is launched, the user is made to be online and logged in and an encrypted key is fetched.
 * onChargeResult() takes the balance reported afterwards and calls pay(false) if funds now
 * suffice.
 */
package com.lenovo.pay.service.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pay.api.IApkLoginResultCallback;
import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.activity.PayActivity;
import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.ui.MyConfirmDialog;
import com.lenovo.pay.mobile.ui.MyMessageDialog;
import com.lenovo.pay.mobile.ui.MyProgressDialog;
import com.lenovo.pay.mobile.updateapk.CheckApkLogin;
import com.lenovo.pay.mobile.updateapk.UpgradeApk;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.ProgressServiceListener;
import com.lenovo.pay.service.ServiceManager;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.ApkUpdateInfoRequest;
import com.lenovo.pay.service.message.request.EncryptRequest;
import com.lenovo.pay.service.message.response.ApkUpdateInfoResponse;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.EncryptResponse;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Charge {
    protected static final String TAG = "paysdk";
    /**
     * Copied from the update response in charge() and passed with UpdateVersionCode and
     * bForcedUpdate to ToolUtils.isApkUpdate to decide whether the installed app must be upgraded
     * first.
     */
    private long baseVersionCode;
    /**
     * Also handed to UpgradeApk with updateDownloadUrl when the user accepts the download prompt.
     */
    private long UpdateVersionCode;
    private String updateDownloadUrl;
    /**
     * Download variant passed to UpgradeApk: 0 for the first signature check, 1 for the second. If
     * neither check passes, showDownLoadTip leaves the value from any earlier call, which starts
     * at 0.
     */
    private int apkType = 0;
    private PayActivity payAct;
    /**
     * Filled in chargeViaApkJudgement() only after the encrypt call succeeds, and read by
     * chargeViaApk() into the charge parameters.
     */
    private String stEncrptKey;
    private boolean bForcedUpdate = false;

    public Charge(PayActivity activity) {
        super();
        payAct = activity;
    }

    /**
     * Expects JSON with an integer "balance"; if it is missing or the text is not an object, the
     * exception is caught and nothing changes. An empty string is ignored.
     */
    public void onChargeResult(String json) {

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
                int balance = jsonObject.getInt("balance");
                // The balance is stored before the UI work is posted, so refreshUI() and the
                // checks below see the new value.
                UserInfo.getInstance().setBalance(balance);
                // The refresh, the toast and the payment call run on the UI thread.
                payAct.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新界面
                        payAct.refreshUI();

                        if (payAct.isUseCashBalance()) {
                            // Example with price 100, balance 80 and cash balance 30: 80 + 30 =
                            // 110 >= 100, so payment proceeds. Without cash balance the check
                            // below compares 80 against 100 and shows the toast instead.
                            if (UserInfo.getInstance().balance + UserInfo.getInstance().cashBalance >= payAct.mFeeinfoSchema.getPrice())// 判断余额和代金券的总和是否足够支付商品价格
                            {
                                payAct.pay(false); // 调用支付接口
                            }
                            else {
                                Toast.makeText(payAct.mActivity,
                                        ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_error_insufficient_aftercharging_text"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (UserInfo.getInstance().balance >= payAct.mFeeinfoSchema.getPrice()) {// 只判断余额
                                payAct.pay(false); // 调用支付接口
                            } else {
                                Toast.makeText(payAct.mActivity,
                                        ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_error_insufficient_aftercharging_text"),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shown when login through the account app fails. The default text is replaced when the second
     * signature check passes.
     */
    private void showAccountTip() {
        String message = payAct.mActivity.getResources().getString(
                ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_account_apk_offline_tip"));
        if (ToolUtils.isZukSignatureOK(payAct.mActivity)) {
            message = payAct.mActivity.getResources().getString(
                    ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_account_zuk_apk_offline_tip"));
        }

        MyConfirmDialog alert = new MyConfirmDialog(payAct.mActivity);

        alert.setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
                .setOnSureEvent(new MyClickListener() {
                    public void onDlgClick(View view) {
                        // Opens the account app's settings screen by explicit class name. Any
                        // exception, such as the activity not being found, is caught and only
                        // printed.
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.lenovo.lsf", "com.lenovo.lsf.account.PsUserSettingActivity");
                            payAct.mActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelEvent(new MyClickListener() {
                    public void onDlgClick(View view) {

                    }
                }).show();
    }

    /**
     * 通过APK充值
     */
    public void charge() {
        // A cached response skips the network request. Only a successful fetch below is stored in
        // the cache, so later calls reuse it.
        if (ServiceManager.getApkUpdateResponse() != null) {
            baseVersionCode = ServiceManager.getApkUpdateResponse().getBaseVersionCode();
            UpdateVersionCode = ServiceManager.getApkUpdateResponse().getUpdateVersionCode();
            updateDownloadUrl = ServiceManager.getApkUpdateResponse().getDownLoadUrl();
            bForcedUpdate = ServiceManager.getApkUpdateResponse().isForcedUpdate();

            handleApkCharge();

        } else {
            ApkUpdateInfoRequest request = new ApkUpdateInfoRequest();
            int payingTip = ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_get_login_info_text");
            ServiceManager.getInstance().getApkUpdateInfo(payAct.mActivity, request,
                    new ProgressServiceListener(payAct.mActivity, payingTip) {
                        @Override
                        public void onPostExeute(BaseResponse baseResponse) {
                            try {
                                // The progress dialog is dismissed first so it never stays behind
                                // the error dialog or the next step.
                                finishProgressDialog();
                                if (baseResponse.getErrorCode() == 0) {
                                    ApkUpdateInfoResponse apkUpdateInfoResponse = (ApkUpdateInfoResponse) baseResponse;

                                    ServiceManager.setApkUpdateResponse(apkUpdateInfoResponse);

                                    baseVersionCode = apkUpdateInfoResponse.getBaseVersionCode();
                                    UpdateVersionCode = apkUpdateInfoResponse.getUpdateVersionCode();
                                    updateDownloadUrl = apkUpdateInfoResponse.getDownLoadUrl();
                                    bForcedUpdate = apkUpdateInfoResponse.isForcedUpdate();

                                    handleApkCharge();
                                } else {
                                    // With no server message, the network-failure text is used so
                                    // the dialog is never blank. This path ends there and no
                                    // charge starts.
                                    if (TextUtils.isEmpty(baseResponse.getErrorMsg())) {
                                        baseResponse.setErrorMsg(payAct.mActivity
                                                .getResources()
                                                .getString(
                                                        ResourceProxy.getString(payAct.mActivity,
                                                                "com_lenovo_pay_error_network_failed_text")));
                                    }
                                    new MyMessageDialog(payAct.mActivity)
                                            .setMessage(baseResponse.getErrorMsg()).setCancelable(false)
                                            .setCanceledOnTouchOutside(false).setOnSureEvent(new MyClickListener() {
                                        public void onDlgClick(View view) {

                                        }
                                    }).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Returns without charging if the app is not installed, since the user is sent to download it.
     * If it is installed but neither signature check passes, the web page is used. Otherwise the
     * app must need no upgrade (first signature) or report it can pay (second signature), or the
     * download prompt is shown.
     */
    private void handleApkCharge() {
        if (ToolUtils.isApkInstall(payAct.mActivity)) {
            if (ToolUtils.isSignatureOK(payAct.mActivity) || ToolUtils.isZukSignatureOK(payAct.mActivity)) {
                if ((ToolUtils.isSignatureOK(payAct.mActivity) && !ToolUtils.isApkUpdate(payAct.mActivity,
                        baseVersionCode, UpdateVersionCode, bForcedUpdate))
                        || (ToolUtils.isZukSignatureOK(payAct.mActivity) && ToolUtils
                                .isZukApkCanPay(payAct.mActivity))) {
                    // A non-empty account name in the app means the user is already logged in
                    // there. Otherwise CheckApkLogin runs, and a result of 1 continues to the
                    // charge while any other value shows the account tip.
                    if (!TextUtils.isEmpty(ToolUtils.getApkAccount(payAct.mActivity)))
                        startApkCharge();
                    else {
                        // The context is set on the shared CheckApkLogin instance before ApkLogin
                        // is called, so the login runs against this activity.
                        CheckApkLogin.getInstance(payAct.mActivity).setContext(payAct.mActivity);
                        CheckApkLogin.getInstance(payAct.mActivity).ApkLogin(true, new IApkLoginResultCallback() {

                            @Override
                            public void onResult(int ret) {
                                if (1 == ret) {
                                    startApkCharge();
                                } else {
                                    showAccountTip();
                                }
                            }
                        });
                    }

                } else {
                    showDownLoadTip();
                }

            } else {
                chargeViaH5();
            }
        } else {
            showDownLoadTip();
        }
    }

    /**
     * The title, button and download action are the same for both app variants. Only the message
     * and apkType differ.
     */
    private void showDownLoadTip() {
        String message = payAct.mActivity.getResources().getString(
                ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_update_tip_text"));
        if (ToolUtils.isSignatureOK(payAct.mActivity)) {
            apkType = 0;
            message = payAct.mActivity.getResources().getString(
                    ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_update_tip_text"));
        } else if (ToolUtils.isZukSignatureOK(payAct.mActivity)) {
            apkType = 1;
            message = payAct.mActivity.getResources().getString(
                    ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_zuk_update_tip_text"));
        }
        new MyMessageDialog(payAct.mActivity)
                .setTitle(
                        payAct.mActivity.getResources().getString(
                                ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_update_title_text")))
                .setMessage(message)
                .setBtnText(
                        payAct.mActivity.getResources().getString(
                                ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_update_btn_text"))).setCancelable(false)
                .setCanceledOnTouchOutside(false).setOnSureEvent(new MyClickListener() {
                    public void onDlgClick(View view) {
                        // Uses the fields set by charge() and apkType just set above, so those
                        // must be filled before this dialog is shown.
                        new UpgradeApk(payAct.mActivity, apkType, updateDownloadUrl, UpdateVersionCode).startDownload(
                                new ICallBack<Integer>() {

                                    @Override
                                    public void onCallBack(Integer result) {
                                        if (result == 0) {
                                        }
                                    }
                                }, true);
                    }
                }).show();
    }

    /**
     * When not online, a quick login fetches a new st. On failure the st is cleared and the flow
     * stops. On success the balance is refreshed before chargeViaApkJudgement(), so needCharge is
     * computed from a current balance.
     */
    private void startApkCharge() {
        if (LOGIN_STATUS.ONLINE != LenovoIDApi.getStatus(payAct.mActivity)) {
            Toast.makeText(payAct.mActivity,
                    ResourceProxy.getString(payAct.mActivity, "com_lenovo_pay_error_account_expired_text"), Toast.LENGTH_SHORT)
                    .show();
            LenovoIDApi.getStDataByQuickLogin(payAct.mActivity, "cashier.payment.example", new OnAuthenListener() {
                @Override
                public void onFinished(boolean success, String result) {
                    if (success) {
                        LogUtil.e(TAG, "getLenovoSt success");
                        UserInfo.getInstance().setSt(result);
                    } else {
                        LogUtil.e(TAG, "getLenovoSt failed");
                        UserInfo.getInstance().setSt("");
                    }

                    if (success) {
                        // The login callback posts to the UI thread because it shows and dismisses
                        // a progress dialog.
                        payAct.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新余额后再判断充值方式
                                MyProgressDialog.showProgressDialog(
                                        payAct.mActivity,
                                        ResourceProxy.getString(payAct.mActivity,
                                                "com_lenovo_pay_balancing_text"));
                                // The refresh result is not checked: the charge decision runs once
                                // the refresh reports back, whatever its value.
                                payAct.refreshBalance(new ICallBack<Integer>() {
                                    @Override
                                    public void onCallBack(Integer result) {
                                        MyProgressDialog.dismissLoadingDialog();
                                        chargeViaApkJudgement();
                                    }
                                });
                            }
                        });
                    }
                }
            }, true, null);
        } else {
            chargeViaApkJudgement();
        }
    }

    private void chargeViaApkJudgement() {
        // Clears any key from an earlier run so a failed encrypt call cannot leave an old key for
        // chargeViaApk(). On a nonzero error code nothing further happens here.
        stEncrptKey = "";
        EncryptRequest request = new EncryptRequest();
        request.setAppID(payAct.getAppId());
        request.setAuthName(UserInfo.getInstance().mSt);
        Pay pay = new Pay();
        pay.makeEncrypt(payAct, payAct.mActivity, request, new ICallBack<EncryptResponse>() {

            @Override
            public void onCallBack(EncryptResponse result) {
                // chargeViaApk() returns 2 if the account app could not be launched. The confirm
                // dialog then offers the web page on cancel and does nothing on confirm. It
                // returns 1 when no top-up is needed, so pay(true) runs directly. It returns 0
                // (launched) or -1 (no app id or JSON failure) with no further step.
                if (result.getErrorCode() == 0) {
                    stEncrptKey = result.getEncryptKey();
                    int chargeResult = chargeViaApk();
                    if (2 == chargeResult) {
                        new MyConfirmDialog(payAct.mActivity)
                                .setMessage(
                                        payAct.mActivity
                                                .getResources()
                                                .getString(
                                                        ResourceProxy.getString(payAct.mActivity,
                                                                "com_lenovo_pay_idapk_lowversion_text"))).setCancelable(false)
                                .setCanceledOnTouchOutside(false).setOnSureEvent(new MyClickListener() {
                                    public void onDlgClick(View view) {

                                    }
                                }).setOnCancelEvent(new MyClickListener() {
                                    public void onDlgClick(View view) {
                                        chargeViaH5();
                                    }
                                }).show();
                    } else if (1 == chargeResult) {
                        payAct.pay(true);
                    }
                }
            }
        });
    }

    /**
     * Returns -1 by default; this value is also kept when the app id is empty or building the JSON
     * fails.
     */
    private int chargeViaApk() {
        int result = -1;

        if (!TextUtils.isEmpty(payAct.getAppId())) {
            // Example with final price 100 and balance 30: needCharge = 70. If cash balance 50 is
            // also used, the branch below gives 100 - 30 - 50 = 20. If the balance alone were 120,
            // needCharge would be -20 and the result 1.
            int needCharge = payAct.getFinalPricePay(payAct.mCurPaytypeSchema) - UserInfo.getInstance().balance;

            if (payAct.isUseCashBalance()) {
                needCharge = payAct.getFinalPricePay(payAct.mCurPaytypeSchema) - UserInfo.getInstance().balance
                        - UserInfo.getInstance().cashBalance;
            }

            if (needCharge > 0) {
                JSONObject json = new JSONObject();

                try {
                    json.put("appId", payAct.getAppId());
                    json.put("appKey", payAct.getAppKey());
                    if (!TextUtils.isEmpty(payAct.getChildChannel())) {
                        // The child channel is joined to the order id with "@@", so order "A1" and
                        // channel "B" become "A1@@B".
                        json.put("cpOrderID", payAct.getCpOrderId() + "@@" + payAct.getChildChannel());
                    } else {
                        json.put("cpOrderID", payAct.getCpOrderId());
                    }
                    json.put("st", UserInfo.getInstance().mSt);
                    // Empty only if the encrypt step did not set it; chargeViaApkJudgement() calls
                    // this method only after a successful encrypt.
                    json.put("stEncrptKey", stEncrptKey);
                    json.put("fee", payAct.getFinalPricePay(payAct.mCurPaytypeSchema));
                    json.put("needCharge", needCharge);
                    json.put("balance", UserInfo.getInstance().balance);
                    json.put("accountName", UserInfo.getInstance().userName);
                    json.put("orderDesc", payAct.getGoodsName());
                    String chargeParams = json.toString();

                    try {
                        AnalyticsTrackerEx.dataStatistics("show_apk_charge_view",
                                null);
                        // The intent is tied to the account app's package and started for a result
                        // under PayActivity.CHARGE_REQUESTCODE, so the outcome comes back to the
                        // pay activity.
                        Intent intent = new Intent("com.lenovo.lsf.account.VB_TYPE_CHOOSE");
                        intent.setPackage("com.lenovo.lsf");
                        intent.putExtra("charge_params", chargeParams);
                        intent.putExtra("charge_from_game_sdk_new", true);
                        intent.putExtra("current_account", LenovoIDApi.getUserName(payAct.mActivity));
                        payAct.mActivity.startActivityForResult(intent, PayActivity.CHARGE_REQUESTCODE);
                        result = 0;
                        Log.i(TAG, "start charging activity.");
                    } catch (Exception e) {
                        AnalyticsTrackerEx.dataStatistics("show_apk_charge_view_failed",
                                null);
                        // A failed launch is recorded in analytics and reported as 2, which leads
                        // the caller to offer the web page.
                        result = 2;
                        Log.i(TAG, "start charging activity failed.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Fallback when the account app cannot be used: the fixed charge URL is opened by whatever
     * handles ACTION_VIEW. No result comes back to this class.
     */
    private void chargeViaH5() {
        Uri uri = Uri.parse("https://vb.payment.example");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        payAct.mActivity.startActivity(it);
    }
}
