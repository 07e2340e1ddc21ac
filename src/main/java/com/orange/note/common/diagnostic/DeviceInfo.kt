/*
 * Builds a text report framed by star lines that holds the signed-in teacher id, device and app
 * details, the network type and the permission state. Device values come from the utility imported
 * as DeviceUtils. The context for the network and permission checks is BaseApp's instance.
 */
package com.orange.note.common.diagnostic

import android.Manifest
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.util.DeviceInfo as DeviceUtils
import com.orange.note.common.util.NetworkUtils
import com.orange.note.common.util.PermissionHelper

class DeviceInfo {
    /**
     * Always returns a non-null list despite the nullable type. It has thirteen fixed lines, then
     * the RSSI line only when the location check passes, then the granted, denied and closing
     * lines.
     */
    fun collectDeviceInfo(): List<String>? {
        val infos = mutableListOf<String>()
        infos.run {
            add("*****************")
            add("teacherId : ${AppSettings.getString("teacher_id")}")
            add("model : ${DeviceUtils.getModel()}")
            add("brand : ${DeviceUtils.getBrand()}")
            add("product : ${DeviceUtils.getProduct()}")
            add("board : ${DeviceUtils.getBoard()}")
            add("device : ${DeviceUtils.getDevice()}")
            add("fingerprint : ${DeviceUtils.getFingerprint()}")
            add("androidVersion : ${DeviceUtils.getOsVersion()}")
            add("sdkVersion : ${DeviceUtils.getSdkInt()}")
            add("versionName : ${DeviceUtils.getAppVersionName()}")
            add("versionCode : ${DeviceUtils.getAppVersionCode()}")
            add("networkType : ${NetworkUtils.getNetworkType(BaseApp.getInstance())}")
            // The RSSI line is added only when hasContextPermissions accepts both location
            // permissions passed together.
            if (PermissionHelper.hasContextPermissions(
                    BaseApp.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                add("wifiRssi : ${NetworkUtils.getWifiRssi(BaseApp.getInstance())}")
            }
        }

        val permissionList = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
        )

        val grantedPermission = mutableListOf<String>()
        val deniedPermission = mutableListOf<String>()

        // Each of the six permissions is checked on its own and goes into exactly one list, kept
        // in permissionList order, for example deniedPermission : [android.permission.CAMERA].
        permissionList.forEach {
            if (PermissionHelper.hasContextPermissions(
                    BaseApp.getInstance(),
                    it
                )
            ) {
                grantedPermission.add(it)
            } else {
                deniedPermission.add(it)
            }
        }
        infos.run {
            add("grantedPermission : $grantedPermission")
            add("deniedPermission : $deniedPermission")
            add("*****************")
        }
        return infos
    }
}
