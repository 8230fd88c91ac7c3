/*
 * Sends a string as a JSON POST body over HttpURLConnection and returns the reply text wrapped in
 * an HttpPkg. httpPost gets an open connection from getConnection, which writes the UTF-8 bytes,
 * then reads the reply through getHttpContent and getStreamString. The last connection is kept in
 * a field, so getContentType and getContentLength report headers only after httpPost has run on
 * the same instance. Errors are logged and turned into a null result rather than thrown.
 */
package com.lenovo.pay.service;

import com.lenovo.pay.mobile.utils.Constants;
import com.lenovo.pay.mobile.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 使用UTF-8编码格式
 */
public class HttpConnectWrapper {
    private final static String TAG = "paysdkhttp";
    /**
     * Connection of the most recent httpPost; it stays set after a successful call so the header
     * getters can read it.
     */
    private HttpURLConnection httpConn = null;
    private InputStream is = null;
    private HttpPkg mHttpPkg = null;

    /*******************************************************************************
     *          HTTP POST
     ******************************************************************************/

    public HttpPkg httpPost(String url, String postString,
                            Hashtable<String, String> requestProperty) throws IOException {

        HttpUtil.isLegalHttpUrl(url);
        String resString;
        try {
            // A null postString throws here and is caught below, so the method returns null.
            byte[] postdata = postString.getBytes("UTF-8");

            httpConn = getConnection(url, requestProperty, postdata);
            // getConnection swallows its own errors; null means the URL could not be parsed or
            // opened.
            if (httpConn == null) {
                return null;
            }

            // Throws IOException for any status other than 200 or 302, which the catch below turns
            // into a null result.
            InputStream is = getHttpContent(httpConn);
            resString = getStreamString(is);
            is.close();

        } catch (Exception je) {
            LogUtil.e(TAG, je.toString());
            return null;
        }

        try {
            // Only the body is set; a package built here carries no sign.
            mHttpPkg = new HttpPkg(resString);
        } catch (Exception e) {
            // the connection is only released when the package cannot be built
            if (httpConn != null) {
                try {
                    httpConn.disconnect();
                } catch (Exception ex) {
                } finally {

                    if (httpConn != null) {
                        httpConn.disconnect();
                        httpConn = null;
                    }
                }
            }
        }

        return mHttpPkg;
    }

    /**
     * Content type of the last connection, or null before any httpPost has opened one.
     */
    public String getContentType() {
        if (httpConn != null) {
            return httpConn.getContentType();
        } else {
            return null;
        }

    }

    /**
     * Treats 200 and 302 as success and returns the connection's input stream, which the caller
     * must close. For example, a 404 becomes an IOException whose message ends in 404.
     */
    public InputStream getHttpContent(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_MOVED_TEMP) {
                throw new IOException("connecting to the server error occurs,response code = "
                        + status);
            }

            is = conn.getInputStream();
        } catch (IOException e) {
            // Closes any stream left open, then rethrows so the caller still sees the original
            // error.
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception ioe) {
                }
            }

            throw e;
        }

        return is;
    }

    /**
     * Reads the stream to its end and joins the lines with the line breaks removed, so "a\nb"
     * gives "ab". It returns null for a null stream or on any read error, and it does not close
     * the stream.
     */
    public static String getStreamString(InputStream tInputStream) {
        try {
            if (tInputStream != null) {
                // No charset is passed, so the platform default decodes the bytes.
                BufferedReader tBufferedReader = new BufferedReader(new InputStreamReader(
                        tInputStream));
                StringBuffer tStringBuffer = new StringBuffer();
                String sTempOneLine = new String("");
                while ((sTempOneLine = tBufferedReader.readLine()) != null) {
                    tStringBuffer.append(sTempOneLine);
                }
                return tStringBuffer.toString();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Parses the Content-Length header of the last connection. It returns 0 when there is no
     * connection or the header is missing or empty; a non-numeric value throws
     * NumberFormatException.
     */
    public int getContentLength() {
        int cl = 0;

        if (httpConn != null) {
            String strLen = httpConn.getHeaderField("Content-Length");
            if (strLen != null && !"".equals(strLen)) {
                cl = Integer.parseInt(strLen);
            }
        }

        return cl;
    }

    /**
     * Opens a POST connection with the Constants timeouts, copies every caller property and writes
     * postdata when it is given. When urls has at least one element, urls[0] replaces url.
     * Exceptions are swallowed, so the result can be null.
     */
    private HttpURLConnection getConnection(String url, Hashtable<String, String> requestProperty,
                                            byte[] postdata, final String... urls) {
        String requestUrl = url;

        if (urls != null && urls.length > 0) {
            requestUrl = urls[0];
        }

        HttpURLConnection conn = null;
        OutputStream dos = null;

        try {
            URL goUrl = new URL(requestUrl);
            conn = (HttpURLConnection) goUrl.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // Set before the caller's properties, so a caller entry for Content-Type replaces it.
            conn.setRequestProperty("Content-Type", "application/json");

            conn.setConnectTimeout(Constants.HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(Constants.HTTP_READ_TIMEOUT);

            if (requestProperty != null) {
                Enumeration<String> perpertyKeys = requestProperty.keys();

                while (perpertyKeys.hasMoreElements()) {
                    String key = perpertyKeys.nextElement();
                    String value = requestProperty.get(key);
                    conn.setRequestProperty(key, value);
                }
            }

            if (postdata != null) {
                // The length is a byte count; for example, a 12-byte UTF-8 body sends "12".
                conn.setRequestProperty("Content-Length", Integer.toString(postdata.length));
                // Getting the output stream starts the connection, so every property must already
                // be set at this point.
                dos = conn.getOutputStream();
                dos.write(postdata, 0, postdata.length);
            }

        } catch (Exception e) {
        } finally {
            // Runs in finally, so the body stream is closed even when the write failed.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
        }

        return conn;
    }
}
