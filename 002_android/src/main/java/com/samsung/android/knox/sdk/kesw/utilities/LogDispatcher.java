/*
 * Sends each log call to every registered Logger, and each one applies its own level filter. The
 * static listener list is the shared state. addListener must run before messages are sent, because
 * with no listeners every call is dropped. errorWithThrowable also adds the caller's line and
 * method name and a stack trace.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class LogDispatcher {
    /**
     * Listeners are kept in the order they were added, and each one receives every message.
     */
    public static ArrayList<Logger> listeners;

    static {
        listeners = new ArrayList<>();
    }

    /**
     * Add the given listener to the loggers.
     *
     * @param listener the listener that should be added to the loggers
     * @return true if listener was successfully added by calling Collection.add()
     * otherwise false
     * calls Collection.add() of the logger list
     */
    public static synchronized boolean addListener(Logger listener) {
        // A listener already in the list, judged by equals, is not added a second time.
        if (!listeners.contains(listener)) {
            return listeners.add(listener);
        }
        return false;
    }

    /**
     * Each level method passes its Logger priority. A listener whose level is above that priority
     * prints nothing.
     */
    public static void debug(String tag, String msg) {
        for (Logger listener : listeners) {
            listener.println(Logger.DEBUG, tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        for (Logger listener : listeners) {
            listener.println(Logger.INFO, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        for (Logger listener : listeners) {
            listener.println(Logger.ERROR, tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        for (Logger listener : listeners) {
            listener.println(Logger.VERBOSE, tag, msg);
        }
    }

    /**
     * Prints out error message which contains tag, caller location, stack trace, message.
     *
     * @param tag    Debug tag
     * @param msg    Debug message
     * @param tr     Throwable, its stack trace is printed.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        for (Logger listener : listeners) {
            // The caller location is appended to the tag, e.g. "WKES:Foo [42 ,run,]". The message
            // is followed by a newline and the stack trace.
            listener.println(Logger.ERROR, tag + " " + getCallerLocation(), msg + "\n" + getStackTraceString(tr));
        }
    }

    /**
     * Returns the stack trace of {@code t} as a string, or an empty string if
     * {@code t} is null or caused by an UnknownHostException.
     */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }

        // Walks the whole cause chain. An UnknownHostException anywhere in it suppresses the
        // entire trace, not just its own part.
        Throwable curT = t;

        while (curT != null) {
            if (curT instanceof UnknownHostException) {
                return "";
            }
            curT = curT.getCause();
        }

        // printStackTrace writes the full trace, causes included, into this in-memory writer.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * get calling class's method name and line number
     */
    private static String getCallerLocation() {
        String className = LogDispatcher.class.getName();

        // Frames are scanned from the top. Frames for getStackTrace itself come before any
        // LogDispatcher frame and are skipped. The first frame outside LogDispatcher after a
        // LogDispatcher frame is taken as the caller, and if there is none the result is an empty
        // string.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        if (elements == null) {
            return className;
        }
        boolean isPassedMine = false;
        for (StackTraceElement element : elements) {
            if (element.getClassName().equals(className)) {
                isPassedMine = true;
            } else if (isPassedMine) {
                String formatLocation = "[" + element.getLineNumber() + " ,"
                        + element.getMethodName() + ",]";
                return formatLocation;
            }
        }
        return "";
    }
}
