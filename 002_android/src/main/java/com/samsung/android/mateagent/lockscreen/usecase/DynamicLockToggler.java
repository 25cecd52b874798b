package com.samsung.android.mateagent.lockscreen.usecase;

import android.content.ContentResolver;
import android.provider.Settings;

import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Toggle to set change Dynamic Lock Status
 */
public final class DynamicLockToggler {

    /**
     *  Inject AppExecutors class to run process background
     */
    @InjectField
    private AppExecutors mExecutor;

    /**
     *  Inject ForwardingFriendsPluginStore class to be able to get the allowed number from source
     */
    @InjectField
    private ForwardingFriendsPluginStore mLockSource;

    /**
     *  Inject ContentResolver to get current status of system Dynamic Lock Status
     */
    @InjectField
    private ContentResolver mResolver;

    /**
     * Constructor of DynamicLockToggler to get dependencies data
     */
    public DynamicLockToggler() {
        DependencyContainer.getInstance().onEvent(this);
    }

    /**
     * control Dynamic Lock Status
     * @param isEnabled input flag to set lock or unlock in setting of system
     * @return always null
     */
    public final Void applyDynamicLock(Boolean isEnabled) {
        int baseNum = mLockSource.getFriendsPluginAllowedNumber();
        int resultVal = baseNum;

        // When disabled the value is exactly the base, which DynamicLockStatusChecker reads as
        // off, because the last digit is 0 when the base is a multiple of 10.
        if (isEnabled) {
            // Alternate between base + 1 and base + 2 so the stored value always changes
            int currentValue = Settings.System.getInt(mResolver, "lockstar_enabled", -1);
            // For example, with base 10000: if the setting is 10001 it becomes 10002; otherwise it
            // becomes 10001. A missing setting reads as -1 and also becomes base + 1.
            if (currentValue == baseNum + 1) {
                resultVal = baseNum + 2;
            } else {
                resultVal = baseNum + 1;
            }
        }

        Logger2.info("SetDynamicLockStatus", "SetDynamicLockStatus() value : " + resultVal);
        Settings.System.putInt(mResolver, "lockstar_enabled", resultVal);
        return null;
    }

    private void applyDynamicLockInBackground(Boolean isEnabled) {
        applyDynamicLock(isEnabled);
    }

    /**
     * apply the dynamic lock status on a background executor
     * @param isEnabled flag to set dynamic lock or not
     */
    public final void toggleDynamicLock(Boolean isEnabled) {
        // The setting write happens asynchronously; callers cannot wait for it.
        mExecutor.executor.execute(() -> applyDynamicLockInBackground(isEnabled));
    }
}
