package com.samsung.android.mateagent.util.event;

/**
 * Process-wide monitor of accessory events, created on first use.
 */
public final class EventMonitor {
    private static EventMonitor sInstance;

    private EventMonitor() {
    }

    public static synchronized EventMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new EventMonitor();
        }
        return sInstance;
    }
}
