/*
 * Chooses where downloaded videos are stored and answers questions about file size, free space and
 * deletion on local storage. buildFilePath joins the directory from getDownloadBasePath with a
 * store folder and an item file name. hasEnoughSpace compares a required size against
 * getUsableSpace.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.util.context.AppContextHolder;

import java.io.File;

public final class StorageUtils {
    private static final String TAG = "StorageUtil";

    /**
     * Example: group "g1", store "s7" and item 42, outside mode 2, give <DCIM>/<app
     * folder>/g1/s7/42.mp4.
     */
    static String buildFilePath(String groupHash, String storeId, long itemId, int mode) {
        String baseDir = getDownloadBasePath(groupHash, mode);
        return baseDir + File.separator + storeId + File.separator + itemId + ".mp4";
    }

    public static String getDownloadBasePath(String groupHash, int mode) {
        String baseDir;
        // Mode 2 files go to the app's private files directory. Other modes go to a fixed app
        // folder under the public DCIM directory, nested under the group hash when one is given.
        if (ItemTypeUtils.isMode2(mode)) {
            Context context = AppContextHolder.getContext();
            if (context != null) {
                baseDir = context.getFilesDir().getPath();
            } else {
                // Without an app context the base path is null and only an error is logged.
                baseDir = null;
                Logger2.logErrorNoFile(TAG, "getDownloadBasePath: AgentApp context is null!!");
            }
        } else if (!Strings.isNullOrEmpty(groupHash)) {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "GalaxyFriends" + File.separator + groupHash;
        } else {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "GalaxyFriends";
        }
        Logger2.logDebug(TAG, "getDownloadBasePath baseDir: " + baseDir);
        return baseDir;
    }

    /**
     * Returns 0 when the file is missing or access is denied.
     */
    public static long getFileSize(String path) {
        long size = 0;
        File file = new File(path);
        try {
            if (file.exists()) {
                size = file.length();
            }
        } catch (SecurityException e) {
            Logger2.logWarnNoFile(TAG, e.toString());
        }

        return size;
    }

    public static long getUsableSpace() {
        // Measured on the external storage root, the same volume that holds the DCIM download
        // folders.
        long freeBytesInternal = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getUsableSpace();
        Logger2.logVerbose(TAG, "usableSpace: " + freeBytesInternal);
        return freeBytesInternal;
    }

    public static boolean hasEnoughSpace(long fileSize) {
        // An unknown size (0 or less) needs 500 MiB free. A known size needs the size plus a 10
        // MiB margin, so a 100 MiB file needs more than 110 MiB. Free space exactly equal to the
        // requirement counts as not enough.
        long requiredSpace = 524288000L;
        if (fileSize > 0) {
            requiredSpace = 10485760L + fileSize;
        }
        long freeSpace = getUsableSpace();
        return requiredSpace < freeSpace;
    }

    /**
     * Returns false for an empty path, a missing file, a failed delete or a security error.
     */
    public static boolean deleteFile(String path) {
        boolean success = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    success = file.delete();
                } catch (SecurityException e) {
                    Logger2.logWarnNoFile(TAG, e.toString());
                }
            }
        }
        Logger2.logDebug(TAG, "deleteFile: " + path + " - " + success);
        return success;
    }
}
