/*
 * Static lookups of device and app identity. Build fields are returned straight from Build, the
 * version data comes from the package manager, and the telephony and Wi-Fi identifiers come from
 * system services. The class keeps no state and cannot be instantiated. The version, telephony and
 * Wi-Fi lookups catch their exceptions, print the stack trace and return a default value (an empty
 * string or 0) instead of throwing.
 */
package com.orange.note.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.orange.note.common.BaseApp;

/**
 * Some useful device information which might be used across the entire application.
 *
 * Using the dummy constructor {@link #DeviceInfo()} to disallow object instantiation.
 */
public class DeviceInfo {
    /**
     * Return a device's Android ID, or an empty string if none is available.
     *
     * @param context context for interacting with underlying Android system.
     * @return android ID of device.
     */
    public static String getAndroidId(final Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Both null and empty collapse to "", so this method never returns null.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Private constructor; every member is static, so no instance is ever needed.
     */
    private DeviceInfo() {}

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            // The flags value 0 asks for no extra package details. If the package lookup throws
            // NameNotFoundException, the method returns the initial "".
            versionName = BaseApp.getInstance().getPackageManager().getPackageInfo(BaseApp.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static long getAppVersionCode() {
        long versionCode = 0;
        try {
            // The int versionCode is widened to long. If the lookup fails, the method returns 0.
            versionCode = BaseApp.getInstance().getPackageManager().getPackageInfo(BaseApp.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getTrimmedVersionName() {
        String versionName = getAppVersionName();
        // The check only looks at the last character, but replace strips every "D" and "T" in the
        // string. For example, "1.2.3D" gives "1.2.3" and "D1.0T" gives "1.0", while "1.0" comes
        // back unchanged.
        if (versionName.endsWith("D") || versionName.endsWith("T")) {
            return versionName.replace("D", "").replace("T", "");
        }
        return versionName;
    }

    public static String getBoard(){
        return Build.BOARD;
    }

    public static String getBrand(){
        return Build.BRAND;
    }

    public static String getDevice(){
        return Build.DEVICE;
    }

    public static String getFingerprint(){
        return Build.FINGERPRINT;
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        // Without READ_PHONE_STATE the method returns "" before any call to TelephonyManager.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = ((TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        if (tm != null) {
            try {
                // The platform's value is passed back as it is. If the call throws, the "" default
                // stays.
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Same permission gate as getDeviceId; returns the "" default without calling
            // TelephonyManager.
            return subscriberId;
        }
        TelephonyManager tm = ((TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        if (tm != null) {
            try {
                subscriberId = tm.getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subscriberId;
    }

    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // No permission check is made here. A null manager, a null connection info or any thrown
        // exception leaves the "" default.
        if (wifiManager != null) {
            try {
                if (wifiManager.getConnectionInfo() != null) {
                    // getConnectionInfo is called a second time here, after the null check on the
                    // first call.
                    macAddress = wifiManager.getConnectionInfo().getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getProduct() {return Build.PRODUCT;}

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
