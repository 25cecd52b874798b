/*
 * Runs Runnables on a background HandlerThread that it creates and owns. Unlike MainScheduler,
 * close() also quits that thread's looper.
 */
package com.samsung.android.sdk.friends.scheduler;

import android.os.Handler;
import android.os.HandlerThread;

public final class ThreadScheduler extends Handler implements Scheduler {
    private volatile boolean closed;
    private final HandlerThread thread;

    public static Scheduler create() {
        // Priority 10 is the platform's background thread priority.
        HandlerThread handlerThread = new HandlerThread("ThreadHandler", 10);
        // The thread must be started before getLooper() can hand back its looper for the Handler.
        handlerThread.start();
        return new ThreadScheduler(handlerThread);
    }

    private ThreadScheduler(HandlerThread thread) {
        super(thread.getLooper());
        this.closed = false;
        this.thread = thread;
    }

    @Override
    public final void close() {
        // quitSafely lets messages already due run and then stops the looper; later posts fail,
        // and schedule reports that as null.
        this.thread.quitSafely();
        this.closed = true;
    }

    @Override
    public final Runnable schedule(Runnable command) {
        if (this.closed || !post(command)) {
            return null;
        }
        return command;
    }

    @Override
    public final Runnable scheduleDelayed(Runnable command, long delayMillis) {
        if (this.closed || !postDelayed(command, 3000)) {
            return null;
        }
        return command;
    }

    @Override
    public final void cancel(Runnable command) {
        removeCallbacks(command);
    }
}
