/*
 * Gathers identifiers and descriptive strings about the device, the OS and the running app, mostly
 * as thin reads of Build, TelephonyManager, Settings and PackageManager. The device id and its
 * type are resolved the same way. Both first try the first line of files/device.cfg in the data
 * directory of the com.lenovo.lsf package, split at '=' into type and id. Failing that, both fall
 * back to the hardware: the IMEI, then a serial number on lenovo-made devices, then the Wi-Fi MAC
 * address. getDeviceId adds a final step that reuses or creates a random id stored in
 * Settings.System, and static fields keep the id and type for the rest of the process once they
 * are non-null. Two boolean checks look at whether two other packages are installed and at their
 * versions.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";

    private static final String OS_NAME = "Android";

    /**
     * Returned by the placeholder category and family getters and as getSource's fallback version.
     * It is also compared case-insensitively against the serial to reject that serial.
     */
    private static final String UNKONWN = "unknown";

    /**
     * Null until setSource is called. While it is null, getSource builds a default string on every
     * call and never stores it.
     */
    private static String source = null;

    /**
     * Cache for getDeviceId. Once it is non-null, the file, hardware and settings are not read
     * again.
     */
    private static String deviceID = null;

    /**
     * Cache for getDeviceidType, worked out separately from deviceID. When getDeviceId falls back
     * to the settings UUID, this type still comes from the hardware path and would read mac.
     */
    private static String deviceType = null;

    private DeviceInfoUtil() {
    }

    /**
     * Always asks for the first slot, GEMINI_SIM_1, which is 0.
     */
    public static String getImeiAddr(Context context) {
        return getIMEI(context, Constants.GEMINI_SIM_1);
    }

    public static String getSnAddr() {
        String sn = null;
        try {
            // The serial is read only above API level 8 (FROYO) and only when it has non-blank
            // text. Newlines are stripped, and any exception leaves null. Callers reject the text
            // unknown themselves.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Build.SERIAL != null && Build.SERIAL.trim().length() > 0) {
                sn = Build.SERIAL.replaceAll("\n", "");
            }
        } catch (Exception e) {
        }
        return sn;
    }

    /**
     * Returns whatever WifiInfo reports, or null when there is no connection info.
     * getInternalDeviceId uses it as the last hardware source.
     */
    private static String getMacAddr(Context context) {
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        @SuppressWarnings("deprecation")
        final WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            return info.getMacAddress();
        }
        return null;
    }

    /**
     * Keeps the text before the first '=' on the first line of device.cfg as the type, so a line
     * imei=123 gives imei. A missing package or file, or any read error, switches to the
     * hardware-derived type.
     */
    public static String getDeviceidType(Context context) {
        BufferedReader reader = null;
        try {
            // The cache check sits inside the try, and only a non-null type is cached. An empty
            // file, where readLine returns null, makes this method return null, and the next call
            // tries again.
            if (deviceType != null) {
                return deviceType;
            }
            PackageManager pManager = context.getPackageManager();
            // Throws NameNotFoundException when that package is not installed, and the catch turns
            // that into the hardware-derived type.
            ApplicationInfo pInfo = pManager.getApplicationInfo(Constants.LENOVOID_APK_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            String filepath = pInfo.dataDir + "/files/device.cfg";
            File file = new File(filepath);
            if (!file.exists()) {
                deviceType = getInternalDiviceIdType(context);
                return deviceType;

            }
            reader = new BufferedReader(new FileReader(file));
            String result = reader.readLine();
            if (result != null) {

                String[] fields = result.split("=");
                deviceType = fields[0];
            }

        } catch (Exception e) {
            deviceType = getInternalDiviceIdType(context);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        return deviceType;
    }

    /**
     * Reads the same file as getDeviceidType but keeps the second '='-separated field, so imei=123
     * gives 123. A line with no '=' makes fields[1] throw, which falls back to the hardware id.
     */
    public static String getDeviceId(Context context) {
        if (deviceID != null) {
            return deviceID;
        }
        BufferedReader reader = null;
        try {
            PackageManager pManager = context.getPackageManager();
            ApplicationInfo pInfo = pManager.getApplicationInfo(Constants.LENOVOID_APK_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            String filepath = pInfo.dataDir + "/files/device.cfg";
            File file = new File(filepath);
            if (!file.exists()) {
                deviceID = getInternalDeviceId(context);
            } else {
                reader = new BufferedReader(new FileReader(file));
                String result = reader.readLine();
                // An empty file leaves deviceID null, and the settings step below then fills it.
                if (result != null) {
                    String[] fields = result.split("=");
                    deviceID = fields[1];
                }
            }
        } catch (Exception e) {
            deviceID = getInternalDeviceId(context);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        // Runs when the file and the hardware gave null or empty text. The value stored under
        // com.lenovo.lsf.uuid in Settings.System is reused if present; otherwise a new one is
        // created and written there, so later reads of that setting return the same id.
        if (deviceID == null || deviceID.isEmpty()) {
            ContentResolver cr = context.getContentResolver();
            deviceID = Settings.System.getString(cr, "com.lenovo.lsf.uuid");
            if (deviceID == null) {
                // randomUUID gives 36 characters with four dashes, so removing the dashes leaves
                // 32 hex characters.
                deviceID = UUID.randomUUID().toString().replace("-", "");
                Settings.System.putString(cr, "com.lenovo.lsf.uuid", deviceID);
            }
        }
        return deviceID;

    }

    /**
     * Appending an empty string turns a null subscriber id into the text null, so callers never
     * get null but must treat "null" as missing. getSimOperator below behaves the same way.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId() + "";
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator() + "";
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsName(Context context) {
        return OS_NAME;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the API level as a string, for example "19", rather than the int SDK_INT.
     */
    public static String getOsSdkVersion(Context context) {
        return Build.VERSION.SDK;
    }

    /**
     * With no source set, builds android:<package>-<versionName>, for example
     * android:com.example.app-1.2, using unknown as the version when the lookup throws.
     */
    public static String getSource(Context context) {
        if (source == null) {
            String packageName = context.getPackageName();
            String appVersion = UNKONWN;
            try {
                appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (Exception ex) {
            }
            return "android:" + packageName + "-" + appVersion;
        }
        return source;
    }

    /**
     * Passing null brings back getSource's built default.
     */
    public static void setSource(String sourceStr) {
        source = sourceStr;
    }

    /**
     * Locale text such as en_US becomes en-US; a language-only locale such as en is unchanged.
     */
    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        String locale = config.locale.toString();
        return locale.replace('_', '-');
    }

    /**
     * This and getDeviceFamily always return the text unknown.
     */
    public static String getDeviceCategory(Context context) {
        return UNKONWN;
    }

    public static String getDeviceFamily(Context context) {
        return UNKONWN;
    }

    /**
     * Returns an empty string if the package manager cannot find the calling package.
     */
    public static String getAppVersion(Context context) {
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Can be true only when Utility.isCalledByAPK returns true. The com.sina.weibo version must
     * then be 3.3 or above: a major number over 3, or a major of 3 with a minor of at least 3. So
     * 4.0 and 3.3.1 pass and 3.2 fails. A single-part version such as 5, or a non-numeric part,
     * throws inside the try and gives false.
     */
    public static boolean canWeiSsoLogin(Context context) {
        boolean isCan = false;
        if (Utility.isCalledByAPK(context)) {
            Log.d(TAG, " canWeiSsoLogin");
            String weiboVersion = getWeiboVersion(context);
            Log.d(TAG, " canWeiSsoLogin :  weibo client version " + weiboVersion);
            try {
                if (weiboVersion != null) {
                   String[] strversions = weiboVersion.split("\\.");
                   int firstversionnum = Integer.parseInt(strversions[0]);
                   int secondversionnum = Integer.parseInt(strversions[1]);
                   Log.d(TAG, "split"+firstversionnum);
                   Log.d(TAG, "split"+secondversionnum);
                   if(firstversionnum > 3){
                       isCan = true;
                   }else if(firstversionnum == 3 && secondversionnum >=3 ){
                       isCan = true;
                   }
               }
            } catch (Exception ex) {
            }
        }
        return isCan;
    }

    /**
     * True only when com.tencent.mobileqq is installed with a non-empty versionName. A missing
     * package, or a null versionName that throws in isEmpty, is caught and gives false.
     */
    public static boolean canQQSsoLogin(Context context) {
        boolean isCan = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
            if (pi != null && !pi.versionName.isEmpty()) {
                isCan = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isCan;
    }

    /**
     * Null when com.sina.weibo is not installed, which canWeiSsoLogin treats as false.
     */
    private static String getWeiboVersion(Context context) {
        String appVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException nameEx) {
            nameEx.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Tries three sources in order until one gives non-empty text: MultiSIMDeviceInfo for the
     * slot, then getDeviceIdGemini(int) on TelephonyManager by reflection, then the plain
     * getDeviceId. The final result may still be null or empty.
     */
    private static String getIMEI(Context context, int simId) {
        String imei = MultiSIMDeviceInfo.getInstance(context).getDeviceId(simId);

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (imei == null || imei.length() == 0) {
            try {
                // Reflection failures, such as the method not existing, are swallowed so the plain
                // lookup still runs.
                imei = (String) ReflectUtils.invoke(telMgr, "getDeviceIdGemini", new Class[] { int.class }, simId);
            } catch (Exception e) {
            }
        }
        if (imei == null || imei.length() == 0)
            imei = telMgr.getDeviceId();
        return imei;
    }

    /**
     * Uses the same order as getInternalDeviceId: imei when an IMEI exists, sn when the serial
     * below is usable, otherwise mac. It reports mac even when the MAC lookup itself would return
     * null.
     */
    private static String getInternalDiviceIdType(Context mContext) {
        String deviceIdType = null;
        String imei = getImeiAddr(mContext);
        // A null or empty IMEI counts as missing, as in getInternalDeviceId.
        if (imei != null && imei.length() > 0) {
            deviceIdType = "imei";
        } else {
            String snString = null;
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            if (manufacturer != null) {
                // The serial is tried only when the manufacturer name contains lenovo in any case,
                // and a serial reading unknown is rejected.
                if (manufacturer.toLowerCase().indexOf("lenovo") >= 0) {
                    snString = DeviceInfoUtil.getSnAddr();
                    if (snString != null && !snString.equalsIgnoreCase(UNKONWN)) {
                        deviceIdType = "sn";
                    }
                }
            }
            if (deviceIdType == null) {
                deviceIdType = "mac";
            }
        }
        return deviceIdType;
    }

    /**
     * Returns the IMEI, else the usable serial on lenovo-made devices, else the Wi-Fi MAC, which
     * may be null. A null or empty result makes getDeviceId fall back to the settings UUID.
     */
    private static String getInternalDeviceId(Context context) {
        String deviceId = getImeiAddr(context);
        if (deviceId == null || deviceId.length() == 0) {
            String snString = null;
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            if (manufacturer != null) {
                if (manufacturer.toLowerCase().indexOf("lenovo") >= 0) {
                    snString = DeviceInfoUtil.getSnAddr();
                    if (snString != null && !snString.equalsIgnoreCase(UNKONWN)) {
                        deviceId = snString;
                    }
                }
            }
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = DeviceInfoUtil.getMacAddr(context);
            }
        }
        return deviceId;
    }

}
