/*
 * Controls how long the welcome screen waits before navigation is enabled. start schedules a
 * WelcomeTimerTask after DELAY_TIME and records the start time. refresh stores the time elapsed so
 * far, and destroy2 schedules a new task for the remaining delay, or MIN_DURATION once the delay
 * has passed. When a task fires, it calls the view's onWelcomeFinished on the Timer thread.
 * onDataReceived passes the welcome image path to the view and sends that call again if the latest
 * task has already run.
 */
package com.samsung.android.mateagent.setup.wizard.welcome;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.setup.datasource.model.SetupState;
import com.samsung.android.matecommon.library.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomePresenter implements Welcome.Presenter {
    private static final String TAG = "WelcomePresenter";
    /**
     * MIN_DURATION is the wait destroy2 uses once the 3000 ms delay is already used up.
     */
    private static final long MIN_DURATION = 1000;
    private static final long DELAY_TIME = 3000;
    private final Logger mLogUtil;
    public long startTime;
    public long elapsedTime;
    public Welcome.View view;
    private Timer mTimer;
    private WelcomeTimerTask timerTask;

    public WelcomePresenter(Welcome.View view, Logger logUtil) {
        this.view = view;

        this.view.setPresenter(this);
        mLogUtil = logUtil;
    }

    private void notifyWelcomeFinished() {
        view.onWelcomeFinished(true);
    }

    @Override
    public final void setBusy(boolean busy) {
    }

    @Override
    public final void start() {
        Logger.debug(TAG, "start()");
        mTimer = new Timer();
        mTimer.schedule(createTimerTask(), DELAY_TIME);
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void pause() {
        Logger.debug(TAG, "pause()");
    }

    @Override
    public final void resume() {
        Logger.debug(TAG, "resume()");
    }

    public final void destroy() {
        Logger.debug(TAG, "destroy() ");

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public final void destroy2() {
        Logger.debug(TAG, "attached()");

        long minDuration;

        // reschedule for the rest of the delay, or the minimum duration if it has already passed
        if (DELAY_TIME - elapsedTime > 0) {
            // With elapsedTime at 1200 ms the new task waits 1800 ms; at 3500 ms it waits 1000 ms.
            // elapsedTime stays 0 until refresh sets it, giving the full 3000 ms.
            minDuration = DELAY_TIME - elapsedTime;
        } else {
            minDuration = MIN_DURATION;
        }

        mTimer = new Timer();
        mTimer.schedule(createTimerTask(), minDuration);
    }

    @Override
    public final void refresh() {
        Logger.debug(TAG, "detached()");

        // Elapsed time is measured from the last start call and used later by destroy2.
        elapsedTime = System.currentTimeMillis() - startTime;
    }

    @Override
    public final void reset() {
        // This cancels the current Timer and starts a new one, restarting both startTime and the
        // full delay.
        destroy();
        start();
    }

    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(SetupState setupState) {
        Logger.info(TAG, "onDataReceived() for SetupAuth");

        // The welcome image path is passed on as the background path.
        view.setBackgroundPath(setupState.welcomeImagePath);

        // If the newest task has already fired, the finish callback is sent again after the path
        // is set; otherwise that task's run sends it later.
        if ((timerTask != null) && timerTask.timerFinished) {
            notifyWelcomeFinished();
        }
    }

    private WelcomeTimerTask createTimerTask() {
        // Only the latest task is kept, so onDataReceived checks the timerFinished flag of that
        // task alone.
        timerTask = new WelcomeTimerTask(this);
        return timerTask;
    }

    static class WelcomeTimerTask extends TimerTask {
        boolean timerFinished = false;
        /**
         * The weak reference lets the presenter be collected while a task is still scheduled; run
         * then skips the callback but still sets timerFinished.
         */
        private final WeakReference<WelcomePresenter> presenterRef;

        WelcomeTimerTask(WelcomePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            final WelcomePresenter presenter = presenterRef.get();
            if (null != presenter) {
                presenter.notifyWelcomeFinished();
            }
            timerFinished = true;
        }
    }
}
