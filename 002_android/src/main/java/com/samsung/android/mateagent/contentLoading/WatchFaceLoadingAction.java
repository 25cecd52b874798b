/*
 * Runs the watch face step of content loading for one accessory serial, driven by the loading type
 * given at construction. SERVICE_ON sets the watch face bit in the stored feature state and sets
 * up default watch face packages one at a time. ATTACH reads the stored bit and, if it is set,
 * sets up type 0 packages. SERVICE_OFF clears the stored bit and DETACH stores nothing; both then
 * finish. Setups run one after another: the wizard reports back through onSuccess(AppInfo) or
 * onFailed, which bump installedCount and rescan the list. The object registers with the shared
 * MediatorHub on construction, and finish unregisters it.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;

import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.SetupWizardListener;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.WatchPackageSetupWizard;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.WatchMediator;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.List;

public final class WatchFaceLoadingAction extends LoadingAction implements SetupWizardListener, WatchMediator {
    private Context mContext;
    private DatabaseManager mDbManager;
    private WatchPackageSetupWizard setupWizard;
    private MediatorHub mMediator;
    private LoadingHelper.LOADING_TYPE loadingType;
    private List<AppInfo> packageList;
    private WatchPackageSetupWizard.SetupServiceType setupServiceType;
    private String mSerialNumber;
    /**
     * Counts setup callbacks, successes and failures alike, since the last execute; each scan uses
     * this value as its starting index into packageList.
     */
    private int installedCount;
    private BitFlagHelper watchInfo;
    private Logger mLogUtil = new Logger();

    public WatchFaceLoadingAction(Context context, LoadingHelper.LOADING_TYPE loadingType, String serialNumber,
            List<AppInfo> packageList) {
        mContext = context;
        this.loadingType = loadingType;
        mSerialNumber = serialNumber;
        this.packageList = packageList;
        mMediator = MediatorHub.getInstance();
        // From here on the hub can deliver watch events such as onWatchDisconnected, until finish
        // unregisters this object.
        mMediator.register(this);
        mDbManager = DbManagerProvider.getDbManager(mContext.getApplicationContext());
        // The wizard takes this object as its SetupWizardListener, so setup results arrive in
        // onSuccess(AppInfo) and onFailed.
        setupWizard = new WatchPackageSetupWizard(mContext, this);
        watchInfo = new BitFlagHelper();
    }

    @Override
    public void dispose() {
        Logger.info("LoadingWatchFaceAction", "dispose()");
        // dispose, destroy, onError and onSuccess all call finish, and finish has no guard. Each
        // call therefore unregisters again and reports progress 100 again, for example when
        // dispose follows onSuccess.
        finish();
    }

    @Override
    public void destroy() {
        Logger.info("LoadingWatchFaceAction", "destroy()");
        finish();
    }

    @Override
    public void onError(int error) {
        Logger.info("LoadingWatchFaceAction", "onError");
        // finish runs first, so progress 100 is reported before the base class handles the error.
        finish();
        super.onError(error);
    }

    @Override
    public void onSuccess() {
        Logger.info("LoadingWatchFaceAction", "onSuccess");
        finish();
        super.onSuccess();
    }

    @Override
    public String toString() {
        return "LoadingWatchFaceAction";
    }

    @Override
    public void execute() {
        Logger.info("LoadingWatchFaceAction", "execute");
        setState(1);

        if (mDbManager == null) {
            Logger.error("LoadingWatchFaceAction", "dbManager is null");
            onError(-1);
            return;
        }

        // A null or empty list ends in success for every loading type, SERVICE_OFF included, so
        // the stored watch face bit is left unchanged.
        if (packageList == null || packageList.isEmpty()) {
            Logger.info("LoadingWatchFaceAction", "Install package list is empty");
            onSuccess();
            return;
        }

        // Reset on each execute, so a rerun scans the list from the start.
        installedCount = 0;
        Logger.info("LoadingWatchFaceAction", "mLoadingType : " + loadingType.name());
        switch (loadingType) {
            case SERVICE_ON:
                setFeatureState(true);
                setupServiceType = WatchPackageSetupWizard.SetupServiceType.SERVICE_ON;
                startServiceOnSetup();
                break;

            case SERVICE_OFF:
            case DETACH:
                setFeatureState(false);
                onSuccess();
                break;

            case ATTACH:
                setupServiceType = WatchPackageSetupWizard.SetupServiceType.ACCESSORY_ATTACHED;
                // ATTACH only reads the stored mask. The setFeatureState call below writes nothing
                // for this type. For example, a mask with 2048 (0x800) set starts setup, and one
                // without it ends at once.
                long featureState = mDbManager.getFeatureState(mSerialNumber);

                boolean isWatchFaceEnabled = BitFlags.hasAnyBits(featureState, 2048L);
                setFeatureState(isWatchFaceEnabled);
                if (isWatchFaceEnabled) {
                    startAttachedSetup();
                } else {
                    onSuccess();
                }
                break;

            // Any other loading type returns here without calling onSuccess or onError.
            default:
                break;
        }
    }

    /**
     * Sets or clears 0x800 on the current stored mask but writes it back only for SERVICE_ON and
     * SERVICE_OFF. For example, a stored 0x801 with enable false becomes 0x001, and that value is
     * saved only under SERVICE_OFF.
     */
    private void setFeatureState(boolean enable) {
        long currentFeatureState = mDbManager.getFeatureState(mSerialNumber);
        long newFeatureState = currentFeatureState;
        if (enable) {
            Logger.info("LoadingWatchFaceAction", "enableWatchFace");
            newFeatureState |= 0x800L;
        } else {
            Logger.info("LoadingWatchFaceAction", "disableWatchFace");
            newFeatureState &= ~0x800L;
        }

        if ((loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON) || (loadingType == LoadingHelper
                .LOADING_TYPE.SERVICE_OFF)) {
            Logger.info("LoadingWatchFaceAction", "Set feature state");
            mDbManager.setFeatureState(mSerialNumber, newFeatureState);
        }
    }

    @Override
    public void onApplied(AppInfo appInfo) {

    }

    @Override
    public void onDownloaded(AppInfo appInfo) {

    }

    @Override
    public void onInstalled(AppInfo appInfo) {

    }

    @Override
    public void onWatchConnected(String deviceName, String udid) {

    }

    /**
     * A watch disconnect ends the step as a success at whatever stage it is in, and it turns on
     * the shared guide flag.
     */
    @Override
    public void onWatchDisconnected(String deviceName, String udid) {
        Logger2.logInfoNoFile("LoadingWatchFaceAction",
                "onWatchDisconnected() - modelName : " + (deviceName == null ? "" :
                        deviceName));
        WatchManager.isGuideEnabled = true;
        onSuccess();
    }

    @Override
    public void onWatchFaceInstalled(String packageName, String result) {

    }

    @Override
    public void onWatchFaceApplied(String packageName, String result) {

    }

    /**
     * Starts setup for the first type 0 package at or after installedCount and returns; the next
     * scan starts from onSuccess(AppInfo) or onFailed. Type 1 entries are skipped and any other
     * type is logged. When no entry is left, the step ends with onSuccess.
     */
    private void startAttachedSetup() {
        Logger.info("LoadingWatchFaceAction", "startWatchPackageSetupWizardAttached()");
        for (int i = installedCount; i < packageList.size(); ++i) {
            int type = packageList.get(i).type;

            if (type == 0) {
                Logger.info("LoadingWatchFaceAction", "Start watch face package setup - Attached");
                setupWizard.startSetup(packageList.get(i), setupServiceType, true);
                return;
            } else if (type == 1) {
                Logger.info("LoadingWatchFaceAction", "Skip watch app package");
            } else {
                Logger2.logWarnNoFile("LoadingWatchFaceAction", "Unknown watch package type : [%d]",
                        packageList.get(i).type);
            }
        }

        onSuccess();
    }

    /**
     * Works like startAttachedSetup, but for types 0 and 3, and only entries with mIsDefault start
     * setup; types 1 and 4 are skipped. Reaching a type 3 entry, even one that is not default,
     * switches setupServiceType to SERVICE_ON_FOR_DE. It stays switched for later type 0 entries
     * in this run.
     */
    private void startServiceOnSetup() {
        Logger
                .info("LoadingWatchFaceAction", "startWatchPackageSetupWizardServiceOn() Packages : [%d], " +
                        "Installed " + "count : [%d]", packageList.size(), installedCount);
        for (int i = installedCount; i < packageList.size(); ++i) {
            int type = packageList.get(i).type;

            if (type == 0 || type == 3) {
                if (type == 3) {
                    setupServiceType = WatchPackageSetupWizard.SetupServiceType.SERVICE_ON_FOR_DE;
                }

                Logger.info("LoadingWatchFaceAction", "Start watch face package setup - Service on");
                if (packageList.get(i).mIsDefault) {
                    setupWizard.startSetup(packageList.get(i), setupServiceType, true);
                    return;
                } else {
                    Logger.info("LoadingWatchFaceAction", "[%d] is not default watch face", i);
                }
            } else if (type == 1) {
                Logger.info("LoadingWatchFaceAction", "Skip watch app package");
            } else if (type == 4) {
                Logger.info("LoadingWatchFaceAction", "Skip watch app package");
            } else {
                Logger2.logWarnNoFile("LoadingWatchFaceAction", "Unknown watch package type : [%d]",
                        packageList.get(i).type);
            }
        }

        onSuccess();
    }

    /**
     * Progress 100 is reported on every finish, for success and error alike.
     */
    private void finish() {
        Logger.info("LoadingWatchFaceAction", "LoadingWatchFaceAction is finished");
        if (mMediator != null) {
            mMediator.unregister(this);
        }

        onProgress(100);
    }

    @Override
    public void onSuccess(AppInfo appInfo) {
        // setup success
        Logger.info("LoadingWatchFaceAction", "onSetupSuccess()");

        // The count goes up before the rescan, so the scan starts one index further. onFailed does
        // the same, so a failure advances just like a success.
        ++installedCount;

        if (loadingType == LoadingHelper.LOADING_TYPE.ATTACH) {
            startAttachedSetup();
        } else if (loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON) {
            startServiceOnSetup();
        }
    }

    @Override
    public void onFailed(String reason) {
        // setup failure
        Logger.error("LoadingWatchFaceAction", "Setup failed because " + reason);
        ++installedCount;
        // A failed setup turns on the guide flag and moves on, so one failure does not stop the
        // remaining packages.
        WatchManager.isGuideEnabled = true;

        if (loadingType == LoadingHelper.LOADING_TYPE.ATTACH) {
            startAttachedSetup();
        } else if (loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON) {
            startServiceOnSetup();
        }
    }
}
