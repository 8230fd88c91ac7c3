/*
 * Gathers static helpers covering several areas. One builds a device identifier hashed from
 * telephony, settings and Wi-Fi values; others handle network and keyboard tasks. Another group
 * checks a companion package named in the code: whether it is installed, its version code, and its
 * signing-key fingerprint, which getPublicKey and the private MD5 produce for comparison with
 * fixed values. Two copy methods resolve a bundled raw resource through ResourceProxy, write it to
 * the files directory and hand it to the installer. The rest read a channel tag from the app's own
 * APK and a server address from another app's config file, keeping no state between calls.
 */
package com.lenovo.pay.mobile.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class ToolUtils {
    private static final String TAG = "ToolUtils";

    /**
     * Marker that getChannelString looks for near the end of the app's APK; the bytes after it, up
     * to the end of the file, form the channel value.
     */
    private static final String CHANNEL_TAG = ".LCdohko_";
    /**
     * Both the search window measured back from the end of the APK and the size of the read
     * buffer, in bytes; an APK no longer than this yields no channel.
     */
    private static final int TAG_MAX_LENGTH = 64;

    /**
     * Unlike getImei, this method does not replace null, so callers get whatever getSubscriberId
     * returns.
     */
    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * Concatenates IMEI, Android id and Wi-Fi MAC with no separator and hashes them with md5Digest
     * into 32 lowercase hex characters. Each getter turns null into an empty string, so a missing
     * part shortens the input instead of adding the text null.
     */
    public static String getTerminalId(Context context) {
        String imei = getImei(context);
        String andriodid = getAndroidId(context);
        String maccaddress = getMacAddress(context);
        String temp = imei + andriodid + maccaddress;
        return md5Digest(temp);
    }

    /**
     * Encodes the text as UTF-8 and takes its MD5 digest. Each of the 16 digest bytes becomes two
     * hex digits, high nibble first, giving 32 characters. Returns null if the encoding or the
     * digest step fails.
     */
    public static final String md5Digest(String returnStr) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        byte[] strTemp = null;
        try {
            strTemp = returnStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogUtil.d("DesProxy", "md5Digest()MD5 digest Error!");
            return null;
        }
        String s = null;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte digestByte = md[i];
                // The byte is sign-extended to int before the shift, so the mask is what keeps the
                // index within 0..15. For example, byte 0xAB becomes 0xFFFFFFAB, shifts to
                // 0x0FFFFFFA and masks to 0xA, giving 'a'; the next line gives 'b'.
                str[k++] = hexDigits[digestByte >>> 4 & 0xf];
                str[k++] = hexDigits[digestByte & 0xf];
            }
            s = new String(str);
        } catch (Exception e) {
            LogUtil.e("DesProxy", "md5Digest()MD5 digest Error!");
        }
        return s;
    }

    /**
     * The window token comes from the focused view, so when nothing has focus the keyboard is left
     * as it is.
     */
    public static void hideKeyBoard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = act.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public static String getAndroidId(Context context) {
        String android_id = Settings.System.getString(context.getContentResolver(),
                "android_id");
        if (android_id == null) {
            android_id = "";
        }
        return android_id;
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
        }
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a network that
     * is still connecting counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Appends each element's toString followed by a tilde and wraps the result in brackets, so
     * elements a and b give [a~b~]. A null or empty list gives an empty string, not [].
     */
    public static String hashListToString(ArrayList<? extends Object> feeinfoList) {
        if (feeinfoList == null || feeinfoList.size() == 0)
            return "";

        String buffer = "[";
        for (Object obj : feeinfoList) {
            buffer = buffer + obj.toString() + "~";

        }
        buffer = buffer + "]";
        return buffer;
    }

    /**
     * Walks every installed package and sets the flag when one matches the hard-coded package
     * name, ignoring case.
     */
    public static boolean isApkInstall(Context act) {
        List<PackageInfo> pkgList = act.getPackageManager()
                .getInstalledPackages(0);
        boolean isApkInstall = false;
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase("com.lenovo.lsf")) {
                isApkInstall = true;
            }
        }
        LogUtil.d(TAG, "isApkInstall  = " + isApkInstall);
        return isApkInstall;
    }

    /**
     * Below baseVersionCode an update is always needed; at or above it, an update is needed only
     * when updateVersionCode is newer and forcedUpdate is set. With base 40 and update 60:
     * installed 30 gives true, installed 50 gives true only if forced, and installed 60 gives
     * false. A missing package throws inside the try and yields false.
     */
    public static boolean isApkUpdate(Context context, long baseVersionCode,
            long updateVersionCode, boolean forcedUpdate) {
        boolean isApkUpdate = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.lenovo.lsf", 0);
            int version = pi.versionCode;
            LogUtil.d(TAG, "isApkUpdate currentversioncode  = " + version);
            LogUtil.d(TAG, "isApkUpdate baseVersionCode  = " + baseVersionCode);
            LogUtil.d(TAG, "isApkUpdate updateVersionCode  = "
                    + updateVersionCode);
            LogUtil.d(TAG, "isApkUpdate forcedUpdate  = " + forcedUpdate);
            if (version >= baseVersionCode) {
                if (updateVersionCode > version && forcedUpdate) {
                    isApkUpdate = true;
                }
            } else {
                isApkUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "isApkUpdate isApkUpdate  = " + isApkUpdate);
        return isApkUpdate;
    }

    private static final int VERSION_42 = 4202074;

    /**
     * Returns true only when the companion package is installed and its version code is at least
     * VERSION_42; a missing package is caught and gives false.
     */
    public static boolean isZukApkCanPay(Context context) {
        boolean isApkUpdate = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.lenovo.lsf", 0);
            int version = pi.versionCode;
            LogUtil.d(TAG, "zuk versioncode  = " + version);
            if (version >= VERSION_42) {
                isApkUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isApkUpdate;
    }

    /**
     * Fingerprints the first signing certificate of the companion package with getPublicKey and
     * compares it, ignoring case, with a fixed value. A missing package, a null key or any
     * exception gives false.
     */
    public static boolean isSignatureOK(Context context) {
        String key = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);
            if (pi != null) {
                LogUtil.d(TAG, "PackageInfo signatures[0]=======:"
                        + pi.signatures[0]);
                key = getPublicKey(pi.signatures[0].toByteArray());
                LogUtil.d(TAG, "key=========:" + key);
                if ("e1d5ad8632c59795".equalsIgnoreCase(key)) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Follows the same steps as isSignatureOK but compares against a different fixed fingerprint.
     */
    public static boolean isZukSignatureOK(Context context) {
        String key = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);
            if (pi != null) {
                LogUtil.d(TAG, "PackageInfo signatures[0]=======:"
                        + pi.signatures[0]);
                key = getPublicKey(pi.signatures[0].toByteArray());
                LogUtil.d(TAG, "zuk key=========:" + key);
                if ("8d71a12c5814d415".equalsIgnoreCase(key)) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Parses the bytes as an X.509 certificate and takes the public key's toString text. It
     * handles two text formats: the modulus after "modulus: " up to the next newline, or after
     * "modulus=" up to the next comma. If neither marker appears, the whole text is hashed. Any
     * exception gives null.
     */
    public static String getPublicKey(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            String publickey = cert.getPublicKey().toString();
            LogUtil.d(TAG, "publickey:" + publickey);
            int index = publickey.indexOf("modulus: ");
            if (index > 0) {
                // 9 is the length of "modulus: ", so index now points at the first modulus digit;
                // for the text "modulus: ab12" followed by a newline, the substring is ab12.
                index += 9;
                int index2 = publickey.indexOf("modulus:");
                index2 = publickey.indexOf("\n", index2);
                publickey = publickey.substring(index, index2);
            } else {
                index = publickey.indexOf("modulus=");
                if (index > 0) {
                    // 8 is the length of "modulus=", so the substring runs from the first digit up
                    // to the following comma.
                    index += 8;
                    int index2 = publickey.indexOf("modulus=");
                    index2 = publickey.indexOf(",", index2);
                    publickey = publickey.substring(index, index2);
                    LogUtil.d(TAG, "sub publickey:" + publickey);
                }
            }
            return MD5(publickey);
        } catch (CertificateException e) {
            LogUtil.d(TAG, e.getMessage());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return null;
    }

    public static boolean isSupportSdkLogin(Context context) {
        List<ResolveInfo> infolist = isExistServiceAction(context,
                "com.lenovo.lsf.account.service.LOGIN");
        if (infolist != null && infolist.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Despite the boolean-sounding name, this returns the services that resolve the action. The
     * list may be empty, and null means the query threw.
     */
    public static List<ResolveInfo> isExistServiceAction(Context context,
            String serviceAction) {
        List<ResolveInfo> serviceInfoList = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent serviceIntent = new Intent(serviceAction);
            serviceInfoList = packageManager.queryIntentServices(
                    serviceIntent, 0);
        } catch (Exception e) {

        }
        return serviceInfoList;

    }

    /**
     * Hashes the string's bytes in the platform default charset, builds the 32-digit hex form and
     * keeps characters 8 to 23, which are digest bytes 4 to 11. Returns null only when MD5 is
     * unavailable.
     */
    private static String MD5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        if (md == null) {
            return null;
        }
        md.update(str.getBytes());
        byte[] encodedPassword = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encodedPassword.length; i++) {
            // Long.toString gives a single digit for values below 0x10, so 0x0a would print as a;
            // the leading 0 keeps every byte two digits wide and the substring offsets correct.
            if ((encodedPassword[i] & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(encodedPassword[i] & 0xff, 16));
        }
        return sb.toString().substring(8, 24);

    }

    /**
     * Opens the file with the package-archive MIME type so the installer handles it; NEW_TASK is
     * required when the context is not an activity. Returns false if the file is absent or
     * starting the activity throws.
     */
    public static boolean startInstall(Context context, String path) {
        LogUtil.i(TAG, "startInstall");
        try {
            File file = new File(path);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Copies the raw resource lsf_pay, resolved by name through ResourceProxy, to ouc.apk in the
     * files directory, replacing any earlier copy. It then opens the copy with the installer, as
     * startInstall does. Any failure, such as an unresolved resource, returns false.
     */
    public static boolean copyToFilesInstall(Context context) {
        LogUtil.i(TAG, "copyToFilesInstall");
        try {
            Resources res = context.getResources();
            InputStream in = res
                    .openRawResource(ResourceProxy.getRaw(context, "lsf_pay"));
            String path = context.getFilesDir()
                    .getCanonicalPath() + "/ouc.apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(path);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                // Both streams are closed even when a read or write throws; the exception then
                // reaches the outer catch and the method returns false.
                in.close();
                out.close();
            }
            // The copy sits in the app's private files directory; making it readable for all users
            // lets the installer, which runs as another process, open it.
            file.setReadable(true, false);
            File file1 = new File(path);
            if (file1.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Runs the same copy-and-install steps as copyToFilesInstall, but with the raw resource
     * zuk_pay and the file zuk_ouc.apk.
     */
    public static boolean copyToFilesInstallZuk(Context context) {
        LogUtil.d(TAG, "copyToFilesInstall");
        try {
            Resources res = context.getResources();
            InputStream in = res.openRawResource(ResourceProxy.getRaw(context,
                    "zuk_pay"));
            String path = context.getFilesDir()
                    .getCanonicalPath() + "/zuk_ouc.apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(path);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            file.setReadable(true, false);
            File file1 = new File(path);
            if (file1.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns the name of the first account of the hard-coded account type, or null when there is
     * none.
     */
    public static String getApkAccount(Context context) {
        AccountManager accMgr = AccountManager.get(context);
        Account[] accountArr = accMgr
                .getAccountsByType("com.lenovo.lsf.account");
        if (accountArr != null && accountArr.length > 0) {
            Account apkaccount = accountArr[0];
            if (apkaccount != null) {
                return apkaccount.name;
            }
        }
        return null;
    }

    // Scans the tail of the installed APK file for the channel marker.
    public static String getChannelString(Context context) {
        String packageName;
        String packagePath;
        String channalTag = null;
        try {
            packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            // publicSourceDir is the path of the installed APK that the search below reads; if the
            // package lookup fails, no channel is returned.
            packagePath = pi.applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return channalTag;
        }
        RandomAccessFile packageFile = null;
        try {
            byte[] buffer = new byte[TAG_MAX_LENGTH];
            packageFile = new RandomAccessFile(packagePath, "r");
            long fileLength = packageFile.length();
            if (fileLength > TAG_MAX_LENGTH) {
                // Steps back one byte at a time from the last position where the whole marker
                // still fits, staying inside the last TAG_MAX_LENGTH bytes. For a 1000-byte file
                // and the 9-byte marker, i runs from 991 down to 937. A marker at 980 gives
                // readlen 20 and an 11-character channel.
                for (long i = fileLength - CHANNEL_TAG.length(); i > fileLength - TAG_MAX_LENGTH; i--) {
                    packageFile.seek(i);
                    // Reads from i to the end of the file, never more than the buffer holds.
                    int readlen = (int) Math.min(TAG_MAX_LENGTH, fileLength - i);
                    packageFile.read(buffer, 0, readlen);
                    String checkString = new String(buffer);
                    if (checkString.startsWith(CHANNEL_TAG)) {
                        // Ending at readlen drops bytes left in the buffer by earlier, longer
                        // reads, so the channel is only what lies between the marker and the end
                        // of the file.
                        channalTag = checkString.substring(CHANNEL_TAG.length(), readlen);
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable APK gives null, as does a file that is too short or has no
            // marker.
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (packageFile != null) {
                try {
                    packageFile.close();
                } catch (Exception e) {
                }
            }
        }
        return channalTag;
    }

    // Reads an override server address from the config file of a helper app, if present.
    public static String getPayServerAddress(Context context) {
        BufferedReader reader = null;
        try {
            PackageManager pm = context.getPackageManager();
            String serverAddressAppPackage = "com.lenovo.ChangePayServerAddress";
            ApplicationInfo info = pm.getApplicationInfo(
                    serverAddressAppPackage, PackageManager.GET_META_DATA);
            if (info != null) {
                // Looks for lds.cfg under the files folder of the helper app's data directory and
                // reads only its first line.
                String filepath = info.dataDir + "/files/lds.cfg";
                File f = new File(filepath);
                if (f.exists()) {
                    reader = new BufferedReader(new FileReader(f));
                    String line = reader.readLine();
                    // The first line, compared ignoring case, selects one of two recognised
                    // addresses, which is returned in the code's own spelling. Any other line, an
                    // absent file or a missing package (which throws and falls through to the
                    // final return) gives the default address.
                    if ("http://cashier.example/"
                            .equalsIgnoreCase(line)) {
                        return "http://cashier.example/";
                    }
                    else if ("http://vbtest.example/"
                            .equalsIgnoreCase(line)) {
                        return "http://vbtest.example/";
                    } else {
                        return "http://vb.example/";
                    }
                } else {
                    return "http://vb.example/";
                }
            } else {
                return "http://vb.example/";
            }
        } catch (Exception e) {
        } finally {
            // The reader is closed on every path, including the returns inside the try.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return "http://vb.example/";
    }

    private ToolUtils() {
    }
}
