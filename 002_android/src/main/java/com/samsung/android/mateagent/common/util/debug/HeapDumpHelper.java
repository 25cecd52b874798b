/*
 * Provides two static debugging helpers. One tells whether a throwable is, or mentions, an
 * out-of-memory error. The other writes an hprof heap dump into a "log" folder on external
 * storage. dumpHprof needs a non-null context and the write-storage permission, builds a
 * timestamped file name from the app tag, and reports success as a boolean instead of throwing.
 */
package com.samsung.android.mateagent.common.util.debug;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * helper class to dump memory.
 */
public final class HeapDumpHelper {

    /**
     * checks if an exception is OutOfMemoryError.
     */
    public static boolean isOutOfMemory(final Throwable th) {
        // A direct OutOfMemoryError matches at once; otherwise each stack frame's text (class,
        // method, file and line) is searched for that class name.
        if (th instanceof OutOfMemoryError) {
            return true;
        }

        final StackTraceElement[] elements = th.getStackTrace();
        if (elements != null) {
            for (final StackTraceElement element : elements) {
                if ((element != null) && element.toString().contains("OutOfMemoryError")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * dumps HeapDump.
     */
    public static synchronized boolean dumpHprof(final Context context, final String appTag) {
        // The method is synchronized on the class, so two dumps never run at once; a null context
        // returns false before any permission or storage work.
        if (null == context) {
            return false;
        }

        if (!PermissionUtil.hasPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Logger2.warn(TAG, "failed to create a heap dump file due to no permission");
            return false;
        }

        // Init file path where to save heap dump
        File dir = null;
        // A directory is chosen only when external storage is mounted; in any other state dir
        // stays null and the mkdirs step below is skipped.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                FILE_ROOT_LOG + File.separator);
        }

        if ((null != dir) && !dir.exists()) {
            if (!dir.mkdirs()) {
                Logger2.info(TAG, "failed to create a heap dump file");
                return false;
            }
        }

        // Create a heap dump
        final String fileName = String.format(HEAP_DUMP_FILE_FORMAT, appTag,
            new SimpleDateFormat(HEAP_DUMP_FILE_TIME_FORMAT, Locale.US).format(new Date()));
        // With appTag "app" the name built above reads
        // dump_mate_[app]_[year-month-day-hour-minute-second].hprof; Locale.US keeps the digits
        // ASCII whatever the device locale.
        final File hprofFile = new File(dir, fileName);
        final String dump = hprofFile.getAbsolutePath();
        // Catching Throwable turns I/O failures and errors raised while dumping into a false
        // result.
        try {
            Logger2.info(TAG, "creating a heap dump: " + dump);
            Debug.dumpHprofData(dump);
            Logger2.info(TAG, "a heap dump file was created successfully.");
        } catch (Throwable ex) {
            Logger2.warn(TAG, ex.toString());
            return false;
        }

        return true;
    }

    private static final String TAG = "DebugHeapDump";

    private static final String FILE_ROOT_LOG = "log";

    private static final String HEAP_DUMP_FILE_TIME_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    private static final String HEAP_DUMP_FILE_FORMAT = "dump_mate_[%s]_[%s].hprof";

}
