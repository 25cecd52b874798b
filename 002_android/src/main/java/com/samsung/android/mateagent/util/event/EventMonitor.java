package com.samsung.android.mateagent.util.event;

import android.os.SystemClock;

/**
 * Counts the accessory events the agent receives, and when the last one came, for the log dump.
 */
public final class EventMonitor {
    private static final EventMonitor INSTANCE = new EventMonitor();

    private int eventCount;
    private long lastEventTime;

    private EventMonitor() {
    }

    /**
     * Each call marks one received event.
     */
    public static EventMonitor getInstance() {
        INSTANCE.record();
        return INSTANCE;
    }

    private synchronized void record() {
        eventCount++;
        lastEventTime = SystemClock.elapsedRealtime();
    }

    public synchronized int getEventCount() {
        return eventCount;
    }

    public synchronized long getLastEventTime() {
        return lastEventTime;
    }
}
