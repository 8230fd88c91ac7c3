/*
 * Signs a transaction JSON with a fresh 1024-bit RSA private key and checks that all three verify
 * entry points accept it and reject the same text once its money changes from 100 to 1000. A
 * second test feeds an empty private key and a key that does not parse, and expects a null
 * signature and a false verify rather than an exception.
 */
package com.lenovo.pay.mobile.sign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class CpTransSyncSignValidTest {

    private static final String TRANSDATA = "{\"exorderno\":\"order-1\",\"transid\":\"42\",\"money\":100,\"result\":0}";

    @Test
    public void aSignatureVerifiesAndAChangedTextDoesNot() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // Only the money changes, so a rejection comes from the signed text alone.
        String changed = TRANSDATA.replace("100", "1000");

        String sign = CpTransSyncSignValid.sign(TRANSDATA, privateKey);
        assertTrue(CpTransSyncSignValid.verifySign(publicKey, sign, TRANSDATA));
        assertTrue(CpTransSyncSignValid.validSign(TRANSDATA, sign, publicKey));
        assertTrue(Tools.verify(TRANSDATA, sign, publicKey, CpTransSyncSignValid.CHARSET));
        assertFalse(CpTransSyncSignValid.verifySign(publicKey, sign, changed));
        assertFalse(CpTransSyncSignValid.validSign(changed, sign, publicKey));
        assertFalse(Tools.verify(changed, sign, publicKey, CpTransSyncSignValid.CHARSET));
    }

    @Test
    public void aKeyThatIsNoKeyGivesNoSignature() {
        assertNull(Tools.sign(TRANSDATA, "", "utf-8"));
        // A Base64 signature with a public key that does not parse must give false.
        assertFalse(Tools.verify(TRANSDATA, "c2lnbg==", "not a key", "utf-8"));
    }
}
