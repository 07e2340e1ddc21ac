/*
 * Runs the app's own startup work as an application object that the framework never launches
 * itself. It wraps the real Application and receives its lifecycle calls from
 * HotPatchApplicationLike. When its base context is attached, it gives each non-main process its
 * own WebView data directory.
 */
package com.orange.note.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.orange.note.common.BaseApp;
import com.orange.note.common.util.ProcessUtils;

@SuppressLint("Registered")
public class DelegateApp extends BaseApp {

    private Application realApplication;

    public DelegateApp(Application application) {
        this.realApplication = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        setSameWebViewDirectory();
    }

    @TargetApi(14)
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // Forwards to the real Application, because only the instance the framework runs
        // dispatches activity lifecycle events.
        realApplication.registerActivityLifecycleCallbacks(callback);
    }

    // Since Android P, WebView data directories may not be shared between processes
    private void setSameWebViewDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtils.getProcessSuffix(this);
            // Only non-main processes take a suffix, so the main process keeps the default
            // directory.
            if (!ProcessUtils.isMainProcess(this)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
