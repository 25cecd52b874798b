/*
 * Decides whether PD mode is on by looking for a marker file in three places under external
 * storage; any one of them is enough. getPdEnabledCode turns that result into "1" or "0", and
 * forces "0" while setPdBlocked(true) is in effect. All paths are built once, when the class
 * loads.
 */
package com.samsung.android.mateagent.common.install;

import android.os.Environment;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.util.context.AppContextHolder;

import java.io.File;

/**
 * Checks for the PD test marker files on external storage.
 */
public final class PackageInstallUtil {
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String pdFilePath = storageRoot + File.separator + "go_to_andromeda.test";
    private static final String newPdFilePath = storageRoot + "/Android/obb/com.sec.android.app.samsungapps" + File.separator + "go_to_andromeda.test";
    private static final String newNewPdFilePath = storageRoot + "/Android/obb" + File.separator + "go_to_andromeda.test";
    /**
     * Reads AppContextHolder at class load, so the context must be set before this class is first
     * used, or getFilesDir is called on null.
     */
    public static final String filesDirPath = AppContextHolder.getContext().getFilesDir() + File.separator;
    /**
     * Kept in memory only, so it is false again after a process restart.
     */
    private static boolean pdBlocked = false;

    /**
     * return 1 if pdEnabled && !pdBlocked, 0 else.
     */
    public static String getPdEnabledCode() {
        // isPdEnabled runs first, so its file checks and logs happen even while blocked.
        if (isPdEnabled() && !pdBlocked) {
            return "1";
        }
        return "0";
    }



    public static void setPdBlocked(boolean blocked) {
        pdBlocked = blocked;
    }

    public static boolean isPdEnabled() {
        boolean isPDEnabled = false;
        // All three paths are checked without stopping early, so each file that exists is logged.
        if (new File(pdFilePath).exists()) {
            isPDEnabled = true;
            Logger2.logInfoNoFile("PackageInstallUtil", "PATH_PD is existed");
        }
        if (new File(newPdFilePath).exists()) {
            isPDEnabled = true;
            Logger2.logInfoNoFile("PackageInstallUtil", "NEW_PATH_PD is existed");
        }

        if (new File(newNewPdFilePath).exists()) {
            isPDEnabled = true;
            Logger2.logInfoNoFile("PackageInstallUtil", "NEW_NEW_PATH_PD is existed");
        }
        Logger2.logInfoNoFile("PackageInstallUtil", "isPDEnabled() " + isPDEnabled);

        return isPDEnabled;
    }
}
