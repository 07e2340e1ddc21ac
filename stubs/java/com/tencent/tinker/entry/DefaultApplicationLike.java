/*
 * Stand-in for Tinker's DefaultApplicationLike (not served by any registry): holds the real
 * Application and receives its lifecycle from TinkerApplication.
 */
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class DefaultApplicationLike extends ApplicationLike {

    /**
     * Unlike Tinker, this stub drops tinkerFlags, tinkerLoadVerifyFlag and tinkerResultIntent
     * instead of passing them to ApplicationLike.
     */
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        super(application, applicationStartElapsedTime, applicationStartMillisTime);
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onTerminate() {
    }
}
