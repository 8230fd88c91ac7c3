package com.lenovo.pay.service;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Tells whether the url is a well formed http or https url.
     */
    public static boolean isLegalHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // new URL only checks that Java knows the scheme, so the protocol is compared as well.
            // An ftp url parses but gives false.
            String protocol = new URL(url).getProtocol();
            return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
