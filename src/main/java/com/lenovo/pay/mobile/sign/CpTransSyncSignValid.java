/*
 * Static RSA sign and verify helpers that pass data and keys on to Tools with a fixed UTF-8
 * charset; the private constructor keeps the class from being instantiated.
 */
package com.lenovo.pay.mobile.sign;

public class CpTransSyncSignValid {

    public final static String CHARSET = "utf-8";
   
    /**
     * 签名函数
     * 
     * @param transdata
     * @param privateKey
     * @return
     */
    public static String sign(String transdata, String privateKey) {
        String sign = Tools.sign(transdata, privateKey, CpTransSyncSignValid.CHARSET);
        return sign;
    }
    /**
     * 验签
     * 
     * @param publicKey
     * @param sign
     * @param transdata
     * @return
     */
    public static Boolean verifySign(String publicKey, String sign, String transdata) {
        if (Tools.verify(transdata, sign, publicKey, CpTransSyncSignValid.CHARSET))
            return true;
        else
            return false;
    }  
    
    /**
     * Same check as verifySign, but with the data first and the public key last in the argument
     * list.
     */
    public static Boolean validSign( String transdata,String sign,String publicKey ) {
        if (Tools.verify(transdata, sign, publicKey, CpTransSyncSignValid.CHARSET))
            return true;
        else
            return false;
    }  
    private CpTransSyncSignValid() {

    }
}
