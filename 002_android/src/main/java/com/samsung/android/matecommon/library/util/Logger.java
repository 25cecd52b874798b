package com.samsung.android.matecommon.library.util;

/**
 * Static facade over Logger2. info, warn and error go only to logcat, never to the log file, even
 * while one is open. debug and verbose return without logging when message is null.
 */
public class Logger {
    public static void debug(String tag, String message, Object... args) {
        Logger2.logDebug(tag, message, args);
    }

    public static void verbose(String tag, String message, Object... args) {
        Logger2.logVerbose(tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        Logger2.logInfoNoFile(tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        Logger2.logWarnNoFile(tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        Logger2.logErrorNoFile(tag, message, args);
    }

    public static boolean isDebugEnabled() {
        return Logger2.isDebugEnabled();
    }

    public static String abbreviateString(String target) {
        return Logger2.abbreviateString(target);
    }

    public static int maskCode(int code) {
        return Logger2.maskCode(code);
    }

    public static String maskLongDigits(String target) {
        return Logger2.maskLongDigits(target);
    }
}
