/*
 * Runs Runnables on the main thread's looper by posting them through Handler. close() only stops
 * new scheduling; commands already posted still run unless cancelled.
 */
package com.samsung.android.sdk.friends.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainScheduler extends Handler implements Scheduler {
    private volatile boolean closed;

    public static MainScheduler create() {
        return new MainScheduler();
    }

    private MainScheduler() {
        super(Looper.getMainLooper());
        this.closed = false;
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }

    @Override
    public final Runnable schedule(Runnable command) {
        // Returns the command as a handle for cancel, or null when closed or the post is rejected.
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
        // Still works after close, and removes every pending posting of this command.
        removeCallbacks(command);
    }

    @Override
    public final void close() {
        this.closed = true;
    }
}
