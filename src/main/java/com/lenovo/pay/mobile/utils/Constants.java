/*
 * Holds shared constants: HTTP timeouts, host addresses, payment result codes and fixed
 * identifiers that other classes read by name.
 */
package com.lenovo.pay.mobile.utils;

public class Constants {

    private Constants() {

    }
    /**
     * Both are 30 000 ms.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 30*1000;
    public static final int HTTP_READ_TIMEOUT = 30*1000;
    
    /** 线上版本 */
    public static final String HOST_PRODUCT = "http://vb.example/";
    /** 测试版本 */
    public static final String HOST_TEST = "http://vbtest.example/";
    /** QA版本 */
    public static final String HOST_QA = "http://cashier.example/";

    /**
     * Payment results form a block counting up from 1001: fail is 1002, cancel 1003 and handling
     * 1004.
     */
    public static final int PAY_SUCCESS = 1001;
    public static final int PAY_FAIL = PAY_SUCCESS + 1;
    public static final int PAY_CANCEL = PAY_SUCCESS + 2;
    public static final int PAY_HANDLING = PAY_SUCCESS + 3;
    public static final String CHARGE_ACTIVITY = "com.lenovo.lsf.account.VB_TYPE_CHOOSE";
    public static final String CLIENT_VERSION = "2.6.0";
    public static final String CLIENT_VERSION_HEAD = "LenovoGameCenter";
    public static final String ACCOUNT_TYPE ="com.lenovo.lsf.account";
    public static final String CHARGE_APK ="com.lenovo.lsf";
    public static final String RID = "cashier.example";
    public static final String H5MAIN_HOST = "https://vb.example";
    /**
     * Used by UpgradeApk as the fixed prefix of the cached type-1 APK file name.
     */
    public static final int ZUK_APK_VERSIONCODE = 4202074;
    /**
     * Name of the subfolder LogUtil creates in the app files folder for its log file.
     */
    public static final String PLATFORMID_FOLDER = ".lenovo";
    public static final String INPUT_PARAM = "input_param";
}
