/*
 * Static helpers for an Android app. They check installed packages and their versions, read the
 * app's own manifest meta-data and assets, and validate user names and error codes. They also
 * convert between dp and pixels and read a channel string from the tail of the app's own package
 * file. canSsoLogin gates on versionName prefixes, while isNeedUpgrade compares versions through
 * compareVersion. getPublicKey parses an X.509 certificate and passes the extracted modulus text
 * to MD5, and the class keeps no state between calls.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    private static final String TAG = Utility.class.getSimpleName();
    
    /**
     * Package names checked by isPushEngineInstalled and isOldPushEngineInstalled respectively;
     * only their presence matters, not their version.
     */
    private static final String EX_PACKAGE_NAME = "com.lenovo.leos.pushengine";
    private static final String EX_PACKAGE_NAME_OLD = "com.lenovo.leos.pushsetting";   
    /**
     * Package whose version gates canSsoLogin and isNeedUpgrade, and which isCalledByAPK compares
     * against the running app's own package name.
     */
    private static final String APK_NAME_LENOVOID = "com.lenovo.lsf";
    /**
     * Marker that getChannelString searches for near the end of the package file; the bytes after
     * it are returned as the channel.
     */
    private static final String CHANNEL_TAG = ".LCdohko_";
    /**
     * Sets both the read buffer size and the width of the tail window getChannelString searches,
     * so the marker plus channel must fit in 64 bytes.
     */
    private static final int TAG_MAX_LENGTH = 64;

    public static String getRandomPassword(){
        Random random = new SecureRandom();
        // nextInt(999999) yields 0 to 999998, and values under 100000 are raised by 100000 (4321
        // becomes 104321), so the result always has six digits with no leading zero.
        int pswInt = random.nextInt(999999);
        if(pswInt < 100000){
            pswInt = pswInt + 100000;
        }
        return "" + pswInt;
    }
    
    /**
     * Returns the string value of the named entry in the calling app's own manifest meta-data. It
     * returns null when there is no meta-data, the key is absent, the value is not a string, or
     * the lookup throws.
     */
    public static String getLenovoMetaData(String DataName, Context mContext) {
        String msg = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            if (bundle == null) {
                return msg;
            }

            if (null != bundle.getString(DataName)) {
                msg = bundle.getString(DataName);
            } else {
                return msg;
            }
        } catch (NameNotFoundException e) {
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
        }
        return msg;
    }
    
    /**
     * The asset is opened only to test that it exists and is closed at once; any IOException, such
     * as a missing file, gives false.
     */
    public static boolean isAssetsFileExist(String fileName, Context mContext) {
        boolean isExist = false;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(fileName);
            if (null != is) {
                is.close();
                isExist = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Unlike the string lookup above, this tests only for the key, so entries of any type, such as
     * integers or booleans, count as present.
     */
    public static boolean isMetaDataExist(String DataName, Context mContext) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return false;
            }
            if (bundle.containsKey(DataName)){
                return true;
            }
        } catch (NameNotFoundException e) {
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean checkUserName(String userName) {
        boolean result = false;
        try {
            String regexCheck = "^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            Pattern p = Pattern.compile(regexCheck);
            Matcher matcher = p.matcher(userName);
            result = matcher.matches();
        } catch (Exception e) {
            LogUtil.e(TAG, "Check userName fail" + e);
        }
        return result;
    }

    /**
     * True only when the running app is not the APK_NAME_LENOVOID package itself, and that package
     * is installed, enabled, and has a versionName outside the V3.5., V4.0.0. and V4.0.5. lines. A
     * missing package throws NameNotFoundException, which is caught and gives false.
     */
    public static boolean canSsoLogin(Context context) {
        boolean isReturn = false;
        try {
            if (!isCalledByAPK(context)) {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        APK_NAME_LENOVOID, PackageManager.GET_SIGNATURES);
                if ((null == info || info.applicationInfo.enabled)
                        && info != null && !info.versionName.startsWith("V3.5.")
                        && !info.versionName.startsWith("V4.0.0.")
                        && !info.versionName.startsWith("V4.0.5.")) {
                    isReturn = true;
                }
            }
        } catch (Exception e) {
        }
        return isReturn;
    }

    /**
     * Same installed, enabled and version-prefix test as canSsoLogin, applied to the package named
     * game_center and without the self-call check.
     */
    public static boolean canCallGameCenter(Context context) {
        boolean isReturn = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("game_center", PackageManager.GET_SIGNATURES);
            if((null == info || info.applicationInfo.enabled) && null != info
                    && !info.versionName.startsWith("V3.5.")
                    && !info.versionName.startsWith("V4.0.0.")
                    && !info.versionName.startsWith("V4.0.5."))
            {
                isReturn = true;
            }
        } catch (Exception e) {
        }
        return isReturn;
    }

    /**
     * Presence test only: a NameNotFoundException means the package is not installed.
     */
    public static boolean isPushEngineInstalled(Context context) {
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    EX_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.packageName != null) {
                isInstalled = true;
            }
        } catch (NameNotFoundException e) {
        }
        return isInstalled;
    }
    
    public static boolean isOldPushEngineInstalled(Context context) {
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    EX_PACKAGE_NAME_OLD, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.packageName != null) {
                isInstalled = true;
            }
        } catch (NameNotFoundException e) {
        }
        return isInstalled;
    }
    
    /**
     * Parses inbyte as an X.509 certificate, takes the modulus text from the public key's toString
     * form and returns its MD5. It handles two layouts: "modulus: " ending at the next newline, or
     * "modulus=" ending at the next comma; if neither is found, the whole key string is hashed.
     * Returns null on a CertificateException.
     */
    public static String getPublicKey(byte[] inbyte) {
        try {
            CertificateFactory certFactory;
            certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cer = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(inbyte));
            String publickey = cer.getPublicKey().toString();
            LogUtil.i(TAG, "publickey:" + publickey);
            if (publickey.indexOf("modulus: ") > 0) {
                publickey = publickey.substring(publickey.indexOf("modulus: ") + 9,
                        publickey.indexOf("\n", publickey.indexOf("modulus:")));
            } else if (publickey.indexOf("modulus=") > 0) {
                publickey = publickey.substring(publickey.indexOf("modulus=") + 8,
                        publickey.indexOf(",", publickey.indexOf("modulus=")));
                LogUtil.i(TAG, "sub publickey:" + publickey);
            }
            return MD5(publickey);
        } catch (CertificateException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Defaults to true. It is false only when the package is installed and compareVersion finds
     * its versionName at least V4.1.9, so a lookup failure, a non-numeric part or fewer than three
     * parts all mean an upgrade is needed.
     */
    public static boolean isNeedUpgrade(Context context) {
        boolean needUpgrade = true;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    APK_NAME_LENOVOID, PackageManager.GET_SIGNATURES);
            if (null != info && compareVersion(info.versionName, "V4.1.9")) {
                needUpgrade = false;
            }
        } catch (Exception e) {
        }
        return needUpgrade;
    }

    public static boolean isEmaiName(String username) {
        return null != username && username.contains("@");
    }

    /**
     * Empty or null codes count as failures; otherwise a code fails when its first three
     * characters equal USS ignoring case, e.g. uss1234 fails and 100 does not.
     */
    public static boolean isFailed(String errorcode) {
        if (TextUtils.isEmpty(errorcode)) {
            return true;
        }
        return errorcode.substring(0, 3).equalsIgnoreCase("USS");
    }

    /**
     * True when the running app is itself the APK_NAME_LENOVOID package.
     */
    public static boolean isCalledByAPK(Context context) {
        return APK_NAME_LENOVOID.equals(context.getPackageName());
    }

    /**
     * Reads today's counter from system settings under the key built by
     * getOneKeyLoginTimesKeyInOneDay, so the count starts afresh each day; it is 0 when no entry
     * exists yet.
     */
    public static int getOnkeyLoginTimes(Context context) {
        return Settings.System.getInt(context.getContentResolver(), 
                getOneKeyLoginTimesKeyInOneDay(), 0);
    }

    /**
     * One key per day, e.g. "LenovoID_2024-1-12" for 12 January 2024.
     */
    public static String getOneKeyLoginTimesKeyInOneDay() {
        // Calendar.MONTH is zero-based, hence the + 1.
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("LenovoID_");
        sb.append(calendar.get(Calendar.YEAR))
        .append('-').append(calendar.get(Calendar.MONTH) + 1)
        .append('-').append(calendar.get(Calendar.DATE));
        return sb.toString();
    }

    // Returns true when the installed version is not older than des
    private static boolean compareVersion(String inner, String des) {
        // Each string must be non-empty, and its first character (such as V) is dropped; each must
        // then have at least three dot-separated parts, else the result is false. Parts are
        // compared numerically, major first: inner V4.2.0 against V4.1.9 gives 4 equals 4, then 1
        // is below 2, so true. Non-numeric parts throw NumberFormatException to the caller.
        if (!TextUtils.isEmpty(inner) && !TextUtils.isEmpty(des)) {
            inner = inner.substring(1);
            des = des.substring(1);
            LogUtil.i(TAG, "=======================================innner:" + inner);
            LogUtil.i(TAG, "=======================================innner:" + des);
            String[] inners = inner.split("[.]");
            String[] dess = des.split("[.]");
            LogUtil.i(TAG, "=======================================inners[0]:" + inners[0]);
            LogUtil.i(TAG, "=======================================dess[0]:" + dess[0]);
            if (inners.length >= 3 && dess.length >= 3) {
                if (Integer.valueOf(dess[0]) < Integer.valueOf(inners[0])) {
                    return true;
                } else if (Integer.valueOf(dess[0]) > Integer.valueOf(inners[0])) {
                    return false;
                } else {
                    if (Integer.valueOf(dess[1]) < Integer.valueOf(inners[1])) {
                        return true;
                    } else if (Integer.valueOf(dess[1]) > Integer.valueOf(inners[1])) {
                        return false;
                    } else {
                        if (Integer.valueOf(dess[2]) < Integer.valueOf(inners[2])) {
                            return true;
                        } else if (Integer.valueOf(dess[2]) > Integer.valueOf(inners[2])) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }

        } else {
            return false;
        }
        // Reached only when the first three parts are all equal, so equal versions count as not
        // older.
        return true;
    }

    /**
     * Returns the middle 16 hex characters of the MD5 digest of the UTF-8 bytes, or null if MD5 or
     * UTF-8 is unavailable.
     */
    private static String MD5(String sourceStr) {
        MessageDigest md;
        String result = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.d(TAG, e.getMessage());
            md = null;
        }
        if(null != md) {
            try {
                md.update(sourceStr.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return result;
            }
            byte byteArray[] = md.digest();
            StringBuilder md5Str = new StringBuilder();
           for (int i = 0; i < byteArray.length; i++) {
                // Pads values below 0x10 (0x0a becomes 0a), so each byte gives exactly two
                // characters and the full string is 32 long.
                if ((byteArray[i] & 0xff) < 0x10)
                {
                    md5Str.append("0");
                }
                md5Str.append(Long.toString(byteArray[i] & 0xff, 16));
            }
           // Keeps characters 8 to 23, which are digest bytes 4 through 11.
           result = md5Str.toString().substring(8,24);
        }
        return result;
    }

    /**
     * Private constructor: the class only offers static methods.
     */
    private Utility() {
    }
    
    /**
     * Adding 0.5 before truncation rounds positive values to the nearest integer: at density 1.5,
     * 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dip2px(Context context , float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Inverse of dip2px with the same rounding: at density 2.0, 25 px gives 12.5 + 0.5 = 13.0, so
     * 13 dp.
     */
    public static int px2dip(Context context , float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * Opens urldata with whatever activity handles ACTION_VIEW for it; any failure, such as no
     * handler, is only logged.
     */
    public static void startDefaultBrowser(Context context, String urldata) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri  contentUrl = Uri.parse(urldata);
            intent.setData(contentUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }  
    }

    /**
     * Estimates the screen diagonal in inches as the pixel diagonal over 160 × density and treats
     * anything under 7 inches as a phone. For example, 1080 × 1920 at density 3.0 gives about 2203
     * px / 480 ≈ 4.6 inches, so the result is true.
     */
    public static boolean isPhoneDevice(Activity activity) {
        boolean isMore = false;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonal = Math.sqrt(x + y);
        double screenInches = diagonal / (160 * dm.density);
        if (screenInches < 7) {
            isMore = true;
        }
        return isMore;
    }
    
    public static  long  getUTCCurrentSeconds(){
        Time newtime = new Time();
        newtime.setToNow();
        // Dividing by 1000 truncates to whole seconds since the epoch.
        return newtime.toMillis(false) / 1000;
    }
    
    /**
     * Returns the receivers that match an intent with the given action, an empty list when none
     * match, rather than a boolean.
     */
    public static List<ResolveInfo> isExistBroadcaseAction(Context context , String broadcaseaction) {
        List<ResolveInfo> receiverlist = null; 
        try {
            Intent broadcastintent = new Intent(broadcaseaction);
            // It returns null if the query throws.
            receiverlist = context.getPackageManager().queryBroadcastReceivers(broadcastintent, 0); 
        } catch (Exception e) {
        }
        return receiverlist;
    }

    public static boolean isDebug() {
        return false;
    }
    
    /**
     * Reads the channel string stored after CHANNEL_TAG near the end of the app's own package
     * file, located through publicSourceDir. It returns null when the file is 64 bytes or shorter,
     * the marker does not start within the last 63 bytes, or any lookup or read fails.
     */
    public static String getChannelString(Context context) {
        RandomAccessFile packageFile = null;
        String channel = null;
        String packagePath;
        String packageName;
        long apkLength = 0;
        long currentSeek = 0;
        int readlen;
        try {
            packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            packagePath = pi.applicationInfo.publicSourceDir;
            {
                try {
                    byte[] bufChannel = new byte[TAG_MAX_LENGTH];

                    // using RandomAccessFile to find the last tag
                    packageFile = new RandomAccessFile(packagePath, "r");
                    apkLength = packageFile.length();

                    if(apkLength > TAG_MAX_LENGTH) {
                        // Scans backwards one byte at a time from the last position where a whole
                        // marker fits, so the marker nearest the end wins; for a 1000-byte file
                        // the start moves from 991 down to 937.
                        for(currentSeek = apkLength - CHANNEL_TAG.length(); currentSeek > (apkLength - TAG_MAX_LENGTH); currentSeek--) {
                            packageFile.seek(currentSeek);
                            // Reads from the candidate position to the end of the file, capped at
                            // 64 bytes. For a marker at 980 in a 1000-byte file, readlen is 20,
                            // and the channel is the 11 bytes after the 9-byte marker.
                            readlen = (int)Math.min(TAG_MAX_LENGTH, apkLength - currentSeek);
                            packageFile.read(bufChannel, 0, readlen);
                            final String check = new String(bufChannel);
                            if(check.startsWith(CHANNEL_TAG)) {
                                channel = check.substring(CHANNEL_TAG.length(), readlen);
                                break;
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    channel = null;
                } catch (IOException e) {
                    channel = null;
                } finally {
                    // Closes the file on every path, including after a read error, and clears the
                    // reference.
                    if(packageFile != null) {
                        try {
                            packageFile.close();
                        } catch (Exception e) {}
                    }
                    packageFile = null;
                }
            }
        } catch (NameNotFoundException e) {
            // The package lookup failed before any file was opened, so channel is still null here.
            return channel;
        }
        return channel;
    }
}
