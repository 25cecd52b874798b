package com.samsung.android.mateagent.lockscreen.usecase;

import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.handler.InjectField;

import java.util.function.Consumer;

/**
 * Apply a value to the plugin store in the background and report the result
 */
public final class LockStatusQuery {

    /**
     * Inject AppExecutors class to run process background
     */
    @InjectField
    private AppExecutors mExecutor;

    /**
     * Inject ForwardingFriendsPluginStore class to apply the value
     */
    @InjectField
    private ForwardingFriendsPluginStore mLockSource;

    /**
     * Constructor of LockStatusQuery to get dependencies data
     */
    public LockStatusQuery() {
        DependencyContainer.getInstance().onEvent(this);
    }

    private void applyLockState(Consumer<Boolean> receiver, Integer status) {
        // Runs on the executor thread, so the consumer is called off the caller's thread.
        receiver.accept(mLockSource.assignAllowedNumber(status));
    }

    /**
     * apply the input value on a background executor
     * @param version value passed to the plugin store
     * @param consumer receives the result of the plugin store
     */
    public final void queryLockState(Integer version, Consumer<Boolean> consumer) {
        // A null consumer throws on the executor thread, not in the caller.
        mExecutor.executor.execute(() -> applyLockState(consumer, version));
    }

}
