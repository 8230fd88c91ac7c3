/*
 * Downloads the account client APK chosen by apkType and optionally opens the system installer on
 * it. The constructor fixes the download URL, and startDownload works out a local file under the
 * app's files folder, reusing it if it already exists. Otherwise it starts an HttpDownloadThread
 * on an HttpDownloadData request and shows a progress dialog. Result codes then come back on the
 * main thread: 8 updates the progress bar, 0 finishes (and may install), and any other code ends
 * in fail, which reports the code and shows an error dialog.
 */
package com.lenovo.pay.mobile.updateapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.ui.MyMessageDialog;
import com.lenovo.pay.mobile.ui.MyProgressBarDialog;
import com.lenovo.pay.mobile.utils.Constants;
import com.lenovo.pay.mobile.utils.HttpDownloadCallback;
import com.lenovo.pay.mobile.utils.HttpDownloadData;
import com.lenovo.pay.mobile.utils.HttpDownloadThread;
import com.lenovo.pay.mobile.utils.ResourceProxy;

import java.io.File;

public class UpgradeApk {
    private static final String lenovoidapkdownloadUrl = "http://apk-downloads.example/adpserver/DLBIDFS?ds=33247_3528482&rt=POL";
    private static final String zukapkdownloadUrl = "http://apk-downloads.example/adpserver/DLBIDFS?ds=32781_2508100&rt=POL";
    private static final String motoapkdownloadUrl = "";
    private ICallBack<Integer> callback;
    private String downloadurl;
    // 0：lenovoid；1：zuk；2：moto
    private int apkType = 0;
    /**
     * Only used to name the cached file for apkType 0, so each version code gets its own file.
     */
    private long updateVersionCode = 0;
    private Context context;
    private HttpDownloadData updateRequest;
    private HttpDownloadThread thread;
    /**
     * apkType 0 and 1 use apkUpdateUrl when it is non-empty and otherwise their built-in default.
     * apkType 2 takes motoapkdownloadUrl. Any other type keeps the type-0 default set just below.
     */
    public UpgradeApk(Context context,int apktype,String apkUpdateUrl,long uvCode){
        this.context = context;
        this.apkType = apktype;
        this.downloadurl=lenovoidapkdownloadUrl;
        this.updateVersionCode=uvCode;
        if(apkType == 0){
            if(!TextUtils.isEmpty(apkUpdateUrl)){
                this.downloadurl=apkUpdateUrl;
            }else{
                this.downloadurl=lenovoidapkdownloadUrl;
            }
        }else if(apkType == 1){
            if(!TextUtils.isEmpty(apkUpdateUrl)){
                this.downloadurl=apkUpdateUrl;
            }else{
                this.downloadurl=zukapkdownloadUrl;
            }
        }else if(apkType == 2){
            //如需下载moto apk，可自行查询下载地址，然后将下载地址通过 apkUpdateUrl传入。
            this.downloadurl=motoapkdownloadUrl;
        }
    }
    /** 开始更新
     * @param callback
     * @param startInsall 下载完成后是否立即安装
     */
    public void startDownload(ICallBack<Integer> callback,boolean startInsall){
        // myPath stays empty for apkType 2 and for any unknown type, which skips the cached-file
        // check below.
        this.callback=callback;
        String myPath = "";
        
            if(apkType == 0){
                // Example: with updateVersionCode 123 the file is the files folder plus
                // "/123lenovoid.apk"; type 1 instead uses the fixed ZUK_APK_VERSIONCODE, giving
                // "/4202074zukid.apk".
                myPath=context.getFilesDir()+File.separator+updateVersionCode+"lenovoid.apk";
            }else if(apkType == 1){
                myPath=context.getFilesDir()+File.separator+Constants.ZUK_APK_VERSIONCODE+"zukid.apk";
            }else if(apkType == 2){
                //自行根据情况调整
                myPath = "";
            }
        
        // An existing file counts as a finished download: no network call and no dialog, just an
        // optional install and a 0 result to the callback.
        if(!TextUtils.isEmpty(myPath)){
            File apkFile = new File(myPath);
            if(apkFile.exists()){
                if(startInsall){
                    installApk(context,myPath);
                }
                finish();
                
                return;
            }
        }

        // Method 1 makes HttpDownloadThread issue a GET. The thread writes to myPath + ".tmp" and
        // renames that to myPath when the download completes.
        updateRequest=new HttpDownloadData(context, downloadurl, myPath, 1);
        updateRequest.setCallback(new HttpDownloadCallback() {

            @Override
            public void finishCallback(HttpDownloadData request, int resultMsg) {
                // clearUpdateProgress sets updateRequest to null, so once a final result has been
                // handled any later progress messages are ignored.
                if (updateRequest != null) {
                    switch (resultMsg) {

                        case 0:
                            clearUpdateProgress();
                            // Makes the saved file readable by all users, not just its owner,
                            // before its path goes to the installer.
                            new File(request.getFileSavePath()).setReadable(true, false);
                            
                            if(startInsall){
                                installApk(context,request.getFileSavePath());
                            }
                            finish();
                            break;
                        // Progress result: getDownloadProgress gives a 0 to 100 percentage
                        // computed from the bytes received so far.
                        case 8:
                            int progress = updateRequest.getDownloadProgress();
                            MyProgressBarDialog.setProgress(context, progress);
                            break;
                        // Every other code is a failure from HttpDownloadThread: 1 connection
                        // refused, 2 timeout, 3 other error or non-200 reply, 5 no network, 6
                        // unknown length, 13 CRC mismatch.
                        default:
                            clearUpdateProgress();
                            fail(resultMsg);
                    }
                }
            }

        });

        thread = new HttpDownloadThread(updateRequest);
        thread.start();
        // Results are posted to the main looper, so when startDownload runs on the main thread no
        // callback can run before this dialog is shown.
        initProgressDialog();
    }
    
    

    
    /**
     * Dismisses the progress bar and drops the request so the callback above ignores anything that
     * arrives later.
     */
    private void clearUpdateProgress() {
        MyProgressBarDialog.dismissLoadingDialog();
        if (updateRequest != null) {
            updateRequest = null;
        }

    }
    
