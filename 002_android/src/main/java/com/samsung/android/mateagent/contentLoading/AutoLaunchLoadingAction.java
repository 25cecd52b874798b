/*
 * Sets or clears the auto-launch bit 0x2000 (the same bit as 8192) in a device's stored feature
 * state as a loading action. execute marks the action started, reports 50 and then 100 progress
 * around one call to enableAutoLaunch chosen by the loading type, and always ends with success.
 * Only SERVICE_ON and SERVICE_OFF write the result back to the database; the other types compute
 * it without storing it.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class AutoLaunchLoadingAction extends LoadingAction {
    private Context mContext;
    private Logger mLogUtil;
    private DatabaseManager mDbManager;
    private BitFlagHelper autoLaunchStore;
    private LoadingHelper.LOADING_TYPE loadingType;
    private String mSerialNumber;
    private String mPackageName;

    public AutoLaunchLoadingAction(Context context , Logger logUtil, DatabaseManager databaseManager, final BitFlagHelper bitFlagHelper, LoadingHelper.LOADING_TYPE type, String serialNumber, String packageName ) {
        this.mContext = context;
        this.mLogUtil = logUtil;
        this.mDbManager = databaseManager;
        this.autoLaunchStore = bitFlagHelper;
        this.loadingType = type;
        this.mSerialNumber = serialNumber;
        this.mPackageName = packageName;
     }

    @Override
    public final void execute() {
        Logger.info("LoadingAutoLaunchAction", "execute");
        setState(1);
        onProgress(50);
        // ATTACH passes the bit's current stored value and DETACH and SERVICE_OFF pass false, but
        // only the SERVICE types are written back, so ATTACH and DETACH leave the database
        // unchanged. Any other type, such as UNDEFINED, skips the call and still reports success.
        switch (loadingType) {
            case ATTACH:
                enableAutoLaunch(BitFlags.hasAnyBits(mDbManager.getFeatureState(mSerialNumber), 8192L));
                break;

            case SERVICE_OFF:
            case DETACH:
                enableAutoLaunch(false);
                break;

            case SERVICE_ON:
                enableAutoLaunch(true);
                break;
            default:
                break;
        }
        onProgress(100);
        onSuccess();
    }

    private void enableAutoLaunch(boolean enable) {
        long preEnableSetFlag = mDbManager.getFeatureState(mSerialNumber);
        long postEnableSetFlag;

        Logger.info("LoadingAutoLaunchAction", "enableAutoLaunch :: " + enable);

        // Setting needs all three: enable true, a non-empty package name and that package
        // installed; otherwise the bit is cleared. With a stored 0x3000, enabling an installed
        // package keeps 0x3000 and any failed condition gives 0x1000, leaving the other bits as
        // they were.
        if(enable && !Strings.isNullOrEmpty(mPackageName) && PackageUtil.isInstalled(mContext, mPackageName)) {
            postEnableSetFlag = preEnableSetFlag | 0x2000L;
        } else {
            postEnableSetFlag = preEnableSetFlag & ~0x2000L;
        }

        // Writes only for SERVICE_ON and SERVICE_OFF.
        if(loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON || loadingType == LoadingHelper.LOADING_TYPE.SERVICE_OFF) {
            mDbManager.setFeatureState(mSerialNumber, postEnableSetFlag);
        }
    }

    @Override
    public final String toString() {
        return "LoadingAutoLaunchAction";
    }

}
