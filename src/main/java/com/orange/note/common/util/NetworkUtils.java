/*
 * Reads the active network through ConnectivityManager's NetworkInfo and classifies it as Wi-Fi, a
 * mobile generation, another transport's name, or none. The Wi-Fi signal is read separately
 * through WifiManager. A missing system service or a missing active network gives false, "NONE" or
 * 0, never an exception.
 */
package com.orange.note.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The current network as the logs and the dot sync read it.
 */
public class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Shared by both network checks; null when the connectivity service is unavailable or no
     * network is active.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "2G"/"3G"/"4G"/"5G" for mobile data, "MOBILE" when the generation is unknown, or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as "NONE".
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Transports other than Wi-Fi and mobile, such as Ethernet, return the system's type name
        // as is, not one of the documented labels.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return info.getTypeName();
        // The mobile subtype picks the generation: NETWORK_TYPE_HSPA gives "3G" and
        // NETWORK_TYPE_LTE gives "4G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /** Signal strength of the connected Wi-Fi in dBm, or 0 when there is none. */
    public static int getWifiRssi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) return 0;
        WifiInfo info = wm.getConnectionInfo();
        return info == null ? 0 : info.getRssi();
    }
}