    /**
     * Picks the dialog text by apkType; unknown types fall back to the type-0 text.
     */
    private void initProgressDialog(){
        if(apkType==0){
            MyProgressBarDialog.showProgressDialog(context,
                    ResourceProxy.getString(context, "com_lenovo_pay_downloading_text"));
        }else if(apkType==1){
            MyProgressBarDialog.showProgressDialog(context,
                    ResourceProxy.getString(context, "com_lenovo_pay_zuk_downloading_text"));
        }else if(apkType==2){
            MyProgressBarDialog.showProgressDialog(context,
                    ResourceProxy.getString(context, "com_lenovo_pay_moto_downloading_text"));
        }else{
            MyProgressBarDialog.showProgressDialog(context,
                    ResourceProxy.getString(context, "com_lenovo_pay_downloading_text"));
        }
        
    }
    
    

    /**
     * Asks the system to open the file with the APK mime type, which hands it to the package
     * installer.
     */
    private static void installApk(Context context, String filepath) {
        Uri uri = Uri.fromFile(new File(filepath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    /**
     * Reports 0 to the callback, both for a fresh download and for a reused cached file.
     */
    private void finish(){
        if(callback != null){
            callback.onCallBack(0);
        }
    }
    /**
     * The callback gets the raw result code before the dialog is built, so callers can react even
     * though the dialog blocks the user.
     */
    private void fail(int errorCode){
        if(callback != null){
            callback.onCallBack(errorCode);
        }
        // Default text, kept for any apkType other than 1 and 2.
        String noapk_text=context.getResources().getString(ResourceProxy.getString(context, "com_lenovo_pay_error_download_idapk_text"));
        if(apkType==0){
            noapk_text=context.getResources().getString(ResourceProxy.getString(context, "com_lenovo_pay_error_download_idapk_text"));
        }else if(apkType==1){
            noapk_text=context.getResources().getString(ResourceProxy.getString(context, "com_lenovo_pay_error_zuk_download_idapk_text"));
        }else if(apkType==2){
            noapk_text=context.getResources().getString(ResourceProxy.getString(context, "com_lenovo_pay_error_moto_download_idapk_text"));
        }
        // The dialog cannot be cancelled by back or by an outside touch; its confirm handler has
        // an empty body.
        new MyMessageDialog(context)
        .setMessage(noapk_text)
        .setCancelable(false)
        .setCanceledOnTouchOutside(false)
        .setOnSureEvent(new MyClickListener() {

            @Override
            public void onDlgClick(View v) {

            }

        }).show();
    }
}
