/*
 * Static helpers for the tracker: they assemble the form-encoded request body from device, app and
 * event data, perform the HTTP POST, and check connectivity. EventSendTask concatenates
 * buildCommonParams and buildEventParams into one body and passes it to postJson, whose
 * two-element result carries the status code as a string and the response body. Lookups such as
 * the version code, meta-data and MAC address catch their failures and return 0, null or an empty
 * string.
 */
package com.lenovo.gamecenterAnalyticsTracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class TrackerUtils {
	 private static final String TAG = "gmAnalyticsTracker";
	  private static String sdkVersion = "1.0";
	  private static final String TEST_HOST = "https://test.analytics.example";
	  private static final String PROD_HOST = "https://data.analytics.example";
	  private static final String ACTION = "/business/data_commit!execute.action";

	  /**
	   * Returns 0 when the context is null, the package is not installed or no package info comes
	   * back.
	   */
	  private static int getVersionCode(Context context, String packageName) {
	    int version = 0;
	    try {
	      if (context != null) {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
	        if (packageInfo != null) {
	          version = packageInfo.versionCode;
	        }
	      }
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return version;
	  }

	  /**
	   * Fixed text; no OS version or device value is inserted at runtime.
	   */
	  private static final String buildUserAgent() {
	    StringBuilder userAgent = new StringBuilder();
	    userAgent.append("Mozilla/5.0 (Linux; U; Android ").append(" GameCenter_Tracker ")
	        .append(") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
	    return userAgent.toString();
	  }

	  /**
	   * Values here are not URL-encoded, unlike the event map entries, and a null device id or MAC
	   * is appended as the text null. requestId is System.nanoTime() at build time, so it differs
	   * per call but not per retry. Example start:
	   * sdkVersion=1.0&deviceMac=aabbccddeeff&deviceId=...
	   */
	  public static String buildCommonParams(Context context) {
	    StringBuilder builder = new StringBuilder();
	    builder.append("sdkVersion=").append(sdkVersion)
	        .append("&deviceMac=").append(getMacAddress(context))
	        .append("&deviceId=").append(getDeviceId(context))
	        .append("&osVersion=").append(android.os.Build.VERSION.RELEASE)
	        .append("&deviceModel=").append(android.os.Build.MODEL)
	        .append("&manufacturer=").append(android.os.Build.MANUFACTURER)
	        .append("&requestId=").append(String.valueOf(System.nanoTime()));

	    // Package name and version code are added only when the package resolves, and the app id
	    // only when its meta-data key also holds a string.
	    String packageName = getPackageName(context);
	    if (packageName != null) {
	      builder.append("&apppackageName=").append(packageName)
	          .append("&appversionCode=").append(String.valueOf(getVersionCode(context, packageName)));
	      String openAppId = getMetaDataValue(context, "lenovo.open.appid", packageName);
	      if (openAppId != null) {
	        builder.append("&openappId=").append(openAppId);
	      }
	    }
	    return builder.toString();
	  }

	  /**
	   * Returns null when key or package is null, the package is not found, the app has no
	   * meta-data bundle, or the key is absent or not a string.
	   */
	  private static String getMetaDataValue(Context context, String key, String packageName) {
	    String value = null;
	    if ((key != null) && (packageName != null)) {
	      try {
	        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	        if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
	          value = applicationInfo.metaData.getString(key);
	        }
	      } catch (PackageManager.NameNotFoundException e) {
	        Log.i(TAG, " getMetadata NameNotFoundException");
	      }
	    }
	    return value;
	  }

	  /**
	   * Output starts with "&" so it can be appended straight after buildCommonParams. Category
	   * and action go in raw; map keys and values are URL-encoded and entries with a null key or
	   * value are skipped, e.g. key "level name" with value "a&b" becomes &level+name=a%26b.
	   */
	  public static String buildEventParams(String category, String action, gmParamMap map) {
	    StringBuilder builder = new StringBuilder();
	    builder.append("&eventCategory=").append(category)
	        .append("&eventAction=").append(action);
	    if (map != null) {
	    	  int len = map.size();
	          for (int i=0; i<len; i++) {
	        	  String key = map.getKey(i);
	        	  String value = map.getValue(i);
	        	  if(key!=null&& value!=null){
	        		  builder.append("&"+encode(key)+"=");
	        		  builder.append(encode(value));
	        		  Log.i(gmAnalyticsTracker.TAG, " map value="+builder.toString());
	        	  }
	          }
	    }
	    return builder.toString();
	  }

	  /**
	   * Falls back to the unencoded text if UTF-8 is reported unsupported.
	   */
	  private static String encode(String text) {
	    try {
	      return URLEncoder.encode(text, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	      return text;
	    }
	  }

	  public static String getTrackUrl(boolean test) {
	    // true gives TEST_HOST + ACTION, false gives PROD_HOST + ACTION.
	    return test ? TEST_HOST + ACTION : PROD_HOST + ACTION;
	  }

	  /**
	   * Returns {status, body}: the HTTP code as a string and, only for 200, the response lines
	   * joined without line breaks; otherwise body is null. A malformed URL leaves the preset
	   * "400" and any other I/O failure sets "0", which EventSendTask treats as stop and retry
	   * respectively.
	   */
	  public static final String[] postJson(String remoteUrl, String params) {
		    HttpURLConnection connection = null;
		    BufferedOutputStream outputStream = null;
		    BufferedReader reader = null;
		    String[] result = new String[2];
		    // Preset so a failure before getResponseCode still yields a code.
		    result[0] = "400";
		    try {
		      // The same array is written below, so the length declared to
		      // setFixedLengthStreamingMode always matches what is sent.
		      byte[] bytes = params.getBytes();
		      URL url = new URL(remoteUrl);

		      connection = (HttpURLConnection)url.openConnection();
		      connection.setConnectTimeout(7000);
		      connection.setReadTimeout(7000);
		      connection.setRequestMethod("POST");
		      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		      connection.setRequestProperty("Charset", "UTF-8");
		      connection.setRequestProperty("Cache-Control", "no-cache");
		      connection.setRequestProperty("User-Agent", buildUserAgent());
		      connection.setUseCaches(false);
		      connection.setDoOutput(true);
		      connection.setDoInput(true);
		      connection.setFixedLengthStreamingMode(bytes.length);
		      connection.connect();
		      outputStream = new BufferedOutputStream(connection.getOutputStream());
		      outputStream.write(bytes);
		      outputStream.flush();
		      // Closing here finishes the request body before getResponseCode; the finally block
		      // closes again quietly in case an exception came first.
		      outputStream.close();
		      int response = connection.getResponseCode();
		      result[0] = String.valueOf(response);

		      if (response == HttpURLConnection.HTTP_OK) {
		        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        StringBuilder resultBuilder = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		          resultBuilder.append(line);
		        }
		        result[1] = resultBuilder.toString();
		        reader.close();
		      } else {
		        result[1] = null;
		      }

		      Log.e(TAG, "getPostJson >>  result[0] : " + result[0]);
		      Log.e(TAG, "getPostJson >>  result[1] : " + result[1]);
		    } catch (MalformedURLException e) {
		      Log.e(TAG, "getPostJson >> can not send register: " + e.getMessage());
		    } catch (IOException e) {
		      result[0] = "0";
		      Log.e(TAG, "getPostJson >> can not send register: " + e.getMessage());
		    } finally {
		      // Runs on every path, including after a caught exception, and ignores close errors.
		      if (connection != null) {
		        connection.disconnect();
		      }
		      try {
		        if (outputStream != null) {
		          outputStream.close();
		        }
		        if (reader != null) {
		          reader.close();
		        }
		      } catch (Exception e) {
		      }
		    }
		    return result;
		  }

	  /**
	   * Looks up the context's own package; returns null only on NameNotFoundException.
	   */
	  private static String getPackageName(Context context) {
	    String packageName = null;
	    try {
	      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	      if (packageInfo != null) {
	        packageName = packageInfo.packageName;
	      }
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    return packageName;
	  }

	  /**
	   * Reads the Wi-Fi MAC and strips colons, e.g. aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
	   * Returns an empty string if the lookup throws, and null if the connection info reports
	   * none.
	   */
	  private static String getMacAddress(Context context) {
	      String mac = "";
	      if (TextUtils.isEmpty(mac)) {
	          try {
	        	  WifiManager wifiManager = (WifiManager) context
	                      .getSystemService(Context.WIFI_SERVICE);
	              WifiInfo info = wifiManager.getConnectionInfo();
	              if (info != null){
	                  mac = info.getMacAddress();
	              }else{
	                  mac = "";
	              }
	          } catch (Exception ex) {
	              ex.printStackTrace();
	          }

	          if (!TextUtils.isEmpty(mac))
	              mac = mac.replace(":", "");
	      }
	      return mac;
	  }


	  /**
	   * Tries TelephonyManager.getDeviceId first, then two vendor-specific methods by reflection
	   * with slot index 1, each only while the id is still null or empty. Reflection failures are
	   * ignored, so the result can stay null or empty.
	   */
	  private static String getDeviceId(Context context) {
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String deviceId = tm.getDeviceId();
	    if(deviceId==null || deviceId.length()==0){
	    	try {
				deviceId = (String) ReflectUtils.invoke(tm, "getDeviceIdGemini", new Class<?>[]{int.class}, new Object[]{1});
				Log.i(gmAnalyticsTracker.TAG, "==getDeviceIdGemini===="+deviceId);
			} catch (Exception e2) {
			}
	    }
	    if(deviceId==null || deviceId.length()==0){
	    	try {
	    		Object multiSimUtilsInstance = ReflectUtils.invoke("android.provider.MultiSIMUtils", "getDefault", new Class<?>[]{Context.class}, new Object[]{context});
    			if(multiSimUtilsInstance!=null){
    				deviceId = (String)ReflectUtils.invoke(multiSimUtilsInstance, "getDeviceId", new Class<?>[]{int.class}, new Object[]{1});
    				Log.i(gmAnalyticsTracker.TAG, "==MultiSIMUtils.getDeviceId===="+deviceId);
    			}
			} catch (Exception e) {
			}
	    }
	    return deviceId;
	  }

	  
	  /**
	   * True only for an active network that is connected and in state CONNECTED; a null context,
	   * missing service or any exception gives false.
	   */
	  public static boolean isNetworkAvailable(Context context) {
		  if(context==null){
		    	return false;
		    }
			try {
				ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(conn!=null){
					NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		     	    if ((networkInfo != null) && (networkInfo.isConnected())
		     	        && (networkInfo.getState() == NetworkInfo.State.CONNECTED))
		     	    	return true;
				}
			} catch (Exception e) {
			}
			return false;
	   }

	 
}
