/*
 * Sets or clears bit 0x1000 (4096) of a device's stored feature state as a loading action, in the
 * same way as the auto-launch action but with no package check. execute picks the value from the
 * loading type, reports 50 and then 100 progress and always ends with success. Only SERVICE_ON and
 * SERVICE_OFF store the new value.
 */
package com.samsung.android.mateagent.contentLoading;

import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class BudsLoadingAction extends LoadingAction {
    private Logger mLogUtil;
    private DatabaseManager mDbManager;
    private BitFlagHelper budsStore;
    private LoadingHelper.LOADING_TYPE loadingType;
    private String mSerialNumber;

    public BudsLoadingAction(Logger logUtil, DatabaseManager databaseManager, final BitFlagHelper bitFlagHelper, LoadingHelper.LOADING_TYPE type, String serialNumber) {
        this.mLogUtil = logUtil;
        this.mDbManager = databaseManager;
        this.budsStore = bitFlagHelper;
        this.loadingType = type;
        this.mSerialNumber = serialNumber;
    }

    @Override
    public final void execute() {
        Logger.info("LoadingBudsAction", "execute");
        setState(1);
        onProgress(50);
        switch (loadingType) {
            case ATTACH:
                // ATTACH re-applies the stored bit, and since only SERVICE types are stored, this
                // and DETACH write nothing.
                enableBuds(BitFlags.hasAnyBits(mDbManager.getFeatureState(mSerialNumber), 4096L));
                break;

            case SERVICE_OFF:
            case DETACH:
                enableBuds(false);
                break;
            case SERVICE_ON:
                enableBuds(true);
                break;
            default:
                break;
        }
        onProgress(100);
        onSuccess();
    }

    private void enableBuds(boolean enable) {
        long preEnableBudsFlag = mDbManager.getFeatureState(mSerialNumber);
        long postEnableBudsFlag;

        Logger.info("LoadingBudsAction", "enableBuds :: " + enable);

        // With a stored 0x2000, enabling gives 0x3000 and disabling keeps 0x2000; only bit 0x1000
        // changes.
        if(enable) {
            postEnableBudsFlag = preEnableBudsFlag | 0x1000L;
        } else {
            postEnableBudsFlag = preEnableBudsFlag & ~0x1000L;
        }

        // Same rule as the auto-launch action: only SERVICE_ON and SERVICE_OFF persist the result.
        if(loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON || loadingType == LoadingHelper.LOADING_TYPE.SERVICE_OFF) {
            mDbManager.setFeatureState(mSerialNumber, postEnableBudsFlag);
        }
    }

    @Override
    public final String toString() {
        return "LoadingBudsAction";
    }

}
