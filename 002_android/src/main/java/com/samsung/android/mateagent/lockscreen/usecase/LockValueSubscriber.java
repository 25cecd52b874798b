package com.samsung.android.mateagent.lockscreen.usecase;

import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.handler.InjectField;

/**
 * Get Lock Value from the injected plugin store
 */
public final class LockValueSubscriber {

    /**
     * Inject Forwarding Friends Plugin store
     */
    @InjectField
    private ForwardingFriendsPluginStore mLockSource;

    /**
     * Constructor of LockValueSubscriber to get dependency data
     */
    public LockValueSubscriber() {
        // Fills mLockSource by reflection from the shared container.
        DependencyContainer.getInstance().onEvent(this);
    }

    /**
     * get Lock Value for other class
     * @return Integer plugin version
     */
    public final Integer getLockValue() {
        // Returns whatever the store reports, unchanged.
        return mLockSource.getFriendsPluginVersion();
    }
}
