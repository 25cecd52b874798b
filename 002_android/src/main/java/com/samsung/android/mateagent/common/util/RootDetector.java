/*
 * Decides once, when the class is first loaded, whether the device looks rooted, and caches the
 * answer for isDeviceRooted2. It also wipes the app's local data on a background executor. The
 * wipe deletes rows from the tables of two named databases, then deletes the app's data directory
 * tree except the database and native library folders. It resets the no-lock-screen flag and
 * finally runs the caller's callback.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.nolockscreen.NoLockScreenManager;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class RootDetector {
    /**
     * Written only in the static initializer, so the checks run once per process and later calls
     * just read the cached value.
     */
    private static final boolean rooted;
    private static final String TAG = "RootUtil";

    static {
        // Checks run from cheapest to most expensive: build tags, then known su file paths, then
        // running which for su. Each later check is skipped once an earlier one has already found
        // root.
        boolean isRoot = false;
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            isRoot = true;
        }
        if (!isRoot && checkRootMethod2()) {
            isRoot = true;
        }
        if (!isRoot && checkRootMethod3()) {
            isRoot = true;
        }
        Logger2.info(TAG, "isDeviceRooted(): %s %s %s", isRoot, true, true);
        rooted = isRoot;
    }

    @SuppressWarnings("unused")
    public static boolean isDeviceRooted2() {
        return rooted;
    }

    /**
     * Returns true at the first listed path that exists and logs it. Only existence is tested, not
     * whether the file can run.
     */
    private static boolean checkRootMethod2() {
        final String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                Logger2.info(TAG, "checkRootMethod2(): " + path);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs which for su and treats any line of output as a find. A missing which binary or any
     * other failure is swallowed and counts as not rooted. The finally block destroys the process
     * on every path.
     */
    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String log = in.readLine();
            Logger2.info(TAG, "checkRootMethod3(): " + log);
            return log != null;
        } catch (Throwable ignore) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static void clearAppDataAsync(final Runnable callback) {
        // Runs the wipe off the calling thread, so the callback runs on the executor rather than
        // on the caller's thread.
        ExecutorProvider.getInstance().getExecutor().execute(() -> clearApplicationData2(callback));
    }

    private static void clearApplicationData2(final Runnable aCallback) {
        Logger2.debug(TAG, "clearApplicationData()");
        // The cache directory's parent is taken as the root of the app's data directory. If
        // getCacheDir returns null, nothing is deleted but the callback still runs.
        final File cache = AppContextHolder.getContext().getCacheDir();
        if (cache != null) {
            final File appDir = new File(cache.getParent());
            Logger2.debug(TAG, "clearApplicationData() " + appDir.toString());
            // Tables are emptied before files are deleted. The databases folder is kept by
            // isExceptionalCase, so the emptied database files remain.
            deleteDbRows();
            deleteRecursive2(appDir);
            // Runs only when the deletion branch was taken.
            NoLockScreenManager.setNoLockScreen(false);
        }
        if (aCallback != null) {
            aCallback.run();
        }
     }

    /**
     * Deletes depth-first, children before the file or directory itself. A directory that still
     * holds a skipped child cannot be deleted; the failed result is only logged.
     */
    private static void deleteRecursive2(final File aFile) {
        if (aFile == null) {
            return;
        }
        if (aFile.listFiles() != null && aFile.isDirectory()) {
            for (final File child : aFile.listFiles()) {
                // A skipped child keeps its whole subtree, because the recursion never enters it.
                if (!isExceptionalCase(child.getAbsolutePath())) {
                    deleteRecursive2(child);
                }
            }
        }
        Logger2.debug(TAG, "deleteRecursive() delete %s %s", aFile, aFile.delete());
    }

    /**
     * Matches by substring, so any path containing the data directory followed by /databases or
     * /lib is kept; for example, a folder named libs there also matches. A null context or a
     * missing cache directory gives false, which lets the path be deleted.
     */
    private static boolean isExceptionalCase(final String aPath) {
        String[] type = new String[] {"/databases", "/lib"};
        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger2.error(TAG, "Illegal Access. Context is null");
            return false;
        }

        File cache = context.getCacheDir();
        if (cache == null || !cache.exists()) {
            return false;
        }

        String parent = cache.getParent();
        for (int i = 0; i < type.length; i++) {
            if (aPath.contains(parent + type[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * For each of the two databases, opens or creates it, lists its tables from sqlite_master, and
     * deletes all rows from each table. The table schemas stay in place.
     */
    private static void deleteDbRows() {
        Logger2.debug(TAG, "deleteDbRows");
        String[] type = new String[]{"Mate.db", "tray.db"};
        for (int i = 0; i < type.length; i++) {
            String s = type[i];
            // try-with-resources closes the cursor and database for each file. A failure in one
            // database is logged and the loop moves on to the next.
            try (final SQLiteDatabase db = AppContextHolder.getContext().openOrCreateDatabase(s, Context.MODE_PRIVATE, null);
                 final Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {

                // An empty table list skips the delete loop.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Logger2.verbose(TAG, "getMateDb cursor.getCount: " + cursor.getCount());
                    do {
                        db.execSQL("DELETE FROM " + cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                Logger2.warn(TAG, e.getLocalizedMessage());
            }
        }
    }
}
