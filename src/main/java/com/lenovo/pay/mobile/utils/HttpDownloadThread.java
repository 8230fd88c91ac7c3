/*
 * Runs one HttpDownloadData job on its own thread and reports every outcome as an integer code to
 * the request's callback on the main thread. run checks for an active network, then startDownload
 * opens the connection, learns the total size from Content-Length or Content-Range, and streams
 * the body into the temp file while updating the request's byte counter. fileOperate then moves
 * the temp file onto the save path. All results pass through sendResultMsg and HttpFinishHandler,
 * so the callback never runs on the download thread.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

public class HttpDownloadThread extends Thread {

    private FileOutputStream fos;
    private File targetFile;
    /**
     * Starts at 0, so the first chunk read always passes the one-second check and sends a progress
     * result.
     */
    private long oldTimeTicks;
    private HttpDownloadData httpRequest;
    /**
     * Built on the main looper during field setup, so callbacks land on the main thread whichever
     * thread constructs this object.
     */
    private HttpFinishHandler myHttpFinishHandle = new HttpFinishHandler(Looper
            .getMainLooper());

    public HttpDownloadThread(HttpDownloadData request) {
        httpRequest = request;
    }

    @Override
    public void run() {
        // Locks the request for the whole download, so a second thread given the same request
        // waits until this one ends.
        synchronized (httpRequest) {
            boolean bConnect = false;
            ConnectivityManager connMgr = (ConnectivityManager) httpRequest
                    .getContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connMgr.getActiveNetworkInfo();

            if(network != null && network.isAvailable()){
                bConnect = true;
            }
            if (bConnect) {
                startDownload();
            } else {
                // 无可用网络
                sendResultMsg(5);
            }
        }
    }

    /**
     * Results: 0 success, 1 connection refused, 2 timeout, 3 non-200 reply or other error, 6 no
     * usable length, 8 progress, 13 CRC mismatch in an IOException message.
     */
    public void startDownload() {  
        try {
            URL url = new URL(httpRequest.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect waits up to 25 000 ms and each read up to 45 000 ms; when exceeded,
            // SocketTimeoutException maps to code 2.
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(45 * 1000);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");
            // Any method value other than 1 is treated as POST and sends getPostData() as the
            // body.
            if (httpRequest.getHttpMethod() == 1) {
                conn.setRequestMethod("GET");

            } else {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.connect();
                DataOutputStream out = new DataOutputStream(conn
                        .getOutputStream());
                out.writeBytes(httpRequest.getPostData());
                out.flush();
                out.close();
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A size already set on the request is kept; the header value only fills it while
                // fileSize is still 0.
                int i_content_length = conn.getContentLength();
                if (i_content_length > 0) {
                    if (httpRequest.getFileSize() == 0)
                        httpRequest.setFileSize(i_content_length);
                } else {
                    String str_content_range = conn
                            .getHeaderField("Content-Range");
                    if (str_content_range == null
                            || str_content_range.equals("")) {
                        sendResultMsg(6);
                        return;
                    }
                    // Takes the total after the slash. Example: "bytes 0-999/5000" gives 5000.
                    // Text that is not a number throws NumberFormatException, which the last catch
                    // turns into code 3.
                    int slash = str_content_range.indexOf("/");
                    String str_content_length = str_content_range
                            .substring(slash + 1);
                    i_content_length = Integer.parseInt(str_content_length);
                    if (i_content_length <= 0) {
                        sendResultMsg(6);
                        return;
                    }
                    if (httpRequest.getFileSize() == 0)
                        httpRequest.setFileSize(Integer
                                .parseInt(str_content_length));
                }
                // Writes to the temp path, not the save path, so an earlier complete file stays
                // untouched until fileOperate. The stream is not opened in append mode, so any old
                // temp content is replaced.
                targetFile = new File(httpRequest.getTmpFilePath());
                fos = new FileOutputStream(targetFile);
                InputStream input = conn.getInputStream();
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    // Adds onto the request's existing counter, so a request reused for a second
                    // download starts from its previous total.
                    long size = httpRequest.getDownloadSize() + len;
                    httpRequest.setDownloadSize(size);
                    // 每秒最多通知一次下载进度
                    if (Calendar.getInstance().getTimeInMillis() - oldTimeTicks >= 1000) {
                        oldTimeTicks = Calendar.getInstance().getTimeInMillis();
                        sendResultMsg(8);
                    }
                }
                input.close();
                fos.close();
                conn.disconnect();
                fileOperate();
            } else {
                sendResultMsg(3);
            }
        } catch (ConnectException e) {
            sendResultMsg(1);
        } catch (SocketTimeoutException e) {
            sendResultMsg(2);
        } catch (IOException e) {
            // Only an IOException whose message contains "CRC mismatch" gets its own code, 13; the
            // rest share code 3 with non-200 replies.
            String s = e.getMessage();
            if (s != null && s.contains("CRC mismatch")) {
                sendResultMsg(13);
            } else {
                sendResultMsg(3);
            }
        } catch (Exception e) {
            sendResultMsg(3);
        }
    }

    public HttpDownloadData getRequest() {
        return httpRequest;
    }

    /**
     * Packs the code into the message Bundle under "result" with what 4113, the only id
     * HttpFinishHandler acts on.
     */
    public void sendResultMsg(int msgCode) {
        Message m = new Message();
        m.what = 4113;
        Bundle bund = new Bundle();
        bund.putInt("result", msgCode);
        m.setData(bund);
        myHttpFinishHandle.sendMessage(m);
    }

    // 用下载完成的临时文件替换目标文件
    private void fileOperate() {
        // When the temp file is empty no result code is posted, so the callback hears nothing for
        // this run.
        File file = new File(httpRequest.getTmpFilePath());
        if (file.length() > 0) {
            File savedFile = new File(httpRequest.getFileSavePath());
            if (savedFile.exists()) {
                savedFile.delete();
            }
            File tmpFile = new File(httpRequest.getTmpFilePath());
            if (tmpFile.exists()) {
                // The old save file is deleted first so that renameTo has a free target; after a
                // successful rename the temp path no longer exists and the delete below does
                // nothing.
                tmpFile.renameTo(new File(httpRequest.getFileSavePath()));
            }
            tmpFile.delete();
            sendResultMsg(0);
        }
    }

    class HttpFinishHandler extends Handler {

        public HttpFinishHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unwraps the code and passes it with the request to the callback set on the
            // HttpDownloadData.
            if (msg.what == 4113) {
                int result = msg.getData().getInt("result");
                httpRequest.getCallback().finishCallback(httpRequest, result);
            }
            super.handleMessage(msg);
        }

    };
}
