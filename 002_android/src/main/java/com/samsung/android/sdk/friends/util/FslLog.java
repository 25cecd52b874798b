package com.samsung.android.sdk.friends.util;

import com.samsung.android.matecommon.library.util.Logger2;

/**
 * The friends SDK's log calls, written through the app's logger: its level, tag prefix and
 * masking of identifiers apply.
 */
public final class FslLog {
    private FslLog() {
    }

    public static void debug(String tag, String message, Object... args) {
        Logger2.logDebug(tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        Logger2.logInfoNoFile(tag, message, args);
    }

    public static void warn(String tag, String message) {
        Logger2.logWarnNoFile(tag, message);
    }

    public static void error(String tag, String message) {
        Logger2.logErrorNoFile(tag, message);
    }

    public static void e(String tag, String message) {
        Logger2.logErrorNoFile(tag, message);
    }

    public static void logException(String tag, Throwable throwable) {
        Logger2.logErrorThrowable(tag, throwable);
    }

    public static boolean isDebugEnabled() {
        return Logger2.isDebugLevelEnabled();
    }

    /** Shortens an identifier for the log while masking is on. */
    public static String mask(String value) {
        return Logger2.abbreviateString(value);
    }

    /** Keeps the low 24 bits of an id for the log while masking is on. */
    public static int maskId(int id) {
        return Logger2.maskCode(id);
    }

    public static String format(String format, Object... args) {
        return Logger2.formatMessage(format, args);
    }
}
