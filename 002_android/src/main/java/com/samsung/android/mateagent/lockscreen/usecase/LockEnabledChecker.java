package com.samsung.android.mateagent.lockscreen.usecase;

import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.handler.InjectField;

/**
 * Update plugin version and connection state
 */
public final class LockEnabledChecker {

    /**
     * Inject ForwardingFriendsPluginStore to store version and connection state
     */
    @InjectField
    private ForwardingFriendsPluginStore mLockSource;

    /**
     * Constructor of LockEnabledChecker to get dependencies data
     */
    public LockEnabledChecker() {
        DependencyContainer.getInstance().onEvent(this);
    }

    /**
     * store the version and mark the plugin connected, or mark it disconnected when the version is 0
     * @param version plugin version, 0 when not available
     * @return Boolean result of the store updates
     */
    public final Boolean isLockEnabled(Integer version) {
        // Auto-unboxing throws a NullPointerException for a null version.
        if (version != 0) {
            // The non-short-circuit & makes both setters run even when the first returns false.
            return mLockSource.setFriendsPluginVersion(version) & mLockSource.setFriendsPluginConnected(true);
        }

        return mLockSource.setFriendsPluginConnected(false);
    }
}
