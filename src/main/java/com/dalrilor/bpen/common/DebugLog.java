package com.dalrilor.bpen.common;

import android.util.Log;

/** The BiBi SDK's log, written only while Constants.isdebug is on. */
public class DebugLog {
    private static final String TAG = "BiBiPen";

    public static void debug(String tag, String msg) {
        if (Constants.isdebug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (Constants.isdebug) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (Constants.isdebug) {
            Log.v(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logBytes(byte[] data, String label) {
        debug(TAG, label + BitUtils.formatBytes(data));
    }

    public static void dumpBytes(byte[] data) {
        debug(TAG, BitUtils.formatBytes(data));
    }
}
