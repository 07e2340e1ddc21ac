/*
 * Catches uncaught exceptions for the whole process once install has been called, and keeps the
 * previous default handler to delegate to. Exceptions on any thread not named "main" are reported
 * through Bugly's CrashReport as caught exceptions and then swallowed. Main-thread exceptions are
 * matched against rules from the CRASH_EXCEPTION_JSON remote setting. A match keeps the thread
 * alive by running the looper again; anything else goes to the previous handler.
 */
package com.orange.note.common;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Set by install. It stays null if no default handler existed at that point, in which case
     * unsuppressed crashes are only logged.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * A rule matches when its thread text is empty or a substring of the thread name, its
     * exception equals the exact class name, and its message is empty or contained in the
     * exception message. For example, {"exception":"java.lang.IllegalStateException"} matches that
     * class but not its subclasses. An exception without a message matches any message text.
     * Malformed JSON ends the check with false.
     */
    private boolean shouldSuppressCrash(Thread t, Throwable ex) {
        if (!"main".equals(t.getName())) {
            CrashReport.postCatchedException(ex, t);
            return true;
        }

        // Remote config: JSON array of {thread, exception, message} rules for ignorable crashes
        String config = AppSettings.getString(AppSettings.CRASH_EXCEPTION_JSON);
        if (TextUtils.isEmpty(config)) {
            return false;
        }

        try {
            JSONArray ignoreExceptions = new JSONArray(config);
            for (int i = 0; i < ignoreExceptions.length(); ++i) {
                JSONObject rule = ignoreExceptions.getJSONObject(i);
                String thread = rule.optString("thread");
                if (!TextUtils.isEmpty(thread) && !t.getName().contains(thread)) {
                    continue;
                }

                String exception = rule.optString("exception");
                if (TextUtils.isEmpty(exception) || !exception.equals(ex.getClass().getName())) {
                    continue;
                }

                String msgParam = rule.optString("message");
                if (TextUtils.isEmpty(msgParam)) {
                    return true;
                }

                String msg = ex.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    return true;
                }

                if (msg.contains(msgParam)) {
                    return true;
                }
            }
        } catch (JSONException ignore) {

        }

        return false;
    }

    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable ex) {
        // Every crash is logged before any decision is made.
        com.elvishew.xlog.XLog.e("crash report", ex);

        if (shouldSuppressCrash(t, ex)) {
            if ("main".equals(t.getName())) {
                // Keep the main looper running after an ignored exception
                while (true) {
                    // An exception thrown out of a message is checked against the rules again. An
                    // ignored one re-enters the loop, any other goes to the previous handler.
                    try {
                        // Only Exception is caught here, so an Error raised while handling a
                        // message propagates out of this method.
                        Looper.loop();
                    } catch (Exception e) {
                        com.elvishew.xlog.XLog.e("crash report", e);
                        if (!shouldSuppressCrash(t, e)) {
                            if (defaultHandler != null) {
                                defaultHandler.uncaughtException(t, e);
                            }
                            return;
                        }
                    }
                }
            }

            // Reached for non-main threads, which end here without reaching the previous handler.
            return;
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}
