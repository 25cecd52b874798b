/*
 * Static facade over Logger2. info, warn and error go to its no-file variants, and debug goes to
 * logDebug, which writes only to logcat, so nothing logged through this class reaches the log
 * file. The short and alternative names all funnel into the five level methods or the masking
 * helpers.
 */
package com.samsung.android.matecommon.library.util;

import com.samsung.android.appinstall.BuildTypeHelper;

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

    // The names the callers use for the calls above.
    public static void d(String tag, String message, Object... args) { debug(tag, message, args); }
    /**
     * b, c and log are further names for debug; they format and emit exactly as debug does.
     */
    public static void b(String tag, String message, Object... args) { debug(tag, message, args); }
    public static void c(String tag, String message, Object... args) { debug(tag, message, args); }
    public static void log(String tag, String message, Object... args) { debug(tag, message, args); }
    public static void v(String tag, String message, Object... args) { verbose(tag, message, args); }
    public static void trace(String tag, String message, Object... args) { verbose(tag, message, args); }
    public static void i(String tag, String message, Object... args) { info(tag, message, args); }
    public static void w(String tag, String message, Object... args) { warn(tag, message, args); }
    public static void e(String tag, String message, Object... args) { error(tag, message, args); }
    /**
     * f and fatal log at error level; there is no separate fatal level.
     */
    public static void f(String tag, String message, Object... args) { error(tag, message, args); }
    public static void fatal(String tag, String message, Object... args) { error(tag, message, args); }
    /**
     * The message is passed as a format argument rather than as the format, so a '%' inside it is
     * printed as-is. Example: method "load" with message "50%" logs "load: 50%".
     */
    public static void errorInMethod(String tag, String method, String message) { error(tag, "%s: %s", method, message); }
    /**
     * True whenever BuildTypeHelper reports the build is not a product-dev build.
     */
    public static boolean isProductBuild() { return !BuildTypeHelper.isProductDev(); }
    public static String mask(String target) { return abbreviateString(target); }
    public static String formatSerialNumber(String target) { return abbreviateString(target); }
    public static String sanitize(String target) { return maskLongDigits(target); }
    public static int maskCode2(int code) { return maskCode(code); }
    /**
     * toInteger, toHex, wrap, toLogValue and formatServiceId all return the int from maskCode;
     * none of them converts to text.
     */
    public static int toInteger(int code) { return maskCode(code); }
    public static int toHex(int code) { return maskCode(code); }
    public static int wrap(int code) { return maskCode(code); }
    public static int toLogValue(int code) { return maskCode(code); }
    public static int formatServiceId(int code) { return maskCode(code); }
}
