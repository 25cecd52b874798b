/*
 * Provides one shared lock manager for the Q plugin, built on BaseLockManagerQ. The first
 * getInstance call stores its context, inflates the Q container layout, routes overlay touches to
 * onOverlayLayoutTouched and creates the LockStatusQuery that setAllowedNumber needs. Later calls
 * return the same instance and ignore their context argument.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.lockscreen.plugin.views.FriendsLockContainerQ;
import com.samsung.android.mateagent.lockscreen.usecase.LockStatusQuery;

/**
 * Manager for Q system_ui_plugin.
 */
public class FriendsLockManagerQ extends BaseLockManagerQ {
    private static FriendsLockManagerQ sInstance;

    /**
     * Gets a singleton instance
     *
     * @param context for constructing objects
     * @return FriendsLockManagerQ singleton instance.
     */
    public static FriendsLockManagerQ getInstance(Context context) {
        // Locking on the class ensures that concurrent first calls create only one instance.
        synchronized (FriendsLockManagerQ.class) {
            if (sInstance == null) {
                sInstance = new FriendsLockManagerQ(context);
            }
            return sInstance;
        }
    }

    private FriendsLockManagerQ(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mContainer == null) {
            // Inflated with no parent, so enableDynamicLock can attach it to the panel; the layout
            // root must be a FriendsLockContainerQ or the cast fails.
            mContainer = (FriendsLockContainerQ) inflater.inflate(R.layout.layout_dynamic_lock_container_q, null);
            mContainer.setOverlayLayoutTouchConsumer(this::onOverlayLayoutTouched);
        }
        mSetAllowedNumber = new LockStatusQuery();
    }

    @Override
    public void onFolderStateChanged(boolean isOpen) {
        // These overrides only delegate, so the base class's null-checked forwarding to the
        // container applies.
        super.onFolderStateChanged(isOpen);
    }

    @Override
    public void onEventReceived(Bundle bundle) {
        super.onEventReceived(bundle);
    }

    @Override
    public void onSemBackupStatusChanged(Bundle bundle) {
        super.onSemBackupStatusChanged(bundle);
    }

    @Override
    public int getServiceType() {
        // Same fixed service type as the base class.
        return 0;
    }

    @Override
    public void onAodTransitionEnd() {
    }
}
