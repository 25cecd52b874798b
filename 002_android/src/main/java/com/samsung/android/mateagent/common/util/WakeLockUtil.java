/*
 * Holds a public static CPU wake lock and releases it on request, treating a null field as already
 * released.
 */
package com.samsung.android.mateagent.common.util;

import android.os.PowerManager;

import com.samsung.android.matecommon.library.util.Logger2;

/**
 *  Utilities for WakeLock
 */
public final class WakeLockUtil {
    private static final String LOG_TAG = "WakeLockUtil";
    public static PowerManager.WakeLock cpuWakeLock;

    public static void releaseCpuWakeLock() {

        if (cpuWakeLock == null) {
            Logger2.logVerbose(LOG_TAG, "Already released");
            return;
        }

        Logger2.logVerbose(LOG_TAG, "Release Cpu wake lock");
        try {
            // Releasing only while the lock is held avoids the exception that release throws for a
            // lock that is not held.
            if (cpuWakeLock.isHeld()) {
                cpuWakeLock.release();

            }
        } catch (NullPointerException e) {
            Logger2.logWarnNoFile(LOG_TAG, "NullPointerException occurred when CPU wake lock released.");
            e.printStackTrace();
        }
        // Cleared even when the lock was not held, so a later call only logs "Already released".
        cpuWakeLock = null;
    }
}
