/*
 * A subclass implements execute to do one queued loading step. The on* helpers record the outcome
 * in mState and then forward it, tagged with mType, to listener.
 */
package com.samsung.android.mateagent.contentLoading.action;

public abstract class LoadingAction {

    public static final int ACTION_STATE_READY = 0;
    public static final int ACTION_STATE_LOADING = 1;
    public static final int ACTION_STATE_COMPLETED = 2;
    public static final int ACTION_STATE_FAIL = 3;
    public static final int ACTION_STATE_CANCEL = 4;

    /**
     * Starts at ACTION_STATE_READY. The invoker reads this value to decide whether to run this
     * action, leave it alone or drop it from the queue.
     */
    int mState = 0;
    public ContentLoadingCallback listener;
    public int mType = 0;
    /**
     * The invoker's getLimit reads this field from the action whose type matches.
     */
    protected int limit = 0;

    public abstract void execute();

    @Override
    public abstract String toString();

    public void destroy() {
    }

    public void dispose() {
    }

    public void setState(int state) {
        this.mState = state;
    }

    public final void onCancelled() {
        setState(ACTION_STATE_CANCEL);

        if (listener != null) {
            listener.onCancelled(mType);
        }
    }

    public void onError(int error) {
        // The state is set before the listener is called, so a listener that inspects mState
        // already sees FAIL; onCancelled and onSuccess follow the same order.
        setState(ACTION_STATE_FAIL);

        if (listener != null) {
            listener.onError(mType, error);
        }
    }

    public void onSuccess() {
        setState(ACTION_STATE_COMPLETED);

        if (listener != null) {
            listener.onSuccess(mType);
        }
    }

    public final void onProgress(int percent) {
        if (listener != null) {
            listener.onProgress(mType, percent);
        }
    }
}
