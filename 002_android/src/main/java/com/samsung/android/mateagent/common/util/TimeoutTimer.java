/*
 * Runs a repeating timer task once a second that fires the callback when no refresh has happened
 * for more than timeoutMs. schedule arms the state, the task records a start time on its first
 * run, refresh resets that time and re-arms after a timeout, and cancel stops the underlying
 * Timer. After firing once, the callback does not fire again until refresh or schedule clears
 * timedOut.
 */
package com.samsung.android.mateagent.common.util;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class TimeoutTimer {

    long timeoutMs;
    boolean timedOut = false;
    boolean active = false;
    /**
     * Holds the last start or refresh time in milliseconds; -1 means the task has not recorded it
     * yet.
     */
    AtomicLong callbackTime;
    private Timer timer;
    private long checkIntervalMs = 1 * 1000;

    /**
     * The checkIntervalMs argument is not used; checks always run every second.
     */
    public TimeoutTimer(long checkIntervalMs, long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public final void schedule(final Consumer<Void> callback) {
        if (timer == null) {
            timer = new Timer();
        }

        if (callbackTime == null) {
            callbackTime = new AtomicLong();
        }
        callbackTime.set(-1);
        timedOut = false;
        active = true;
        // The task starts at once and repeats every checkIntervalMs. Each schedule call adds
        // another task to the same Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callbackTime == null) {
                    Logger2.logErrorNoFile("TimeoutTimer", "Illegal Access. Callback time is null");
                } else {
                    if (timedOut) {
                        active = false;
                    } else {
                        // The first run replaces the -1 marker with the current time, so the
                        // timeout counts from the first tick. With timeoutMs 5000 and one-second
                        // checks, the callback fires around the sixth tick, the first one more
                        // than 5 s after that time.
                        if (callbackTime.get() <= 0) {
                            callbackTime.set(System.currentTimeMillis());
                        }
                        if (System.currentTimeMillis() - callbackTime.get() > timeoutMs) {
                            // Timeout
                            callback.accept(null);
                            timedOut = true;
                        }
                    }
                }
            }
        }, 0, checkIntervalMs);
    }

    public final void refresh() {
        if (callbackTime != null) {
            callbackTime.set(System.currentTimeMillis());

        }
        timedOut = false;
    }

    public final void cancel() {
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next
            // schedule call creates a new one.
            timer.cancel();
            timer = null;
        }
    }
}
