/*
 * Wraps the sem-prefixed wallpaper backup, restore and clear methods on WallpaperManager, plus a
 * plain bitmap setter. On Android Q and later these calls go through SemMethods. On older versions
 * they are looked up by name with reflection, and any exception is logged and turned into -1,
 * false or no effect. Logger.info is called statically, so getLogUtil only makes sure a shared
 * instance exists.
 */
package com.samsung.android.mateagent.contentLoading.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.samsung.android.matecommon.library.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;

public final class WallpaperUtil {
    /**
     * Created lazily by getLogUtil on first use and reused afterwards.
     */
    private static Logger mLogUtil;

    public static Logger getLogUtil() {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }

        return mLogUtil;
    }

    /**
     * Returns the integer from semMakeBackupWallpaper, or -1 when the reflective call fails for
     * any reason.
     */
    public static int makeBackupWallpaper(Context context) {
        getLogUtil();
        Logger.info("WallpaperUtil", "semMakeBackupWallpaper()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            return stubs.SemMethods.call(-1, wallpaperManager, "semMakeBackupWallpaper");
        } else {
            try {
                Method method = WallpaperManager.class.getMethod("semMakeBackupWallpaper");
                WallpaperManager manager = WallpaperManager.getInstance(context);
                // A null result fails on unboxing and is caught below like any other exception,
                // giving -1.
                return (Integer) method.invoke(manager);
            } catch (Exception exception) {
                getLogUtil();
                Logger.info("WallpaperUtil", "LockWallpaper Exception : " + exception.toString());
                return -1;
            }
        }
    }

    public static boolean restoreBackupWallpaper(Context context, int id) {
        getLogUtil();
        Logger.info("WallpaperUtil", "semRestoreBackupWallpaper(%d)", id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            return stubs.SemMethods.call(false, wallpaperManager, "semRestoreBackupWallpaper", id);
        } else {
            try {
                // Integer.TYPE selects the overload that takes a primitive int, matching the id
                // passed to invoke.
                Method method = WallpaperManager.class.getMethod("semRestoreBackupWallpaper", Integer.TYPE);
                WallpaperManager manager = WallpaperManager.getInstance(context);
                // As with the backup call, a missing method, a failed invocation or a null result
                // all end in the catch and return false.
                return (Boolean) method.invoke(manager, id);
            } catch (Exception exception) {
                getLogUtil();
                Logger.info("WallpaperUtil", "LockWallpaper Exception : " + exception.toString());
                return false;
            }
        }
    }

    public static void clearBackupWallpapers(Context context) {
        getLogUtil();
        Logger.info("WallpaperUtil", "semClearBackupWallpapers()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            stubs.SemMethods.run(wallpaperManager, "semClearBackupWallpapers");
        } else {
            try {
                Method method = WallpaperManager.class.getMethod("semClearBackupWallpapers");
                WallpaperManager manager = WallpaperManager.getInstance(context);
                method.invoke(manager);
            } catch (Exception exception) {
                getLogUtil();
                Logger.info("WallpaperUtil", "LockWallpaper Exception : " + exception.toString());
            }
        }

    }

    public static void setWallpaper(Context context, Bitmap image) {
        WallpaperManager wm = WallpaperManager.getInstance(context);

        try {
            // The null crop hint uses the whole bitmap, and true allows backup. An IOException is
            // caught and not reported to the caller.
            wm.setBitmap(image, null, true, 17);
        } catch (IOException exception) {
            exception.getLocalizedMessage();
        }

    }
}
