package com.lenovo.pay.mobile.sign;

import java.util.Map;

/**
 * 签名工具类
 */
public class Tools {

    private Tools() {

    }

    /**
     * Passes straight to SignCore, which decides how the parameters are ordered and joined.
     */
    public static String createLinkString(Map<String, String> params) {
        return SignCore.createLinkString(params);
    }

    /**
     * RSA签名
     * 
     * @param content
     *            待签名数据
     * @param privateKey
     *            商户私钥
     * @param input_charset
     *            编码格式
     * @return 签名值
     */

    public static String sign(String content, String privateKey, String input_charset) {
        // A thin delegate to Rsa. The content is encoded with input_charset before signing, so the
        // verifier must use the same charset.
        return Rsa.sign(content, privateKey, input_charset);
    }

    /**
     * RSA验签名检查
     * 
     * @param content
     *            待签名数据
     * @param sign
     *            签名值
     * @param publicKey
     *            验证用的公钥
     * @param charset
     *            编码格式
     * @return 验签结果
     */
    public static boolean verify(String content, String sign, String publicKey, String charset) {
        // Returns false when the signature does not match. The charset must match the one used for
        // signing.
        return Rsa.verify(content, sign, publicKey, charset);

    }

}
