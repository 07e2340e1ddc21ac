/*
 * Sets up the process at start and holds app-wide state for the rest of the code. The constructor
 * stores the instance, so getInstance and get return it from then on. onCreate installs the crash
 * handler, then logging, routing, networking and the database, in that order, before it
 * initialises the modules and loads the config. ActivityTracker keeps currentActivity on the
 * latest created or resumed activity and forwards start and stop events to ModuleManager. Push and
 * share start in onCreate only when the privacy flag reads true; otherwise they wait for a later
 * initDeferredServices call.
 */
package com.orange.note.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.orange.note.common.diagnostic.DailyLogNameGenerator;
import com.orange.note.common.diagnostic.FileLogWriter;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.database.AppDatabaseHelper;
import com.orange.note.common.db.entity.DaoMaster;
import com.orange.note.common.db.entity.DaoSession;
import com.orange.note.common.net.interceptor.CommonHeaderInterceptor;
import com.orange.note.common.net.interceptor.IntegralInterceptor;
import com.orange.note.common.net.interceptor.SaveCookieInterceptor;
import com.orange.note.common.net.interceptor.SignInterceptor;
import com.orange.note.modulelifecycle.ModuleManager;
import com.orange.note.net.RetrofitManager;
import com.orange.note.push.PushManager;
import com.orange.note.push.PushRegistry;
import com.orange.note.security.SecuritySDK;
import com.orange.note.share.ShareManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * The app's Application: sets up routing, networking and the modules. The services that collect
 * device data wait for the privacy consent (initDeferredServices).
 */
public class BaseApp extends Application {

    /**
     * Set in the constructor, which runs before onCreate.
     */
    private static BaseApp instance;

    /**
     * Null before the first activity is created and after the tracked one is destroyed. It is not
     * cleared on pause or stop.
     */
    private Activity currentActivity;

    /**
     * Null until initDatabase runs in onCreate. getDaoSession and getSession return the same
     * session.
     */
    private DaoSession daoSession;

    public BaseApp() {
        instance = this;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static BaseApp get() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DaoSession getSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        CrashHandler.getInstance().install();
        initLog();
        initRouter();
        initNetwork();
        initDatabase();
        ModuleManager.getInstance().init(this);
        com.orange.note.common.action.ConfigLoader.INSTANCE.loadConfig();
        // When this reads false, push and share stay off until initDeferredServices is called.
        if (AppSettings.getBoolean("already_read_privacy")) {
            initDeferredServices();
        }
    }

    /**
     * Runs once the user has agreed to the privacy policy, at start or from the splash dialog.
     */
    public void initDeferredServices() {
        // The push credentials are configured before the listener is attached and push is started.
        // Share reuses the same app key and channel.
        PushRegistry.configureUpush(getString(R.string.push_umeng_app_key), getString(R.string.push_umeng_message_secret));
        PushManager.getInstance().setPushListener(new PushHandler());
        PushManager.getInstance().initPush(this, getString(R.string.push_channel), null);
        PushManager.getInstance().init(this, getString(R.string.push_channel));
        ShareManager.initSdk(this, getString(R.string.push_umeng_app_key), getString(R.string.push_channel));
    }

    /**
     * Logs go to logcat and to today's file (yyyy-MM-dd.log, opened with the device header) in the
     * log directory that LogUploader sends.
     */
    private void initLog() {
        Flattener2 flattener = new ClassicFlattener();
        // One flattener serves both the writer and the printer, so lines in the file share a
        // single format.
        Printer filePrinter = new FilePrinter.Builder(FileUtils.getLogDirPath())
                .fileNameGenerator(new DailyLogNameGenerator())
                .writer(new FileLogWriter(flattener))
                .flattener(flattener)
                .build();
        // LogLevel.ALL sends every level to both logcat and the file, under the "OrangeNote" tag.
        XLog.init(new LogConfiguration.Builder().logLevel(LogLevel.ALL).tag("OrangeNote").build(),
                new AndroidPrinter(), filePrinter);
    }

    private void initRouter() {
        // Extra router logging and debug mode apply only to debuggable builds. ARouter requires
        // both calls before ARouter.init.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
        // ARouter finds its tables in the APK's dex files; where there are none (a JVM host), the
        // generated classes are registered as its build plugin would.
        try {
            // The register method is not public, so it is reached by reflection and made
            // accessible before it is called.
            Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                .getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            // Each class that ModuleManager.findClasses reports under the routes package is
            // registered by its name.
            for (String name : ModuleManager.findClasses(this, "com.alibaba.android.arouter.routes")) {
                register.invoke(null, name);
            }
            // ARouter.init looked up its interceptor service before the tables were in: again now.
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure stops onCreate, so the app does not run without route tables.
            throw new IllegalStateException("cannot register the route tables", e);
        }
    }

    private void initDatabase() {
        // getWritableDb opens or creates the database right away, during onCreate.
        daoSession = new DaoMaster(new AppDatabaseHelper(this).getWritableDb()).newSession();
    }

    private void initNetwork() {
        RetrofitManager manager = RetrofitManager.getInstance();
        manager.setGlobalBaseUrl(getString(R.string.server_url));
        manager.setHttps(false);
        manager.setErrorHandler(new NetworkErrorHandler());
        // The sign needs the key image in place (debug path: no release signature here).
        SecuritySDK.init2(this);
        List<Interceptor> interceptors = new ArrayList<>();
        // The common headers and the login cookie first, as the sign covers them.
        interceptors.add(new CommonHeaderInterceptor());
        interceptors.add(new SignInterceptor());
        interceptors.add(new SaveCookieInterceptor());
        interceptors.add(new IntegralInterceptor());
        manager.setInterceptors(interceptors);
        manager.init();
    }

    /**
     * Android calls these callbacks on the main thread for every activity in the process.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ModuleManager.getInstance().onActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming also updates it, so an activity returned to with back becomes current
            // again.
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ModuleManager.getInstance().onActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity clears it. Destroying a background activity leaves the
            // current one in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
