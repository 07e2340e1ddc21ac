/*
 * Stand-in for Tinker's TinkerApplicationHelper (not served by any registry): answers that no patch
 * is loaded.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;

import java.util.HashMap;

public final class TinkerApplicationHelper {

    private TinkerApplicationHelper() {
    }

    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        return false;
    }

    /** The loaded patch's package configs: none. */
    public static HashMap<String, String> getPackageConfigs(ApplicationLike applicationLike) {
        return null;
    }

    /** The loaded patch's version: none. */
    public static String getCurrentVersion(ApplicationLike applicationLike) {
        return null;
    }

    public static void cleanPatch(ApplicationLike applicationLike) {
    }
}
