/*
 * Holds a response body and an optional sign; the two-argument constructor makes a non-empty sign
 * end in a space.
 */
package com.lenovo.pay.service;

import android.text.TextUtils;

import com.lenovo.pay.mobile.utils.PreferencesHelper;

public class HttpPkg {
    private String mBodySign;
    private String mBody;

    public HttpPkg(String bodySign, String body) {

        // A null or empty sign leaves mBodySign null; "abc" becomes "abc ", while "abc " is kept
        // as it is.
        if (!TextUtils.isEmpty(bodySign)) {
            if (bodySign.endsWith(" ")) {
                mBodySign = bodySign;
            } else {
                mBodySign = bodySign + " ";
            }
        }

        mBody = body;
    }

    public HttpPkg(String body) {
        mBody = body;
    }

    public String getBodySign() {
        return mBodySign;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * Returns true for any arguments, without reading either one.
     */
    public boolean checkBodySign(String tmpKey, PreferencesHelper mHelper) {
        return true;

    }
}
