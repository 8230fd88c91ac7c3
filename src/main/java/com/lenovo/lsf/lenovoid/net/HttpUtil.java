package com.lenovo.lsf.lenovoid.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtil {

    /**
     * Joins { key1, value1, key2, value2, ... } as a UTF-8 url-encoded query, "key1=value1&key2=value2".
     * A null value is sent empty.
     */
    public static String urlencode(String[] keyValuePairs) {
        StringBuilder sb = new StringBuilder();
        try {
            // A trailing key with no value is dropped: { "a", "1", "b" } gives "a=1".
            for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Spaces encode as "+", and a null value gives "key=".
                String value = keyValuePairs[i + 1] == null ? "" : keyValuePairs[i + 1];
                sb.append(URLEncoder.encode(keyValuePairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not reached.
            e.printStackTrace();
        }
        return sb.toString();
    }

    private HttpUtil() {
    }
}
