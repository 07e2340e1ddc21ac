/*
 * Stand-in for Tinker's TinkerLog (not served by any registry): hands log lines to the logger
 * that was set, if any.
 */
package com.tencent.tinker.lib.util;

public final class TinkerLog {

    public interface TinkerLogImp {
        void v(String tag, String msg, Object... args);

        void i(String tag, String msg, Object... args);

        void w(String tag, String msg, Object... args);

        void d(String tag, String msg, Object... args);

        void e(String tag, String msg, Object... args);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... args);
    }

    /**
     * With no logger set, these methods drop the line; Tinker instead starts with a default logger
     * that writes to android.util.Log.
     */
    private static volatile TinkerLogImp imp;

    private TinkerLog() {
    }

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static void i(String tag, String msg, Object... args) {
        TinkerLogImp logImp = imp;
        if (logImp != null) {
            logImp.i(tag, msg, args);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        TinkerLogImp logImp = imp;
        if (logImp != null) {
            logImp.w(tag, msg, args);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        TinkerLogImp logImp = imp;
        if (logImp != null) {
            logImp.d(tag, msg, args);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        TinkerLogImp logImp = imp;
        if (logImp != null) {
            logImp.e(tag, msg, args);
        }
    }
}
