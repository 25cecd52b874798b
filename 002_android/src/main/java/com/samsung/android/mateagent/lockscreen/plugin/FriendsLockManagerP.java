/*
 * Provides one shared lock manager for the P plugin. The first getInstance call stores its
 * context, inflates the P container layout, routes the container's overlay touches to
 * onOverlayLayoutTouched and creates the LockStatusQuery. Later calls return the same object and
 * ignore their context argument.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.Context;
import android.view.LayoutInflater;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.lockscreen.plugin.views.FriendsLockContainerP;
import com.samsung.android.mateagent.lockscreen.usecase.LockStatusQuery;

/**
 * Manager for P system_ui_plugin.
 */
public class FriendsLockManagerP extends BaseLockManagerP {
    private static final String TAG = "FriendsLockManagerP";

    private static FriendsLockManagerP sInstance;

    /**
     * Gets a singleton instance
     *
     * @param context for constructing objects
     * @return FriendsLockManagerP singleton instance.
     */
    public static FriendsLockManagerP getInstance(Context context) {
        // Locking on the class ensures that concurrent first calls create only one instance.
        synchronized (FriendsLockManagerP.class) {
            if (sInstance == null) {
                sInstance = new FriendsLockManagerP(context);
            }
            return sInstance;
        }
    }

    private FriendsLockManagerP(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mContainer == null) {
            // The layout is inflated with no parent, and its root must be a FriendsLockContainerP
            // or the cast fails.
            mContainer = (FriendsLockContainerP) inflater.inflate(R.layout.layout_dynamic_lock_container_p, null);
            mContainer.setOverlayLayoutTouchConsumer(this::onOverlayLayoutTouched);
        }
        mSetAllowedNumber = new LockStatusQuery();
    }

    @Override
    public int getServiceType() {
        // Fixed service type reported to the host.
        return 0;
    }
}
