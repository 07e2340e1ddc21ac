/*
 * Receives application lifecycle calls from the hot-patch loader and relays each overridden
 * callback to a DelegateApp built around the same Application. Every override lets the base class
 * run first and then forwards to the delegate, so patch handling comes before app code. Attaching
 * the base context also installs multidex and the Bugly Tinker hook before the delegate attaches.
 */
package com.orange.note.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.entry.DefaultApplicationLike;

@Keep
public class HotPatchApplicationLike extends DefaultApplicationLike {

    private DelegateApp delegateApp;

    public HotPatchApplicationLike(
        Application application,
        int tinkerFlags,
        boolean tinkerLoadVerifyFlag,
        long applicationStartElapsedTime,
        long applicationStartMillisTime,
        Intent tinkerResultIntent
    ) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // The delegate shares the real Application, so the calls it forwards reach the framework's
        // instance.
        delegateApp = new DelegateApp(application);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed first so that classes outside the main dex resolve in the steps
        // below.
        MultiDex.install(base);
        Beta.installTinker(this);
        delegateApp.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegateApp.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegateApp.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegateApp.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        delegateApp.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        delegateApp.onTerminate();
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
