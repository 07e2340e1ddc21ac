/*
 * Stand-in for Tinker's UpgradePatchRetry (not served by any registry): no patch is ever applied,
 * so there is never anything to retry.
 */
package com.tencent.tinker.lib.util;

import android.content.Context;
import android.content.Intent;

public final class UpgradePatchRetry {

    private static UpgradePatchRetry instance;

    private boolean retryEnable;

    private UpgradePatchRetry() {
    }

    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradePatchRetry();
        }
        return instance;
    }

    public void setRetryEnable(boolean enable) {
        retryEnable = enable;
    }

    /** Whether the patch with this MD5 should be tried again: never. */
    public boolean onPatchListenerCheck(String md5) {
        return false;
    }

    /** Whether a retry was started: never. */
    public boolean onPatchRetryLoad() {
        return false;
    }

    public void onPatchServiceStart(Intent intent) {
    }

    public void onPatchServiceResult() {
    }
}
