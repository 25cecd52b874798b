package com.samsung.android.mateagent.lockscreen.usecase;

import android.content.Context;
import android.provider.Settings;

import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Check the current status of Dynamic Lock Status
 */
public final class DynamicLockStatusChecker {

    /**
     * Inject Forwarding FriendsPlugin store from DependencyContainer
     */
    @InjectField
    private ForwardingFriendsPluginStore mLockSource;

    /**
     * Inject Context to call getContentResolver function
     */
    @InjectField
    private Context mContext;

    /**
     * Constructor of DynamicLockStatusChecker to get dependencies data
     */
    public DynamicLockStatusChecker() {
        DependencyContainer.getInstance().onEvent(this);
    }

    /**
     * Check the current status of Dynamic Lock status
     * @return Boolean is locked or unlocked
     */
    public final Boolean isDynamicLockOn() {
        Logger2.info("GetDynamicLockStatus", "GetDynamicLockStatus");
        int baseNumber = mLockSource.getFriendsPluginAllowedNumber();
        // -1 means no allowed number is stored. 10000 is then only the default read for a missing
        // setting.
        int defaultValue = baseNumber != -1 ? baseNumber : 10000;
        int currentValue = Settings.System.getInt(mContext.getContentResolver(), "lockstar_enabled", defaultValue);

        Logger2.info("GetDynamicLockStatus", "baseNumber : " + baseNumber);
        Logger2.info("GetDynamicLockStatus", "settingValue : " + currentValue);

        // Only the base's tens and up are compared, and the last digit must be nonzero. For
        // example, with base 10000, 10001 and 10002 read as on, while 10000 and 10010 read as off.
        return (currentValue / 10 == baseNumber / 10) && (currentValue % 10 != 0);
    }
}
