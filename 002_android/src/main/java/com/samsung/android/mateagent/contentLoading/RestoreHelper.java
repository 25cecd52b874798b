/*
 * Keeps restore data in MatePreference: a theme restore package under one fixed key, and a
 * wallpaper backup id where -1 means none. clearWallpaperIfRestoreFailed reads that id and tries
 * WallpaperUtil's restore. On failure it clears the system wallpaper and resets the id.
 * clearWallpaperRestore drops the backups and resets the id unconditionally.
 */
package com.samsung.android.mateagent.contentLoading;

import android.app.WallpaperManager;
import android.content.Context;

import com.samsung.android.mateagent.contentLoading.wallpaper.WallpaperUtil;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * manages saving and restoring package name and wallpaper.
 */
public final class RestoreHelper {

    private static Logger mLogUtil;

    /**
     * Creates the shared Logger on first use; callers invoke it for that effect and then log
     * through Logger's static methods.
     */
    static Logger getLogger() {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }
        return mLogUtil;
    }

    /**
     * Every non-null contentType yields the same key; a null one throws at hashCode.
     */
    public static String getThemeRestoreKey(String contentType) {
        String key = "key_theme_restore_pkg_name";
        switch (contentType.hashCode()) {
            case -874822710:
                if (contentType.equals("themes")) {
                }
                break;
        }
        return key;
    }

    public static void saveThemeRestorePackage(String pkgName, String restorePkgName) {
        getLogger();
        Logger.debug("BackupRestoreHelper", "theme restore packageName : " + pkgName + " :: " + restorePkgName);

        // The package name is passed as the content type, so all packages share one slot and each
        // save overwrites the last.
        MatePreference.getInstance().putString(getThemeRestoreKey(pkgName), restorePkgName);
    }

    public static int getWallpaperRestoreUniqueId() {
        // -1 is returned when no id was saved.
        int wallpaperBackupId = MatePreference.getInstance().getInt("key_wallpaper_restore_unique_id", -1);
        getLogger();
        Logger.debug("BackupRestoreHelper", "getWallpaperRestoreUniqueId : " + wallpaperBackupId);
        return wallpaperBackupId;
    }

    public static void saveWallpaperRestoreUniqueId(int restoreUniqueId) {
        getLogger();
        Logger.debug("BackupRestoreHelper", "wallpaper restore uniqueId : " + restoreUniqueId);
        MatePreference.getInstance().putInt("key_wallpaper_restore_unique_id", restoreUniqueId);
    }

    public static void clearWallpaperRestore(Context context) {
        WallpaperUtil.clearBackupWallpapers(context);
        saveWallpaperRestoreUniqueId(-1);
    }

    public static void clearWallpaperIfRestoreFailed(Context context) {
        int wallpaperBackupId = getWallpaperRestoreUniqueId();
        // Only a positive id with a failed restore clears the wallpaper. Ids of 0 or -1 skip
        // everything, and after a successful restore the id stays stored.
        if (wallpaperBackupId > 0 && !WallpaperUtil.restoreBackupWallpaper(context, wallpaperBackupId)) {
            getLogger();
            Logger.debug("BackupRestoreHelper", "failed restore wallpaper");
            WallpaperUtil.getLogUtil();
            Logger.info("WallpaperUtil", "clearWallpaper()");
            // A failure to clear is logged, and the id is reset to -1 anyway.
            try {
                WallpaperManager.getInstance(context).clear();
            } catch (Exception e) {
                WallpaperUtil.getLogUtil();
                Logger.info("WallpaperUtil", "clearWallpaper Exception : " + e.toString());
            }
            saveWallpaperRestoreUniqueId(-1);
        }
    }
}
