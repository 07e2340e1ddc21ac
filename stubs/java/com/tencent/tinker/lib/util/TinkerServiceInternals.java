/*
 * Stand-in for Tinker's TinkerServiceInternals (not served by any registry): there is no patch
 * service process, so there is nothing to kill.
 */
package com.tencent.tinker.lib.util;

import android.content.Context;

public final class TinkerServiceInternals {

    private TinkerServiceInternals() {
    }

    public static void killTinkerPatchServiceProcess(Context context) {
    }
}
