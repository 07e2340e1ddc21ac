/*
 * Stand-in for Tinker's TinkerLoadLibrary (not served by any registry): there is no patch, so native
 * libraries come from the app itself.
 */
package com.tencent.tinker.lib.library;

import android.content.Context;

public final class TinkerLoadLibrary {

    private TinkerLoadLibrary() {
    }

    public static void loadArmLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }

    public static void loadArmV7Library(Context context, String libName) {
        System.loadLibrary(libName);
    }

    /** Loads a library from the patch: there is none, so nothing is loaded. */
    public static boolean loadLibraryFromTinker(Context context, String relativePath, String libName) {
        return false;
    }
}
