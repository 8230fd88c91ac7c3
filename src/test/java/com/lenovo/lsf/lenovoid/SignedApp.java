package com.lenovo.lsf.lenovoid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * On a device every app is signed; under Robolectric the app gets a signature here (the stand-in
 * key's certificate), which st requests send as the app's key.
 */
public final class SignedApp {

    public static void sign(Context context) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        // Opens the key store named by javax.net.ssl.trustStore; its certificate under the alias
        // below becomes the app's signature.
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, "standin".toCharArray());
        }
        // Replaces the installed package's signatures so that PackageManager reports this
        // certificate as the app's.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(store.getCertificate("standin").getEncoded())};
    }

    private SignedApp() {
    }
}
