/*
 * Looks up a process id among the running app processes reported by ActivityManager, and for the
 * calling process first reads the name from its /proc cmdline entry. Both methods walk the
 * running-process list and stop at the first entry whose pid matches. When the service, the list
 * or a match is missing, they return null.
 */
package com.samsung.android.matecommon.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class ProcessUtil {

    /**
     * Returns the package names of the first running process whose pid matches, logging each
     * non-null name. Returns null when ActivityManager is unavailable, the list is null or empty,
     * or no pid matches.
     */
    public static String[] getPackageList(Context context, int pid) {
        String[] target = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return target;
        }
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null || procList.isEmpty()) {
            return target;
        } else {
            for (ActivityManager.RunningAppProcessInfo info : procList) {
                if (info != null && info.pid == pid) {
                    target = info.pkgList;
                    for (String pkg : target) {
                        if (pkg != null) {
                            Logger2.i("ProcessUtil", "getPackageList: %s", pkg);
                        }
                    }
                    break;
                }
            }
        }
        return target;
    }

    public static String getProcessName(Context context, int pid) {
        String processName = null;
        // The /proc read is tried only for the caller's own pid; other pids go straight to the
        // ActivityManager lookup below.
        if (pid == Process.myPid()) {
            try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
                // ISO-8859-1 maps each byte to exactly one char, so the read loop copies the raw
                // bytes of the name unchanged.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
                int c;
                StringBuilder processNameBuilder = new StringBuilder();
                // cmdline is NUL-terminated; stop at the first NUL or end of stream
                while ((c = reader.read()) > 0) {
                    processNameBuilder.append((char) c);
                }
                // An empty cmdline or an IOException leaves processName null, and the lookup below
                // then runs.
                if (processNameBuilder.length() > 0) {
                    processName = processNameBuilder.toString();
                    Logger2.i("ProcessUtil", "getProcessName: %s", processName);
                }
            } catch (IOException e) {
                Logger2.e("ProcessUtil", e.toString());
            }
        }
        // The fallback returns the processName of the first running-process entry with a matching
        // pid, or null if there is none.
        if (processName == null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();

            if (runningAppProcessInfoList == null || runningAppProcessInfoList.isEmpty()) {
                return processName;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                if (processInfo != null && processInfo.pid == pid) {
                    Logger2.i("ProcessUtil", "getProcessName: 2nd %s", processInfo.processName);
                    return processInfo.processName;
                }
            }
        }
        return processName;
    }
}
