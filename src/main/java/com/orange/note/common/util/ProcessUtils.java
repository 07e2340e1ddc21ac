/*
 * Identifies which of the app's processes the code runs in. The name comes first from
 * ActivityManager's running-process list, matched by pid. When that gives null or empty, it falls
 * back to reading /proc/<pid>/cmdline. The main process is the one whose name equals the package
 * name.
 */
package com.orange.note.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * 当前进程是否是main进程
     */
    public static boolean isMainProcess(Context context) {
        final int pid = android.os.Process.myPid();
        String processName = getProcessName(context, pid);
        // The fallback covers a missing service, a missing list, or a list that leaves out this
        // pid.
        processName = TextUtils.isEmpty(processName) ? readProcessCmdline(pid) : processName;
        final String mainProcessPackageName = context.getPackageName();
        return mainProcessPackageName.equals(processName);
    }

    /**
     * 从/proc/pid/cmdline读取进程名
     */
    public static String readProcessCmdline(final int pid) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/" + pid + "/cmdline");
            // At most 128 bytes are read, so a longer name is cut off.
            final byte[] buffer = new byte[0x80];
            final int bytesRead = fis.read(buffer);
            if (bytesRead > 0) {
                int endIndex = 0;
                for (int i = 0; i < 0x80; i++) {
                    // The loop stops at the first zero or negative byte, so the NUL after the name
                    // ends it: "a.b:push" followed by NUL and arguments gives "a.b:push". Unread
                    // buffer bytes are zero, so a short read also ends there.
                    if ((buffer[i] > 0x80) || (buffer[i] <= 0)) {
                        break;
                    } else {
                        endIndex++;
                    }
                }
                return new String(buffer, 0, endIndex);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e1) {

                }
            }
        }
        // Null when the file can't be opened or reads as empty.
        return null;
    }

    /**
     * 获取当前进程的名字
     */
    public static String getCurrentProcessName(Context context) {
        return getProcessName(context, android.os.Process.myPid());
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Null when the service or the process list is missing, or when no entry has this pid.
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        ActivityManager.RunningAppProcessInfo procInfo = null;
        try {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
                if (processInfo.pid == pid) {
                    procInfo = processInfo;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (procInfo != null) {
            return procInfo.processName;
        }
        return null;
    }

    /**
     * The part of this process's name after the package name (":push" gives "push"), or the whole
     * name where it doesn't start with the package name; empty for the main process.
     */
    public static String getProcessSuffix(Context context) {
        String name = getCurrentProcessName(context);
        String pkg = context.getPackageName();
        if (name == null || name.equals(pkg)) {
            return "";
        }
        return name.startsWith(pkg + ":") ? name.substring(pkg.length() + 1) : name;
    }
}
