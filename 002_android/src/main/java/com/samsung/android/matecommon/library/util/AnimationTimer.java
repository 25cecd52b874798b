package com.samsung.android.matecommon.library.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

/**
 * Counts roughly 1 ms ticks on a Timer thread and posts the callback once to the main thread when
 * the count reaches targetTicks.
 */
public final class AnimationTimer {
    /**
     * Tick count at which the callback is triggered.
     */
    int targetTicks = 0;

    /**
     * Counts the ticks received since the last {@link #startTicking() start}.
     */
    int tickCount;

    /**
     * Runs every millisecond after startTicking() has been called.
     */
    private TimerTask tickTask;

    /**
     * Receives the tick count on the main thread.
     */
    public Consumer<Integer> tickCallback;

    /**
     * Real Java Timer
     */
    private Timer mTimer;

    public AnimationTimer(int targetTicks) {
        this.targetTicks = targetTicks;
    }

    /**
     * Commands to start counting ticks.
     */
    public final void startTicking() {
        this.tickCount = 0;
        tickTask = new TimerTask() {
            @Override
            public final void run() {
                // The check comes before the increment, so a target of 0 fires on the first run.
                // Each start fires once, because the count then passes the target. The callback
                // reads tickCount when it is delivered, which may be past the target.
                if (tickCount == targetTicks) {
                    update();
                }
                tickCount++;
            }
        };

        int intervalTime = 1;
        mTimer = new Timer();
        // The 1 ms spacing is fixed-delay, so real ticks can be slower than 1 ms.
        mTimer.schedule(tickTask, 0, intervalTime);
    }

    protected final void update() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()-> notifyTick()); // 콜백은 메인 스레드에서 실행된다.
    }

    private void notifyTick() {
        // tickCallback must be set before the target is reached.
        tickCallback.accept(tickCount);
    }

    /**
     * Cancels the current tick task and timer.
     */
    public final void cancel() {
        // Only valid after startTicking, since both fields are null before it.
        tickTask.cancel();
        mTimer.cancel();
    }

    /**
     * Cancels and updates the target count.
     * The remaining ticks are set to the new target count.
     */
    public final void cancelAndAdjustTarget() {
        // Target 500 with 200 ticks counted leaves 300; an overshoot clamps to 0. Calling
        // startTicking again resets the count.
        if ((targetTicks -= tickCount) < 0) targetTicks = 0;
        cancel();
    }


}
