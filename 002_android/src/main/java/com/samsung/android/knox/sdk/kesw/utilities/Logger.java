/*
 * Base for log sinks: holds a minimum level and a tag, and leaves the printing to subclasses.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

public abstract class Logger {
    /**
     * VERBOSE is 1, below the default level of 2, so with the default level VERBOSE messages are
     * dropped while DEBUG and higher pass.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;

    /**
     * Minimum priority of the messages this logger prints.
     */
    public int level = 2;
    public String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public abstract void println(int priority, String tag, String msg);
}
