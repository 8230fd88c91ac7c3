package com.lenovo.pay.mobile.utils;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallet app's signing key under Robolectric. A certificate whose key has the release key's digest cannot be
 * made here, so the wallet's Signature that a test installs holds that digest itself, and getPublicKey reads it
 * back; ToolUtils' signature checks run as they are. Used with
 * {@code @Config(shadows = ShadowToolUtils.class, instrumentedPackages = "com.lenovo.pay.mobile.utils")}.
 */
@Implements(ToolUtils.class)
public class ShadowToolUtils {

    /**
     * Reading the bytes as ASCII means a test Signature made from the release key's digest text
     * returns that digest unchanged.
     */
    @Implementation
    protected static String getPublicKey(byte[] signature) {
        return new String(signature, StandardCharsets.US_ASCII);
    }
}
