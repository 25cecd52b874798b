package com.samsung.android.mateagent.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the lifecycle of one activity and hands its start, resume, pause and stop to a listener,
 * e.g. to play and pause a video with the screen. A play request made before the activity has
 * reached the asked state is kept and carried out (listener.onStart) when it gets there.
 */
public final class ActivityStateHelper implements Application.ActivityLifecycleCallbacks {
    public static final int STATE_CREATED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_RESUMED = 2;

    public interface Listener {
        void onStart();

        void onPause();

        void onResume();

        void onStop();
    }

    public Listener listener;
    private final Activity activity;
    private int state;
    private int pendingPlayState = -1;

    /**
     * To be made in the activity's onCreate; it unregisters itself when the activity is destroyed.
     */
    public ActivityStateHelper(Activity activity) {
        this.activity = activity;
        this.state = STATE_CREATED;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Asks for playback once the activity is at least in the given state (STATE_RESUMED = 2): at
     * once when it already is, otherwise when it gets there.
     */
    public void requestPlay(int minState) {
        if (state >= minState) {
            pendingPlayState = -1;
            if (listener != null) {
                listener.onStart();
            }
        } else {
            pendingPlayState = minState;
        }
    }

    /**
     * Drops a play request that is still waiting.
     */
    public void onDestroy() {
        pendingPlayState = -1;
    }

    private void setState(int newState) {
        state = newState;
        if (pendingPlayState != -1 && state >= pendingPlayState) {
            pendingPlayState = -1;
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
        if (a == activity) {
            if (listener != null) {
                listener.onStart();
            }
            setState(STATE_STARTED);
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
        if (a == activity) {
            if (listener != null) {
                listener.onResume();
            }
            setState(STATE_RESUMED);
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity) {
            state = STATE_STARTED;
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
        if (a == activity) {
            state = STATE_CREATED;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) {
            pendingPlayState = -1;
            listener = null;
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
