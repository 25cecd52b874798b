/*
 * Applies the lockscreen part of a loading step for the device with the given serial number.
 * execute picks whether the lockscreen should be on from the loading type, and enableLockscreen
 * updates bit value 2 of the stored feature state. For ATTACH the choice is read from that stored
 * bit, so an attach restores the saved setting, while SERVICE_ON and SERVICE_OFF force it.
 */
package com.samsung.android.mateagent.contentLoading;

import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.LockscreenManager;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class LoadingLockscreenAction extends LoadingAction {
    private Logger mLogUtil;
    private LoadingHelper.LOADING_TYPE loadingType;
    private BitFlagHelper lockscreenSettings;
    private DatabaseManager mDbManager;
    private String mSerialNumber;
    /**
     * When true, enabling the lockscreen also turns the dynamic lock on.
     */
    private boolean friendsDynamicLockEnabled;

    public LoadingLockscreenAction(Logger logger, DatabaseManager dbManager, BitFlagHelper flags, LoadingHelper.LOADING_TYPE loadingType, String serialNumber, boolean friendsDynamicLockEnabled) {
        this.mLogUtil = logger;
        this.mDbManager = dbManager;
        this.lockscreenSettings = flags;
        this.loadingType = loadingType;
        this.mSerialNumber = serialNumber;
        this.friendsDynamicLockEnabled = friendsDynamicLockEnabled;
    }

    @Override
    public final void execute() {
        Logger.info(toString(), "execute");
        setState(1);
        onProgress(50);
        // A loading type not listed here skips the lockscreen change but still reports progress
        // 100 and success.
        switch (this.loadingType) {
            case ATTACH:
                // A stored state of 6 has bit value 2 set and enables the lockscreen; 4 leaves it
                // disabled.
                enableLockscreen(BitFlags.hasAnyBits(this.mDbManager.getFeatureState(this.mSerialNumber), 2L));
                break;
            case SERVICE_ON:
                enableLockscreen(true);
                break;
            case DETACH:
            case SERVICE_OFF:
                enableLockscreen(false);
                break;
        }
        onProgress(100);
        onSuccess();
    }

    private void enableLockscreen(boolean enable) {
        long watchInfo = this.mDbManager.getFeatureState(this.mSerialNumber);
        boolean handleRemote = false;
        Logger.info(toString(), "enableLockscreen :: " + enable);
        if (enable) {
            if (this.friendsDynamicLockEnabled) {
                new DynamicLockToggler().applyDynamicLock(true);
            }
            LockscreenManager.lockscreenEnableSaveBitmap();
            // Sets bit value 2, so 4 becomes 6.
            watchInfo |= 2;
        } else {
            // On DETACH the stored bit is cleared only when plugin lock is supported and the
            // dynamic lock is off; otherwise it stays set for the next ATTACH.
            if (LockScreenSupport.isPluginLockSupported()) {
                if (!new DynamicLockStatusChecker().isDynamicLockOn()) {
                    Logger.info(toString(), "friendsDynamicLock is disabled");
                    handleRemote = true;
                }
            }
            // -3 has every bit but value 2 set, so 6 becomes 4.
            watchInfo &= -3;
        }
        // The stored state is only written when the dynamic lock is off or the service itself was toggled
        if (handleRemote || this.loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON || this.loadingType == LoadingHelper.LOADING_TYPE.SERVICE_OFF) {
            this.mDbManager.setFeatureState(this.mSerialNumber, watchInfo);
        }
        // Runs on every path, whether or not the state was written.
        WeatherUtil.resetTimes();
    }

    @Override
    public final String toString() {
        return "LoadingLockscreenAction";
    }
}
