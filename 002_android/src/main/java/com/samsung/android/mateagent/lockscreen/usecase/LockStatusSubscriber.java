package com.samsung.android.mateagent.lockscreen.usecase;

import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.handler.InjectField;

/**
 * Get Lock Status from the injected plugin store
 */
public final class LockStatusSubscriber {

    /**
     * Inject Forwarding Friends Plugin store
     */
    @InjectField
    private ForwardingFriendsPluginStore mLockSource;

    /**
     * Constructor of LockStatusSubscriber to get dependencies data
     */
    public LockStatusSubscriber() {
        // Fills mLockSource by reflection; it stays null if this line is removed.
        DependencyContainer.getInstance().onEvent(this);
    }

    /**
     * get Lock Status for other class
     * @return Boolean lock status
     */
    public final Boolean getLockStatus() {
        // Fails with a NullPointerException if injection did not run.
        return mLockSource.isFriendsPluginConnected();
    }
}
