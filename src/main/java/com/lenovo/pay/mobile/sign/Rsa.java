package com.lenovo.pay.mobile.sign;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名: SHA1withRSA over the content, keys and signature in base64
 * (private key PKCS#8, public key X.509).
 */
public class Rsa {

	/**
	 * sign and verify must use the same algorithm, or valid signatures will not match.
	 */
	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private Rsa() {

	}

	/**
	 * @return 签名值, or null when the key or the charset is not usable
	 */
	public static String sign(String content, String privateKey, String charset) {
		try {
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			// The verifying side must use the same charset, or the bytes and so the signature
			// differ.
			signature.update(content.getBytes(charset));
			// NO_WRAP keeps the signature on one line, so it can go into a k=v string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return 验签结果, false also when the key or the signature cannot be read
	 */
	public static boolean verify(String content, String sign, String publicKey, String charset) {
		try {
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(pubKey);
			signature.update(content.getBytes(charset));
			// A signature that is not valid base64 throws here and gives false below.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
