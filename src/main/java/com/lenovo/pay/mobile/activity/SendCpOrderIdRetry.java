/*
 * Sends the order id and app id to the service, and when a non-null response reports an error,
 * sends it again after a delay. Every send, the first one included, goes through mHandler as
 * MSG_SEND_CP_ORDER_ID and reuses the request and listener kept in fields. requestCount counts the
 * retries left, which caps the total at three sends.
 */
package com.lenovo.pay.mobile.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.ServiceManager;
import com.lenovo.pay.service.message.request.SendCpOrderIdRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.statistics.AnalyticsTrackerEx;

public class SendCpOrderIdRetry {
    private static final int MSG_SEND_CP_ORDER_ID = 1;
    private SendCpOrderIdRequest request;
    private IServiceListener listener;
    private Activity mActivity;
    private int delayMillis;
    private int requestMaxTimes;
    private int requestCount;
    private PayActivity mPayActivity;


    public SendCpOrderIdRetry(PayActivity act) {
        mPayActivity = act;
        this.mActivity = mPayActivity.mActivity;
        this.delayMillis = 3000;
        this.requestMaxTimes = 2;
        // The count starts at 2, so there is at most one first send and two retries.
        this.requestCount = requestMaxTimes;
    }

    /**
     * A Handler built without a looper binds to the looper of the thread that creates this object,
     * and every send runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_CP_ORDER_ID:
                    //统计SendCpOrderIdRequest请求
                    AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_create_order", "req", null);
                    loopSendCpOderId(request, listener);
                    break;
            }
        }
    };

    /**
     * 循环发送cp订单号
     *
     * @param request
     * @param listener
     */
    private void loopSendCpOderId(SendCpOrderIdRequest request, IServiceListener listener) {
        ServiceManager.getInstance().sendCpOrderId(mActivity, request, listener);
    }

    /**
     * 发送cp订单号，返回失败时延时重发
     */
    public void sendCpOderId(String exOrderNo, String AppId) {
        request = new SendCpOrderIdRequest();
        request.setCpOrderId(exOrderNo);//cp订单号
        request.setAppID(AppId);//cp 应用id
        listener = new IServiceListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExeute(BaseResponse response) {
                // A null response records nothing and is never retried.
                if (response != null
                        && response.getErrorCode() == 0) {
                    //统计SendCpOrderIdRequest返回结果
                    AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_create_order", "ok", null);
                    AnalyticsTrackerEx.dataStatistics("send_cp_order_id_s", null);
                } else {//结果失败再重发
                    if (response != null) {
                        //统计SendCpOrderIdRequest返回结果
                        AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_create_order", "fail", "" + response.getErrorCode());
                        AnalyticsTrackerEx.dataStatistics("send_cp_order_id_f", null);
                        // Starting at 2, the first failure leaves 1 and schedules a resend, and
                        // the second leaves 0 and schedules another. A third failure schedules
                        // nothing more.
                        if (requestCount > 0) {
                            requestCount--;
                            // Each retry waits delayMillis, 3000 ms, after the failed response
                            // before resending.
                            mHandler.sendEmptyMessageDelayed(MSG_SEND_CP_ORDER_ID, delayMillis);
                        }
                    }
                }
            }

            @Override
            public void finishProgressDialog() {
            }

        };
        // The first send is posted rather than called directly, so it runs only after the current
        // message handling returns.
        mHandler.sendEmptyMessage(MSG_SEND_CP_ORDER_ID);
    }

}
