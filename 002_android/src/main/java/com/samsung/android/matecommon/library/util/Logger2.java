/*
 * Static logging front end. It gates calls by level, prefixes tags and writes to logcat, and it
 * can also write to a daily log file that initLogFile opens only on dev builds. It also holds
 * masking helpers and elapsed-time timers. The level is held at DEBUG, and every log call first
 * checks whether five seconds have passed since the last refresh; if so, it re-reads the
 * debugEnabled flag from a system property. debugEnabled decides whether the masking helpers
 * change their input.
 */
package com.samsung.android.matecommon.library.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.appinstall.BuildTypeHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Logger2 {
    /**
     * A call is emitted when logLevel is at least the call's threshold; error calls only need a
     * level above 0. No level 1 is defined.
     */
    private static final int LOG_LEVEL_DISABLED = 0;
    private static final int LOG_LEVEL_WARNING = 2;
    private static final int LOG_LEVEL_INFO = 3;
    private static final int LOG_LEVEL_VERBOSE = 4;
    private static final int LOG_LEVEL_DEBUG = 5;
    /**
     * Only refreshLevelIfStale assigns this field after start-up, and it sets it back to DEBUG, so
     * every level passes the gate.
     */
    private static int logLevel = LOG_LEVEL_DEBUG;
    /**
     * During static initialization, readDebugEnabled finds safeStringProperty still null and calls
     * initPropertyNames. The property-name fields below have no initializers, so the values set
     * here are not overwritten afterwards.
     */
    private static boolean debugEnabled = readDebugEnabled();

    private static String tagPrefix = null;

    private static String safeStringProperty;
    private static String agentProperty;
    private static String debugLevelProperty;
    private static String bootDebugLevelProperty;

    private static LogFileWriter logFile = null;

    private static long lastRefreshNanos = System.nanoTime();
    /**
     * Five seconds, in nanoseconds, between re-reads of the debug property.
     */
    private static final long refreshIntervalNanos = 5000000000L;

    private Logger2() {
        throw new UtilClassInitiationException();
    }

    public static void setTagPrefix(String tagPrefix) {
        Logger2.tagPrefix = tagPrefix;
    }

    /**
     * The time is checked lazily on each log call, not by a timer. Example: a call 6 s after the
     * last refresh re-reads the property, while calls within 5 s reuse the cached flag. Comparing
     * a difference of nanoTime values stays correct across wraparound.
     */
    private static void refreshLevelIfStale() {
        long currentNanos = System.nanoTime();
        if (currentNanos - lastRefreshNanos > refreshIntervalNanos) {
            logLevel = LOG_LEVEL_DEBUG;
            debugEnabled = readDebugEnabled();
            lastRefreshNanos = currentNanos;
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private static boolean readDebugEnabled() {
        // The default is true on non-dev builds and false on dev builds. A property value of
        // exactly "false" or "true" overrides it; any other value, including unset (""), keeps the
        // default.
        boolean isDebugEnabled = !BuildTypeHelper.isProductDev();
        if (safeStringProperty == null) {
            initPropertyNames();
        }
        String str = SystemProperties.get(safeStringProperty, "");
        if ("false".equals(str)) {
            isDebugEnabled = false;
        } else if ("true".equals(str)) {
            isDebugEnabled = true;
        }
        return isDebugEnabled;
    }

    /**
     * Each name is set only while it is null, so repeated calls leave existing names untouched.
     */
    private static void initPropertyNames() {
        if (safeStringProperty == null) {
            safeStringProperty = "debug.mate.log.safe_string";
        }
        if (agentProperty == null) {
            agentProperty = "debug.mate.log.agent";
        }
        if (debugLevelProperty == null) {
            debugLevelProperty = "ro.debug_level";
        }
        if (bootDebugLevelProperty == null) {
            bootDebugLevelProperty = "ro.boot.debug_level";
        }
    }

    public static boolean isDebugPropertySet() {
        if (debugLevelProperty == null || bootDebugLevelProperty == null) {
            initPropertyNames();
        }
        // ro.debug_level is read first and falls back to ro.boot.debug_level when unset. The
        // result is true only for one of the two exact strings compared below.
        String value = SystemProperties.get(debugLevelProperty, SystemProperties.get(bootDebugLevelProperty, ""));
        return value.equals("0x494d") || value.equals("0x4948");
    }

    /**
     * Formats only when args are given, so a bare message containing '%' is logged unchanged.
     * Writes to logcat and, if a file is open, to the file. Returns the logged text, or null when
     * the level filters the call.
     */
    public static String logInfo(String tag, String message, Object... args) {
        refreshLevelIfStale();
        LogFileWriter file;
        if (logLevel < LOG_LEVEL_INFO) return null;

        if (args.length > 0) {
            message = formatMessage(message, args);
        }

        tag = prefixTag(tag);
        Log.i(tag, message);

        // logFile is copied into a local before the null check, so the check and the write use the
        // same writer even if closeLogFile clears the field in between.
        if ((file = logFile) != null) {
            file.log(tag, 'i', message);
        }
        return message;
    }

    public static String logError(String tag, String message, Object... args) {
        refreshLevelIfStale();
        LogFileWriter file;
        // Unlike the other methods, this one passes the message through without applying args.
        if (logLevel <= LOG_LEVEL_DISABLED) return null;

        tag = prefixTag(tag);
        Log.e(tag, message);

        if ((file = logFile) != null) {
            file.log(tag, 'e', message);
        }
        return message;
    }

    public static String logWarn(String tag, String message, Object... args) {
        refreshLevelIfStale();
        LogFileWriter file;
        if (logLevel < LOG_LEVEL_WARNING) return null;

        if (args.length > 0) {
            message = formatMessage(message, args);
        }

        tag = prefixTag(tag);
        Log.w(tag, message);

        if ((file = logFile) != null) {
            file.log(tag, 'w', message);
        }
        return message;
    }

    /**
     * Emits at Android info priority and never writes to the log file; logDebugToFile is the
     * variant that also writes to the file.
     */
    public static String logDebug(String tag, String message, Object... args) {
        refreshLevelIfStale();
        if (message == null || logLevel < LOG_LEVEL_DEBUG) {
            return null;
        }
        if (args.length > 0) {
            message = formatMessage(message, args);
        }
        tag = prefixTag(tag);
        Log.i(tag, message);
        return message;
    }

    public static String logDebugToFile(String tag, String message, Object... args) {
        refreshLevelIfStale();
        LogFileWriter file;
        if (message == null || logLevel < LOG_LEVEL_DEBUG) {
            return null;
        }
        if (args.length > 0) {
            message = formatMessage(message, args);
        }
        tag = prefixTag(tag);
        Log.i(tag, message);

        if ((file = logFile) != null) {
            file.log(tag, 'i', message);
        }
        return message;
    }

    public static String logInfoNoFile(String tag, String message, Object... args) {
        refreshLevelIfStale();
        if (message == null || logLevel < LOG_LEVEL_INFO) return null;
        if (args.length > 0) {
            message = formatMessage(message, args);
        }
        Log.i(prefixTag(tag), message);
        return message;
    }

    /**
     * A message longer than 3000 characters is split into 3000-character pieces, each logged
     * separately. Example: 7000 characters gives divideCount 2 and pieces [0,3000), [3000,6000)
     * and [6000,7000). The full formatted message is still returned.
     */
    public static String logVerbose(String tag, String message, Object... args) {
        refreshLevelIfStale();
        if (message == null || logLevel < LOG_LEVEL_VERBOSE) return null;
        if (args.length > 0) {
            message = formatMessage(message, args);
        }

        final int regularLogLength = 3000;
        final int messageLength = message.length();

        if (messageLength > regularLogLength) {
            final int divideCount = messageLength / regularLogLength;
            for (int i = 0; i <= divideCount; i++) {
                int start = i * regularLogLength;
                int end = (i + 1) * regularLogLength;
                if (end > messageLength)
                    end = messageLength;

                Log.i(prefixTag(tag), message.substring(start, end));
            }
        } else
            Log.i(prefixTag(tag), message);

        return message;
    }

    public static String logErrorNoFile(String tag, String message, Object... args) {
        refreshLevelIfStale();
        if (message == null || logLevel <= LOG_LEVEL_DISABLED) return null;
        if (args.length > 0) {
            message = formatMessage(message, args);
        }
        Log.e(prefixTag(tag), message);
        return message;
    }

    public static String logWarnNoFile(String tag, String message, Object... args) {
        refreshLevelIfStale();
        if (message == null || logLevel < LOG_LEVEL_WARNING) return null;
        if (args.length > 0) {
            message = formatMessage(message, args);
        }
        Log.w(prefixTag(tag), message);
        return message;
    }

    public static String formatMessage(String format, Object... args) {
        // Uses the device's default locale, so numbers and decimals follow the device setting.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Example: prefix "Mate" with tag "Net" gives "Mate|Net". A tag equal to the prefix is not
     * doubled, and with no prefix the tag is returned as it is.
     */
    private static String prefixTag(String tag) {
        if (tag.equals(tagPrefix)) {
            return tag;
        }
        return tagPrefix != null ? (tagPrefix + '|' + tag): tag;
    }

    /**
     * null gives the string "null". With debugEnabled set and a non-empty target, the result is
     * "..." followed by the text from the middle up to, but not including, the last character.
     * Example: "ABCDEFGH" gives substring(4,7) and "...EFG"; a one-character target gives "...".
     * In every other case the target is returned unchanged.
     */
    public static String abbreviateString(String target) {
        if (target == null) {
            return "null";
        }
        final int targetLength = target.length();
        if (targetLength > 0) {
            String abbreviatedString = "..." + target.substring(targetLength / 2, targetLength - 1);
            if (debugEnabled) {
                return abbreviatedString;
            }
        }
        return target;
    }

    public static int maskCode(int code) {
        // With debugEnabled set, only the low 24 bits are kept. Example: 0x12345678 becomes
        // 0x345678.
        return debugEnabled ? (code & 0xFFFFFF) : code;
    }

    /**
     * Replaces a run of exactly 28 digits, then a run of exactly 8 digits, together with the one
     * non-digit character on each side, by "...". Example: "id=12345678;" becomes "id...". A run
     * at the very start or end of the string has no neighbour on that side, so it is not matched.
     */
    public static String maskLongDigits(String target) {
        if (!debugEnabled) {
            return target;
        }

        if (target == null || target.isEmpty()) {
            return target;
        } else {
            String masked = Pattern.compile("[^0-9][0-9]{28}[^0-9]").matcher(target).replaceAll("...");
            return Pattern.compile("[^0-9][0-9]{8}[^0-9]").matcher(masked).replaceAll("...");
        }
    }

    public static String maskUrls(String target) {
        if (!debugEnabled) {
            return target;
        }

        if (target == null || target.isEmpty()) {
            return target;
        } else {
            target = maskLongDigits(target);
            // Mask host address
            return Pattern.compile("(http://|https://)?([-_a-zA-Z0-9]+).[-_a-zA-Z0-9]*.com/").matcher(target).replaceAll(".../");
        }
    }

    public static boolean isVerboseEnabled() {
        // True under the fixed DEBUG level, so verbose paths such as the timers and stack-trace
        // printing are active.
        return logLevel >= LOG_LEVEL_VERBOSE;
    }

    public static boolean isDebugLevelEnabled() {
        return logLevel >= LOG_LEVEL_DEBUG;
    }

    public static String formatTimestamp(long timestamp) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe, so
        // a shared instance cannot be used across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        return sdf.format(new Date(timestamp));
    }

    /**
     * Does nothing on builds other than dev builds. The synchronized null check ensures at most
     * one writer is created. The file name carries the current day, and creation requires the
     * external-storage write permission. If storage is not mounted, the directory stays null and
     * the file is built from the bare name. If the directory cannot be created, no file is opened.
     */
    public static void initLogFile(Context context) {
        if (!BuildTypeHelper.isProductDev()) return;
        synchronized (Logger2.class) {
            if (logFile == null) {
                SimpleDateFormat filenameFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String filename = String.format("log_mate_[%s].txt", filenameFormat.format(new Date()));

                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    logWarnNoFile("LogFile", "no permission");
                } else {

                    File directory = null;

                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "log" + File.separator);
                    }

                    if (directory == null || directory.exists() || directory.mkdirs()) {
                        File outfile = new File(directory, filename);
                        logFile = new LogFileWriter(outfile);
                    }
                }
            }
        }
    }

    /**
     * Flushes and closes the writer and then clears the field, so later log calls skip file
     * output.
     */
    public static void closeLogFile() {
        synchronized (Logger2.class) {
            LogFileWriter file;
            if ((file = logFile) != null) {
                if (file.writer != null) {
                    file.writer.flush();
                    file.writer.close();
                }
                logFile = null;
            }
        }
    }

    /**
     * Computed during class initialization, after timerStarts has been created but while it is
     * still empty, so the value is 0; timerId copies it.
     */
    public static final int nextTimerId;
    private static final SparseArray<Long> timerStarts = new SparseArray<>();

    static {
        nextTimerId = nextFreeTimerId();
    }

    /** The timer id the callers name. */
    public static final int timerId = nextTimerId;

    /**
     * Returns the smallest non-negative id that is not a key, restarting the scan after each hit.
     * Example: keys [0,1,3] move id to 1 and then to 2, and no key matches 2, so the result is 2.
     */
    private static int nextFreeTimerId() {
        synchronized (timerStarts) {
            int size = timerStarts.size();
            int id = 0;

            for (int i = 0; i < size; i++) {
                int key = timerStarts.keyAt(i);
                if (key == id) {
                    id++;
                    i = 0;
                }
            }

            return id;
        }
    }

    /**
     * Returns -1 without recording when verbose logging is off. A negative xid asks for a free id.
     * The start time is stored under the id, and a "/ started" line is logged when both tag and
     * message are given.
     */
    private static int recordStart(int xid, String tag, String message, Object... args) {
        if (!isVerboseEnabled()) {
            return -1;
        }

        if (xid < 0) {
            xid = nextFreeTimerId();
        }

        long startTimeNanos = System.nanoTime();

        synchronized (timerStarts) {
            timerStarts.put(xid, startTimeNanos);
        }

        if (tag != null && message != null) {
            if (args.length > 0) {
                message = String.format(Locale.US, message, args);
            }
            logVerbose(tag, message + " / started");
        }

        return xid;
    }

    public static int startTimer(int xid, String tag, String message, Object... args) {
        return recordStart(xid, tag, message, args);
    }

    /**
     * Returns silently for a negative id or an id with no recorded start. Otherwise it removes the
     * entry so the id can be reused and logs the elapsed time.
     */
    public static void stopTimer(int xid, String tag, String message, Object... args) {
        if (xid < 0 || !isVerboseEnabled()) {
            return;
        }

        long startNanos;
        synchronized (timerStarts) {
            startNanos = timerStarts.get(xid, -1L);
        }

        if (startNanos == -1) {
            return;
        }

        synchronized (timerStarts) {
            timerStarts.remove(xid);
        }

        if (message != null) {
            message = String.format(Locale.US, message, false, args);
        }

        // Nanoseconds are converted to milliseconds as a double. Example: a 2,500,000 ns
        // difference is logged as "2.5ms".
        double millis = (System.nanoTime() - startNanos) / 1e6;
        String elapsed = millis + "ms";
        logVerbose(tag,message + " / elapsed time: " + elapsed);
    }

    /**
     * With verbose enabled, the full stack trace goes to standard error; otherwise a single
     * warning line with the throwable's text is logged.
     */
    public static void logWarnThrowable(String tag, Throwable e) {
        if (isVerboseEnabled())
            e.printStackTrace();
        else
            logWarnNoFile(tag, e.toString());
    }

    public static void logErrorThrowable(String tag, Throwable e) {
        if (isVerboseEnabled())
            e.printStackTrace();
        else
            logErrorNoFile(tag, e.toString());
    }

    // The names the callers use for the calls above.
    public static String debug(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    public static String d(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    public static String logD(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    public static String o(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    public static String l(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    public static String log(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    public static String print(String tag, String message, Object... args) { return logDebug(tag, message, args); }
    /** The level of a log call that names none. */
    public static final int LEVEL_DEFAULT = LOG_LEVEL_DEBUG;

    /** Logs at the given level: debug, verbose, info, warning, or else error. */
    public static String log(int level, String tag, String message, Object... args) {
        // Levels 5 and above log as debug, 4 as verbose, 3 as info and 2 as warning. Any other
        // value, such as 1, 0 or a negative number, goes to logErrorNoFile.
        return level >= LOG_LEVEL_DEBUG ? logDebug(tag, message, args)
                : level == LOG_LEVEL_VERBOSE ? logVerbose(tag, message, args)
                : level == LOG_LEVEL_INFO ? logInfo(tag, message, args)
                : level == LOG_LEVEL_WARNING ? logWarn(tag, message, args) : logErrorNoFile(tag, message, args);
    }
    public static String logf(String tag, String message, Object... args) { return logDebugToFile(tag, message, args); }
    public static String logFormat(String tag, String message, Object... args) { return logDebugToFile(tag, message, args); }
    public static String write(String tag, String message, Object... args) { return logDebugToFile(tag, message, args); }
    public static String verbose(String tag, String message, Object... args) { return logVerbose(tag, message, args); }
    public static String v(String tag, String message, Object... args) { return logVerbose(tag, message, args); }
    public static String trace(String tag, String message, Object... args) { return logVerbose(tag, message, args); }
    public static String info(String tag, String message, Object... args) { return logInfo(tag, message, args); }
    public static String i(String tag, String message, Object... args) { return logInfo(tag, message, args); }
    public static String logI(String tag, String message, Object... args) { return logInfo(tag, message, args); }
    public static String warn(String tag, String message, Object... args) { return logWarn(tag, message, args); }
    public static String w(String tag, String message, Object... args) { return logWarn(tag, message, args); }
    public static String logW(String tag, String message, Object... args) { return logWarn(tag, message, args); }
    public static String warning(String tag, String message, Object... args) { return logWarn(tag, message, args); }
    public static String logWarning(String tag, String message, Object... args) { return logWarn(tag, message, args); }
    public static String error(String tag, String message, Object... args) { return logErrorNoFile(tag, message, args); }
    public static String e(String tag, String message, Object... args) { return logErrorNoFile(tag, message, args); }
    public static String logE(String tag, String message, Object... args) { return logErrorNoFile(tag, message, args); }
    public static void exception(String tag, Throwable e) { logErrorThrowable(tag, e); }
    public static void logException(String tag, Throwable e) { logErrorThrowable(tag, e); }
    public static void init(Context context) { initLogFile(context); }
    public static String format(String format, Object... args) { return formatMessage(format, args); }
    public static String formatTime(long timestamp) { return formatTimestamp(timestamp); }
    public static boolean isDebugMode() { return isDebugPropertySet(); }
    /**
     * isDebuggable is true on dev builds, while isShipBuild returns the opposite.
     */
    public static boolean isDebuggable() { return BuildTypeHelper.isProductDev(); }
    public static boolean isShipBuild() { return !BuildTypeHelper.isProductDev(); }
    public static boolean isLogEnabled() { return isDebugLevelEnabled(); }
    public static boolean isLoggable() { return isDebugLevelEnabled(); }
    public static String mask(String target) { return abbreviateString(target); }
    public static String maskString(String target) { return abbreviateString(target); }
    public static String maskText(String target) { return abbreviateString(target); }
    public static String maskForLog(String target) { return abbreviateString(target); }
    public static String maskValue(String target) { return abbreviateString(target); }
    public static String maskSerial(String target) { return abbreviateString(target); }
    public static String maskSerialNo(String target) { return abbreviateString(target); }
    public static String maskPath(String target) { return abbreviateString(target); }
    public static String maskUrl(String target) { return maskUrls(target); }
    public static String sanitizeForLog(String target) { return maskUrls(target); }
    public static String sanitize(String target) { return maskLongDigits(target); }
    public static String maskSensitive(String target) { return maskLongDigits(target); }
    public static int maskId(int code) { return maskCode(code); }
    public static int hexArg(int code) { return maskCode(code); }
    public static int loggableId(int code) { return maskCode(code); }
    public static int toLogId(int code) { return maskCode(code); }
    public static int serviceIdForLog(int code) { return maskCode(code); }
    public static int maskServiceId(int code) { return maskCode(code); }
    public static int maskIdForLog(int code) { return maskCode(code); }
    public static int formatServiceId(int code) { return maskCode(code); }
    public static int toDisplayServiceType(int code) { return maskCode(code); }
    /**
     * Example: with debugEnabled set, 0x12345678 is masked to 0x345678 and returned as "345678".
     */
    public static String toHexString(int code) { return Integer.toHexString(maskCode(code)); }

    /**
     * Writes out what the open log file holds so far.
     */
    public static void flush() {
        // Flushes the writer without closing it, so the file stays open for further writes.
        LogFileWriter file;
        if ((file = logFile) != null && file.writer != null) {
            file.writer.flush();
        }
    }

}
