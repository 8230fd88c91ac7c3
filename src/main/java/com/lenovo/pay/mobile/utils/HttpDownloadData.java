/*
 * Holds one HTTP download job: the source URL, the target paths, the request method and body, and
 * the byte counters that track progress. HttpDownloadThread reads the settings and updates the
 * sizes on its worker thread, while the callback reads progress on the main thread through
 * getDownloadProgress. The callback must be set with setCallback before the thread runs, because
 * every result is delivered through it.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;

import java.util.Map;

public class HttpDownloadData {

    private String url;
    private String filePath;
    private long fileSize = 0;
    private Context context;
    private long downloadSize = 0;
    private String fileSavePath;
    private String configFilePath;
    private String tmpFilePath;
    /**
     * Called by HttpDownloadThread's handler for each result code; a null here fails the first
     * delivered result.
     */
    private HttpDownloadCallback finishCallback;
    // 1：GET；其他：POST
    private int httpMethod = 0;
    private String postData = null;
    
    private Map<String, String> params;
    private String postProtocolName;
    private long postfileSize = 0;
    private long postSize = 0;

    /**
     * Both side files are derived from fileSavePath only here; setFileSavePath later does not
     * update them. Example: "/data/x/a.apk" gives "/data/x/a.apk.dat" and "/data/x/a.apk.tmp".
     */
    public HttpDownloadData(Context context, String url, String fileSavePath,
                            int method) {
        this.context = context;
        this.url = url;
        this.fileSavePath = fileSavePath;
        this.configFilePath = fileSavePath + ".dat";
        this.tmpFilePath = fileSavePath + ".tmp";
        this.httpMethod = method;
        // The body is null until setPostData, so a POST request needs it set before the thread
        // starts.
        this.postData = null;
        fileSize = 0;
        downloadSize = 0;
        postfileSize = 0;
        postSize = 0;
    }

    public Context getContext() {
        return context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setTmpFilePath(String tmpFilePath) {
        this.tmpFilePath = tmpFilePath;
    }

    public String getTmpFilePath() {
        return tmpFilePath;
    }

    public void setconfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public String getconfigFilePath() {
        return configFilePath;
    }

    public void setHttpMethod(int method) {
        this.httpMethod = method;
    }

    public int getHttpMethod() {
        return this.httpMethod;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return this.postData;
    }

    public void setCallback(HttpDownloadCallback callback) {
        this.finishCallback = callback;
    }

    public HttpDownloadCallback getCallback() {
        return this.finishCallback;
    }

    public void setFileSize(long size) {
        this.fileSize = size;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setDownloadSize(long size) {
        this.downloadSize = size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Integer percent, computed in long so large files do not overflow. Example: 512000 of 2048000
     * bytes gives 51200000 / 2048000 = 25. Returns 0 while fileSize is still 0.
     */
    public int getDownloadProgress() {
        return fileSize != 0 ? (int) (downloadSize * 100 / fileSize) : 0;
    }
    
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getPostProtocolName() {
        return postProtocolName;
    }

    public void setPostProtocolName(String postProtocolName) {
        this.postProtocolName = postProtocolName;
    }

    public long getPostFileSize() {
        return postfileSize;
    }

    public void setPostFileSize(long postFileSize) {
        this.postfileSize = postFileSize;
    }

    public long getPostSize() {
        return postSize;
    }

    public void setPostSize(long postSize) {
        this.postSize = postSize;
    }

    /**
     * Same percentage rule as getDownloadProgress, applied to the upload counters, with 0 when
     * postfileSize is 0.
     */
    public int getPostProgress() {
        return postfileSize != 0 ? (int) (postSize * 100 / postfileSize) : 0;
    }
}
