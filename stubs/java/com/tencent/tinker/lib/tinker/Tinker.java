/*
 * Stand-in for Tinker's Tinker (not served by any registry): the one instance for the app, with no
 * patch loaded.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public final class Tinker {

    private static Tinker instance;

    private Tinker() {
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker();
        }
        return instance;
    }

    public boolean isTinkerLoaded() {
        return false;
    }

    /** This stand-in runs everything in the app's own process. */
    public boolean isMainProcess() {
        return true;
    }

    /** No patch was loaded, so there is no load result. */
    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return null;
    }

    public void rollbackPatch() {
    }
}
