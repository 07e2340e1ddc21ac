/*
 * Wraps EasyPermissions for checking and requesting runtime permissions from an Activity or a
 * Fragment. Each request goes down a chain: the Tip variant supplies the common tip string as the
 * rationale, the Rationale variant adds the common OK and Cancel labels, and the Buttons variant
 * builds the PermissionRequest and hands it to EasyPermissions.
 */
package com.orange.note.common.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.orange.note.common.R;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 权限申请工具类，封装了{@link EasyPermissions}
 */

public class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * True only when every listed permission is already granted.
     */
    public static boolean hasActivityPermissions(Activity activity, String... perms) {
        return EasyPermissions.hasPermissions(activity, perms);
    }

    public static boolean hasContextPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestActivityPermissionsWithTip(Activity activity, int requestCode, String... perms) {
        requestActivityPermissionsWithRationale(activity, activity.getString(R.string.common_permission_tip), requestCode, perms);
    }

    public static void requestActivityPermissionsWithRationale(Activity activity, String rationale, int requestCode, String... perms) {
        requestActivityPermissionsWithButtons(activity, rationale, activity.getString(R.string.common_ok), activity
                .getString(R.string.common_cancel), requestCode, perms);
    }

    /**
     * The rationale and button labels are used by the dialog EasyPermissions may show before the
     * system prompt; results come back tagged with requestCode.
     */
    public static void requestActivityPermissionsWithButtons(Activity activity, String rationale, String positiveButton, String negativeButton, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(activity, requestCode, perms)
                .setRationale(rationale)
                .setPositiveButtonText(positiveButton)
                .setNegativeButtonText(negativeButton)
                .build());
    }

    public static void requestFragmentPermissionsWithTip(Fragment fragment, int requestCode, String... perms) {
        requestFragmentPermissionsWithRationale(fragment, fragment.getString(R.string.common_permission_tip), requestCode, perms);
    }

    public static void requestFragmentPermissionsWithRationale(Fragment fragment, String rationale, int requestCode, String... perms) {
        requestFragmentPermissionsWithButtons(fragment, rationale, fragment.getString(R.string.common_ok), fragment
                .getString(R.string.common_cancel), requestCode, perms);
    }

    /**
     * The request is built on the Fragment, so results return to that fragment rather than to its
     * host activity.
     */
    public static void requestFragmentPermissionsWithButtons(Fragment fragment, String rationale, String positiveButton, String negativeButton, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(fragment, requestCode, perms)
                .setRationale(rationale)
                .setPositiveButtonText(positiveButton)
                .setNegativeButtonText(negativeButton)
                .build());
    }

}
