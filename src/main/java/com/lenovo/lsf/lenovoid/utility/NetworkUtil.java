/*
 * Static helpers that ask ConnectivityManager about the current network. One says whether any
 * active network is available, one whether Wi-Fi is connected, and one gives a short label for the
 * active network type. Each call queries the system service afresh and keeps no state.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * A method to check whether network is connected
     */
    public static boolean hasNetwork(Context mContext) {

        ConnectivityManager con = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as no network, as does one reported as not available.
        NetworkInfo workinfo = con.getActiveNetworkInfo();

        if (workinfo == null || !workinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * A method to check whether Wifi is enable
     */
    public static boolean checkWifiAvailable(Context mContext) {
        // Stays false unless Wi-Fi info exists and reports connected; any exception thrown while
        // querying also yields false.
        boolean flag = false;
        try {
            ConnectivityManager con = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = con
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netWorkInfo == null) {
                flag = false;
            } else if (netWorkInfo.isConnected()) {
                flag = true;
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps the active network's type name by exact, case-sensitive match: WIFI stays WIFI, EDGE
     * becomes GSM and MOBILE stays MOBILE. Any other name, or no active network, returns the empty
     * string.
     */
    public static String whichNetWorkConnexted(Context mContext) {
        String networkState = "";
        final ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connManager.getActiveNetworkInfo();
        if (netWorkInfo != null) {
            if (netWorkInfo.getTypeName().equals("WIFI")) {
                networkState = "WIFI";
            }
            if (netWorkInfo.getTypeName().equals("EDGE")) {
                networkState = "GSM";
            }
            if (netWorkInfo.getTypeName().equals("MOBILE")) {
                networkState = "MOBILE";
            }
        }
        return networkState;
    }

    private NetworkUtil() {
    }
}
