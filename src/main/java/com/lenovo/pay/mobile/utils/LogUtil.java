/*
 * Writes messages to logcat under a tag and appends the same lines to a debug log file in the app
 * files folder once init has set the folder. The e, e2cp and d variants differ in the tag used,
 * the logcat level and whether empty messages are skipped; all share writeToLogFile.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = "paysdk";
    private static final boolean DEBUG = true;
    /**
     * Stays null until init runs, and while it is null messages go to logcat only.
     */
    private static File logDir;

    /** The log file goes to the app's own files folder, which other apps cannot read. */
    public static void init(Context context) {
        logDir = context.getApplicationContext().getFilesDir();
    }

    /**
     * The class and method names are not used; output goes under the fixed "paysdk" tag. Despite
     * the name, this e method, like the other two e methods, logs at info level.
     */
    public static void e(String classname, String methodname, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i(TAG, "+++++++" + msg);
            writeToLogFile(TAG,msg);
        }
    } 
    
    /**
     * Unlike the other methods, it logs at error level and does not skip empty or null messages.
     */
    public static void e2cp(String classname, String methodname, String msg) {
            Log.e(TAG, "+++++++" + msg);
            writeToLogFile(TAG,msg);
    }
    
    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, "+++++++" + msg);
            writeToLogFile(tag,msg);
        }
    }
    public static void e(String msg){
        if (!TextUtils.isEmpty(msg)) {
            Log.i(TAG, "+++++++" + msg);
            writeToLogFile(TAG,msg);
        }
    }
    
    public static void d(String tag, String msg){
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, "+++++++" + msg);
            writeToLogFile(tag,msg);
        }
    }
    
    
    /**
     * Appends one line per message in the form "yyyy-MM-dd HH:mm:ss|tag| message" ending in CRLF,
     * to debuginfo.log in the PLATFORMID_FOLDER subfolder. Any exception is caught and ignored, so
     * logging never fails the caller.
     */
    private static void writeToLogFile(String tag,String outPut) {
        if(!DEBUG){
            return;
        }

        try {
            if (logDir != null) {
                File logFolder = new File(logDir.getAbsolutePath() + File.separator + Constants.PLATFORMID_FOLDER);
                File logFile = new File(logDir.getAbsolutePath() + File.separator + Constants.PLATFORMID_FOLDER
                        + File.separator + "debuginfo.log");
                // Creates the folder and file on first use; mkdir makes only this one level, which
                // works because logDir comes from getFilesDir.
                if (!logFolder.exists()) {
                    logFolder.mkdir();
                    logFile.createNewFile();
                } else {
                    if(!logFile.exists()){
                        logFile.createNewFile();
                    }
                }
                // Opened in append mode, so earlier entries are kept and the file grows with each
                // message.
                FileOutputStream logStream = new FileOutputStream(logFile, true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                String curTime = sdf.format(new Date());
                String singleFlow = curTime+"|"+tag+"| " + outPut + "\r\n";
                // Converted with the platform default charset.
                byte[] writeBytes = singleFlow.getBytes();
                try {
                    logStream.write(writeBytes, 0, writeBytes.length);
                    logStream.flush();
                } finally {
                    logStream.close();
                }
            }
        } catch (Exception e) {
        }

    }
    
    private LogUtil() {

    }
}
