/*
 * Checks free space on the data partition and on external storage before large writes, formats
 * byte counts into readable units for logs, and copies an app asset to a file path. Both space
 * checks log the compared sizes through formatBytes, which takes the size as a decimal string. The
 * asset copy uses the application context from AppContextHolder and reports success as a boolean
 * instead of throwing.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 *
 * Util class for comprehensive storage operations
 *
 */

@SuppressWarnings("WeakerAccess")
public final class FormatUtil {
    private static final String TAG = "StorageUtil";
    /**
     * 500 * 1024 * 1024 = 524288000 bytes, which fits in int before it is widened to long.
     */
    private static final long COPY_APK_SIZE = 500 * 1024 * 1024; //500MB

    private static long getExternalUsableSpace() {
        File externalStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return externalStorage.getUsableSpace();
    }

    /**
     * Compares usable bytes on the data partition with five times contentSize. For example, 100 MB
     * of content needs more than 500 MB free, and exactly 500 MB fails because the comparison is
     * strict.
     */
    public static boolean hasAvailableSpace2(final long contentSize) {
        File dataDir = new File(Environment.getDataDirectory().getAbsolutePath());
        long currSpace = dataDir.getUsableSpace();
        Logger2.logInfoNoFile(TAG, "hasAvailableSpace(): content size %s, curr space %s",
                formatBytes(String.valueOf(contentSize)), formatBytes(String.valueOf(currSpace)));
        // require more than 5x the content size
        return (currSpace > (contentSize * 5));
    }

    /**
     * Passes only when external usable space is strictly greater than COPY_APK_SIZE; no actual
     * content size is involved.
     */
    public static boolean hasAvailableExternalSpace2() {
        long currSpace = getExternalUsableSpace();
        Logger2.logInfoNoFile(TAG, "hasAvailableExternalSpace(): content size %s, curr spacee %s",
                formatBytes(String.valueOf(COPY_APK_SIZE)), formatBytes(String.valueOf(currSpace)));
        // require more than COPY_APK_SIZE
        return (currSpace > (COPY_APK_SIZE));
    }

    /**
     * Picks the unit index as floor(log base 1024 of size), then divides by 1024 to that power and
     * formats with up to two decimals and comma grouping. For example, "1572864" gives a log of
     * about 2.06, so index 2, and 1572864 / 1048576 = 1.5, giving "1.5 MB".
     */
    public static String formatBytes(final String packageSize) {
        Double size = Double.parseDouble(packageSize);
        String [] units = {"bytes", "KB", "MB", "GB", "TB", "PB"};
        String sizeAsString;

        // Only the exact string "0" takes the else branch, which keeps log(0), negative infinity,
        // out of the unit-index calculation.
        if (! Objects.equals(packageSize, "0")) {
            // Only the US symbols of this format are kept; the applied pattern replaces the
            // currency pattern, so no currency sign appears.
            DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
            df.applyPattern("#,###.##");

            int digitGroups = (int) Math.floor(Math.log(size) / Math.log(1024));
            sizeAsString = df.format(size / Math.pow(1024, Math.floor(digitGroups))) + " " + units[digitGroups];
        } else {
            sizeAsString = "0 " + units[0];
        }
        return sizeAsString;  //Example: 10.5 GB, 5.5 MB etc.

    }

    /**
     * Copies the asset at srcPath into dstPath through a 1 KB buffer, creating or truncating the
     * destination file. Returns false on any IOException while opening, reading or writing;
     * failures while closing are only logged.
     */
    public static boolean copyAssetToStorage2(final String srcPath, final String dstPath) {
        Logger2.logVerbose(TAG, "copyAssetToStorage()");
        Logger2.logVerbose(TAG, " - src : %s", srcPath);
        Logger2.logVerbose(TAG, " - dst : %s", dstPath);

        boolean bRet = true;
        byte [] buffer = new byte[1024];
        int length = 0;

        Context ctx = AppContextHolder.getContext();
        AssetManager assetManager = ctx.getResources().getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = assetManager.open(srcPath);
            outputStream = new FileOutputStream(dstPath);

            // read returns -1 at end of stream, and only the count actually read is written, so
            // the last partial chunk is not padded.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Logger2.logWarnNoFile(TAG, "[catch] %s", e.toString());
            bRet = false;
        }finally {
            // Each stream is closed in its own try block, so a failed close on one does not skip
            // closing the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.logWarnNoFile(TAG, "[catch] %s", e.toString());
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger2.logWarnNoFile(TAG, "[catch] %s", e.toString());
                }
            }
        }

        return bRet;
    }
}
