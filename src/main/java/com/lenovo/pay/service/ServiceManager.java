/*
 * Runs the payment service calls as background HTTP tasks through one shared instance. Each public
 * call packs an endpoint path, its request, an empty typed response and a listener into a Param
 * and starts an HttpTask. The task checks the network on the UI thread, posts the request JSON
 * through HttpConnectWrapper on a worker thread, fills the response from the reply, and hands the
 * response to the listener back on the UI thread. Pay requests carry a sign made with the stored
 * key, and a reply with error code 2 leads to one st refresh and one retry.
 */
package com.lenovo.pay.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.mobile.sign.Tools;
import com.lenovo.pay.mobile.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.message.parameter.UserInfo;
import com.lenovo.pay.service.message.request.ApkUpdateInfoRequest;
import com.lenovo.pay.service.message.request.BaseRequest;
import com.lenovo.pay.service.message.request.EncryptRequest;
import com.lenovo.pay.service.message.request.InitRequest;
import com.lenovo.pay.service.message.request.PayRequest;
import com.lenovo.pay.service.message.request.SendCpOrderIdRequest;
import com.lenovo.pay.service.message.request.UserInfoRequest;
import com.lenovo.pay.service.message.response.ApkUpdateInfoResponse;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.EncryptResponse;
import com.lenovo.pay.service.message.response.InitResponse;
import com.lenovo.pay.service.message.response.NullResponse;
import com.lenovo.pay.service.message.response.PayResponse;
import com.lenovo.pay.service.message.response.SendCpOrderIdResponse;
import com.lenovo.pay.service.message.response.UserInfoResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class ServiceManager {


    private final static String URI_INIT = "mobile_cache.xhtml";
    private final static String URI_USERINFO = "mobile_check_balance.xhtml";
    private final static String URI_PAY = "mobile_pay.xhtml";
    private final static String URI_CREATE_ORDER = "mobile_create_order.xhtml";
    private final static String URI_ENCRYPT_ST = "st_pressure_tight_for_sdk.xhtml";
    private final static String URI_APKUPDATEINFO = "mobile_sdk_update.xhtml";
    private final static String URI_CHARGE = "mobile_charge.xhtml";


    private final static String TAG = "paysdkhttp";


    /**
     * Error code in a parsed reply that makes doInBackground fetch a new st and send the request
     * once more.
     */
    private final static int INVALID_ST = 2;

    /**
     * Key used to sign pay and charge requests. The worker thread reads it when such a request
     * runs, so it must be set before pay is called.
     */
    private String PRIVATE_KEY = "";


    /**
     * Process-wide holder for an update-info response; inside this class only the setter writes
     * it.
     */
    private static ApkUpdateInfoResponse apkUpdateResponse = null;

    public static ApkUpdateInfoResponse getApkUpdateResponse() {
        return apkUpdateResponse;
    }

    public static void setApkUpdateResponse(
            ApkUpdateInfoResponse mApkUpdateResponse) {
        ServiceManager.apkUpdateResponse = mApkUpdateResponse;
    }


    private ServiceManager() {
        PRIVATE_KEY = "";
    }

    public void setPRIVATE_KEY(String PRIVATE_KEY) {
        this.PRIVATE_KEY = PRIVATE_KEY;
    }

    public String getPRIVATE_KEY() {
        return PRIVATE_KEY;
    }


    /**
     * Behaves like HttpConnectWrapper.getStreamString: it joins the lines without breaks and
     * returns null for a null stream or on any error.
     */
    public static String getStreamString(InputStream tInputStream) {
        try {
            if (tInputStream != null) {
                BufferedReader tBufferedReader = new BufferedReader(
                        new InputStreamReader(tInputStream));
                StringBuffer tStringBuffer = new StringBuffer();
                String sTempOneLine = new String("");
                while ((sTempOneLine = tBufferedReader.readLine()) != null) {
                    tStringBuffer.append(sTempOneLine);
                }
                return tStringBuffer.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The instance is created when the class loads, so every call gets the same object.
     */
    public static synchronized ServiceManager getInstance() {
        return instance;
    }

    private static ServiceManager instance = new ServiceManager();

    /**
     * Each call starts a new AsyncTask, so calls must come from the UI thread, and the listener is
     * answered there.
     */
    public void init(Activity act, InitRequest request, IServiceListener listener) {
        new HttpTask(new Param(act, URI_INIT, request, new InitResponse(), listener)).execute();
    }

    public void userInfo(Activity act, UserInfoRequest request, IServiceListener listener) {
        new HttpTask(new Param(act, URI_USERINFO, request, new UserInfoResponse(), listener))
                .execute();
    }

    public void pay(Activity act, PayRequest request, IServiceListener listener) {

        new HttpTask(new Param(act, URI_PAY, request, new PayResponse(), listener)).execute();
    }

    public void  sendCpOrderId(Activity act, SendCpOrderIdRequest request,
                              IServiceListener listener) {
        new HttpTask(new Param(act, URI_CREATE_ORDER, request, new SendCpOrderIdResponse(),
                listener)).execute();
    }

    public void getEncryptKey(Activity act, EncryptRequest request, IServiceListener listener) {
        new HttpTask(new Param(act, URI_ENCRYPT_ST, request, new EncryptResponse(), listener))
                .execute();
    }

    public void getApkUpdateInfo(Activity act, ApkUpdateInfoRequest request,
                                 IServiceListener listener) {
        new HttpTask(new Param(act, URI_APKUPDATEINFO, request, new ApkUpdateInfoResponse(),
                listener)).execute();
    }

    /**
     * Per-call state shared by the three phases of the task; the response may be replaced by a
     * NullResponse that carries an error code.
     */
    private static class Param {
        public Activity context;
        public String uri;
        public BaseRequest request;
        public BaseResponse response;
        public IServiceListener listener;
        /**
         * When positive, doInBackground sleeps for this many milliseconds before sending; the
         * constructor leaves it at 0.
         */
        public int delayMillis = 0;

        public Param(Activity act, String uri, BaseRequest request, BaseResponse response,
                     IServiceListener listener) {
            context = act;
            this.uri = uri;
            this.request = request;
            this.response = response;
            this.listener = listener;
        }

    }

    /**
     * A non-static inner class, so the task can read the outer PRIVATE_KEY when it signs a
     * request.
     */
    class HttpTask extends AsyncTask<Void, Void, Void> {

        private Param param;

        /**
         * Result of the network check in onPreExecute; false makes doInBackground skip the
         * request.
         */
        private boolean netConnect = false;

        public HttpTask(Param param) {
            super();
            this.param = param;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (param == null) {
                return;
            }
            LogUtil.e(TAG, ToolUtils.getPayServerAddress(param.context) + param.uri);
            netConnect = ToolUtils.isNetworkAvailable(param.context);
            // When offline, the response becomes a NullResponse with RETCODE_UNNCONNECT, which
            // onPostExecute still delivers.
            if (!netConnect) {
                LogUtil.e("ServiceManager", "onPreExecute()",
                        "Network invalid, return RetCode = -2");
                param.response = new NullResponse();
                param.response.setErrorCode(BaseResponse.RETCODE_UNNCONNECT);
            }
            if (param.listener != null) {
                param.listener.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!netConnect) {
                return null;
            }
            if (param.delayMillis > 0) {
                try {
                    // An interrupted sleep is ignored and the request is still sent.
                    Thread.sleep(param.delayMillis);
                } catch (Exception e) {
                }
            }

            try {

                HttpPkg httpPkg = null;
                HttpConnectWrapper conn = new HttpConnectWrapper();

                String pkg = param.request.toJson();
                LogUtil.e(TAG, ToolUtils.getPayServerAddress(param.context) + param.uri);
                LogUtil.e(TAG, pkg);

                try {

                    Hashtable<String, String> reqProperty = new Hashtable<String, String>();

                    // Only pay and charge paths are signed. The sign is computed over
                    // request.toString(), not over the JSON body, and is sent as a "sign" header
                    // only when it is non-empty.
                    if (URI_CHARGE.equalsIgnoreCase(param.uri)
                            || URI_PAY.equalsIgnoreCase(param.uri)) {
                        String requestToSig = param.request.toString();
                        String sign = Tools.sign(requestToSig, PRIVATE_KEY, "utf-8");
                        if (!TextUtils.isEmpty(sign)) {
                            reqProperty.put("sign", sign);
                        }
                        LogUtil.e(TAG, "Session sign:" + sign);
                    }

                    // The full URL is the configured server address followed by the path, for
                    // example the address plus "mobile_pay.xhtml".
                    httpPkg = conn.httpPost(ToolUtils.getPayServerAddress(param.context) + param.uri,
                            pkg, reqProperty);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }

                if (httpPkg != null) {
                    String res = httpPkg.getBody();
                    LogUtil.e(TAG, res);
                    // Parses into the typed response made by the public call, so listeners can
                    // cast it to that type.
                    param.response.parseJson(res);

                    // 当转换错误为st过期是，重新获取st， 然后再尝试进行请求
                    if (param.response.getErrorCode() == INVALID_ST) {
                        // Fetches a new st; a null result ends the task with the code-2 response
                        // still in place.
                        String st = LenovoIDApi.getStData(param.context, "cashier.lenovomm.com",true);
                        if (st != null) {
                            UserInfo.getInstance().setSt(st);
                            // The new st is stored in the shared UserInfo and also set on this
                            // request before the request is rebuilt.
                            param.request.setAuthName(st);
                        } else {
                            return null;
                        }

                        // The request is rebuilt and re-signed so that the retry carries the new
                        // st; only this one retry is made.
                        pkg = param.request.toJson();
                        LogUtil.e(TAG, ToolUtils.getPayServerAddress(param.context) + param.uri);
                        LogUtil.e(TAG, pkg);

                        try {

                            Hashtable<String, String> reqProperty = new Hashtable<String, String>();

                            if (URI_CHARGE.equalsIgnoreCase(param.uri)
                                    || URI_PAY.equalsIgnoreCase(param.uri)) {
                                String requestToSig = param.request.toString();
                                String sign = Tools.sign(requestToSig, PRIVATE_KEY, "utf-8");
                                if (!TextUtils.isEmpty(sign)) {
                                    reqProperty.put("sign", sign);
                                }
                                LogUtil.e(TAG, "Session sign:" + sign);
                            }

                            httpPkg = conn.httpPost(ToolUtils.getPayServerAddress(param.context) + param.uri, pkg, reqProperty);
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.toString());
                        }
                        // If the retry gets no reply, the response keeps the values parsed from
                        // the first reply.
                        if (httpPkg != null) {
                            res = httpPkg.getBody();
                            LogUtil.e(TAG, res);
                            param.response.parseJson(res);
                        }
                    }
                } else {
                    // The first post returned no package, so the response reports
                    // RETCODE_NETWORK_EXCEPTION_NO_RESP.
                    param.response = new NullResponse();
                    param.response.setErrorCode(BaseResponse.RETCODE_NETWORK_EXCEPTION_NO_RESP);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
                // Any other failure, such as one in toJson or parseJson, replaces the response
                // with RETCODE_NETWORK_EXCEPTION.
                param.response = new NullResponse();
                param.response.setErrorCode(BaseResponse.RETCODE_NETWORK_EXCEPTION);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LogUtil.e("onPostExecute param=" + param + "=param.listener ==" + param.listener);
            // Runs on the UI thread and delivers whatever response the earlier phases left,
            // whether success or error.
            if (param != null && param.listener != null) {
                param.listener.onPostExeute(param.response);
            }
        }
    }
}
