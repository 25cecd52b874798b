/*
 * Wraps CountDownTimer with 20 ms ticks, passing ticks and completion to an optional callback and
 * recording the remaining time. start checks the duration, stops any existing countdown, and
 * builds and starts a new one. stop cancels and clears the countdown, marks the timer as not
 * running and paused, and sets the remaining time to -1. resume acts only when the timer is both
 * running and paused: it fires onFinish at once if no time remains, and otherwise starts a
 * countdown again.
 */
package com.samsung.android.mateagent.setup.wizard.loading;

import android.os.CountDownTimer;

import com.samsung.android.matecommon.library.util.Logger2;

public class LoadingTimer {

    CountDownTimer countDownTimer;

    long duration;
    private long remainingTime;
    LoadingTimerCallback callback;
    boolean running = false;
    boolean paused = false;

    public LoadingTimer() {
    }

    LoadingTimer(LoadingTimerCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces any existing countdown with a new one but does not start it; callers start the
     * field afterwards. onTick records millisUntilFinished so resume can continue from it.
     */
    private void startCountDown(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(millisInFuture, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                if (callback != null) {
                    callback.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
    }

    /**
     * A duration of zero or less is rejected with a log and no change to state. Example:
     * start(3000) ticks about every 20 ms, lowering remainingTime toward 0 before onFinish.
     */
    public final void start(long millisInFuture) {
        if (millisInFuture <= 0) {
            Logger2.error("LoadingTimer", "Illegal Arguments");
            return;
        }

        duration = millisInFuture;
        remainingTime = millisInFuture;
        if (countDownTimer != null) {
            stop();
        }
        startCountDown(duration);
        running = true;
        paused = false;
        Logger2.debug("LoadingTimer", "Start " + String.valueOf(millisInFuture));
        countDownTimer.start();
    }

    public final void resume() {
        if (!running) {
            return;
        }

        if (paused) {
            // Remaining time of 0 or less, including the -1 that stop leaves, ends at once through
            // onFinish without a new countdown.
            if (remainingTime <= 0) {
                if (callback != null) {
                    callback.onFinish();
                }
                return;
            }

            // A fresh countdown covering only remainingTime is built only when none exists;
            // otherwise the existing one is started again as it was built.
            if (countDownTimer == null) {
                startCountDown(remainingTime);
            }
            paused = false;
            countDownTimer.start();
        }
    }

    /**
     * With no countdown, stop only logs and leaves running, paused and remainingTime unchanged.
     */
    public final void stop() {
        if (countDownTimer == null) {
            Logger2.error("LoadingTimer", "Timer is null");
            return;
        }
        running = false;
        paused = true;
        countDownTimer.cancel();
        countDownTimer = null;
        remainingTime = -1;
    }

    interface LoadingTimerCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
