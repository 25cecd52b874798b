/*
 * Posting abstraction; the schedule methods return the command, or null when it is not queued.
 */
package com.samsung.android.sdk.friends.scheduler;

public interface Scheduler {
    void cancel(Runnable runnable);

    void close();

    Runnable schedule(Runnable runnable);

    Runnable scheduleDelayed(Runnable runnable, long delayMillis);
}
