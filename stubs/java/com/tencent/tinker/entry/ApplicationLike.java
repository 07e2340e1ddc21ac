/*
 * Stand-in for Tinker's ApplicationLike (not served by any registry): holds the real Application
 * and the times at which it started.
 */
package com.tencent.tinker.entry;

import android.app.Application;

public class ApplicationLike {

    private final Application application;
    private final long applicationStartElapsedTime;
    private final long applicationStartMillisTime;

    public ApplicationLike(Application application, long applicationStartElapsedTime,
                           long applicationStartMillisTime) {
        this.application = application;
        this.applicationStartElapsedTime = applicationStartElapsedTime;
        this.applicationStartMillisTime = applicationStartMillisTime;
    }

    public Application getApplication() {
        return application;
    }

    public long getApplicationStartElapsedTime() {
        return applicationStartElapsedTime;
    }

    public long getApplicationStartMillisTime() {
        return applicationStartMillisTime;
    }
}
