/*
 * Stand-in for Tinker's ShareTinkerInternals (not served by any registry): small helpers; no patch
 * package is ever read and no process is ever killed.
 */
package com.tencent.tinker.loader.shareutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Properties;

public final class ShareTinkerInternals {

    private ShareTinkerInternals() {
    }

    public static boolean isNullOrNil(String s) {
        return s == null || s.length() == 0;
    }

    /** ART reports a VM version of 2 or above; Dalvik reports 1.x. */
    public static boolean isVmArt() {
        String version = System.getProperty("java.vm.version");
        return version != null && !version.startsWith("0.") && !version.startsWith("1.");
    }

    /** The TINKER_ID meta-data in the app's manifest, or null if there is none. */
    public static String getManifestTinkerID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("TINKER_ID");
            return id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The meta file of a patch package: none can be read, the file is never a patch here. */
    public static Properties fastGetPatchPackageMeta(File patchFile) {
        return null;
    }

    public static void killAllOtherProcess(Context context) {
    }

    public static void setTinkerDisableWithSharedPreferences(Context context) {
    }
}
