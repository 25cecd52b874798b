/*
 * Sends log messages to the platform log, dropping those below this logger's level.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

import android.util.Log;

public final class AndroidLogger extends Logger {
    public AndroidLogger(String tag) {
        super(tag);
    }

    @Override
    public final void println(int priority, String tag, String msg) {
        // Setting level to VERBOSE turns this logger off entirely. Logger.VERBOSE is 1 while
        // Log.VERBOSE is 2, so it is rewritten here. DEBUG, INFO and ERROR already match the
        // platform values.
        if (level <= priority && level != VERBOSE) {
            if (priority == VERBOSE) {
                priority = Log.VERBOSE;
            }
            Log.println(priority, tag, msg);
        }
    }
}
