/*
 * Decides whether the code runs in the app's main process by comparing the current process name
 * with the package name. The name is looked up by pid in ActivityManager's running-process list
 * first. Only if that yields nothing is it read from /proc/<pid>/cmdline. Either lookup returns
 * null when it finds no name, and isMainProcess then returns false.
 */
package com.orange.note.modulelifecycle;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 获取进程名称工具类
 */
class ProcessUtil {
    private ProcessUtil() {
    }

    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String procName = readProcName(context, pid);
        if (TextUtils.isEmpty(procName)) {
            procName = readProcName(pid);
        }
        String pkgName = context.getPackageName();
        return pkgName.equals(procName);
    }

    public static String readProcName(Context context, int pid) {
        String procName = null;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null) {
            return null;
        }
        ActivityManager.RunningAppProcessInfo info = null;
        try {
            // Takes the first entry whose pid matches; an exception during iteration is printed
            // and treated as no match.
            for (ActivityManager.RunningAppProcessInfo nfo : procList) {
                if (nfo.pid == pid) {
                    info = nfo;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) {
            procName = info.processName;
        }
        return procName;
    }

    public static String readProcName(int pid) {
        FileInputStream fs = null;
        try {
            // cmdline holds the process arguments separated by NUL bytes, so the first argument is
            // the process name.
            fs = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buffer = new byte[128];
            int bytes = fs.read(buffer);
            if (bytes > 0) {
                int end = buffer.length;
                // The name ends at the first zero or negative byte. Bytes past the amount read
                // stay zero, so a short read ends there too; 128 bytes with no such byte are taken
                // whole.
                for (int i = 0; i < buffer.length && i < 128; i++) {
                    if (buffer[i] > 128 || buffer[i] <= 0) {
                        end = i;
                        break;
                    }
                }

                // Decoded with the platform default charset; any read failure falls through to
                // return null.
                return new String(buffer, 0, end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }

        }
        return null;
    }
}
