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
    private static File logDir;

    /** The log file goes to the app's own files folder, which other apps cannot read. */
    public static void init(Context context) {
        logDir = context.getApplicationContext().getFilesDir();
    }

    public static void e(String classname, String methodname, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i(TAG, "+++++++" + msg);
            write2SDCard(TAG,msg);
        }
    } 
    
    public static void e2cp(String classname, String methodname, String msg) {
            Log.e(TAG, "+++++++" + msg);
            write2SDCard(TAG,msg);
    }
    
    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, "+++++++" + msg);
            write2SDCard(tag,msg);
        }
    }
    public static void e(String msg){
        if (!TextUtils.isEmpty(msg)) {
            Log.i(TAG, "+++++++" + msg);
            write2SDCard(TAG,msg);
        }
    }
    
    public static void d(String tag, String msg){
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, "+++++++" + msg);
            write2SDCard(tag,msg);
        }
    }
    
    
    private static void write2SDCard(String tag,String outPut) {
        if(!DEBUG){
            return;
        }
        boolean sdCardExist = logDir != null;

        try {
            if (sdCardExist) {
                File sdCardDir = logDir;
                File myFile1 = new File(sdCardDir.getAbsolutePath() + File.separator + Constants.PLATFORMID_FOLDER);
                File myFile2 = new File(sdCardDir.getAbsolutePath() + File.separator + Constants.PLATFORMID_FOLDER
                        + File.separator + "debuginfo.log");
                if (!myFile1.exists()) {
                    myFile1.mkdir();
                    myFile2.createNewFile();
                } else {
                    if(!myFile2.exists()){
                        myFile2.createNewFile();
                    }
                }
                FileOutputStream configFos = new FileOutputStream(myFile2, true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                String curTime = sdf.format(new Date());
                String singleFlow = curTime+"|"+tag+"| " + outPut + "\r\n";
                byte[] writeBytes = singleFlow.getBytes();
                try {
                    configFos.write(writeBytes, 0, writeBytes.length);
                    configFos.flush();
                } finally {
                    configFos.close();
                }
            }
        } catch (Exception e) {
        }

    }
    
    private LogUtil() {

    }
}
