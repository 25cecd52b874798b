/*
 * Builds the loading actions for content, APK, theme download, theme, buds, auto-launch, lock
 * screen and app-list tasks and queues each through addAction, with this invoker as its listener.
 * Each load method fixes the action's mType, except loadTheme, which uses the caller's bundle
 * type. Logger, database manager, preference store and BitFlagHelper are created lazily on first
 * use and then shared by all later actions. start hands over to executeAction of the base class,
 * and theme loading needs bindThemeService to have been called first.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;

import com.samsung.android.mateagent.common.downloader.DownloadPath;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.contentLoading.action.LoadingInvokerBase;
import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for LoadingInvoker which creates LoadingActions, submits them
 * and receives their callbacks.
 */
public final class LoadingInvoker extends LoadingInvokerBase {

    /**
     * Stores only the context and device id; the other helpers come from the lazy getters below.
     */
    public LoadingInvoker(Context context, String deviceId) {
        mContext = context;
        mSerialNumber = deviceId;
    }

    /**
     * Binds once: later calls, even with another listener, keep the first proxy. It uses the
     * application context from AppContextHolder rather than mContext.
     */
    public final void bindThemeService(ServiceConnectionListener listener) {
        if (themeProxy == null) {
            themeProxy = new ThemePlatformProxy(AppContextHolder.getContext(), mLogUtil, listener);
            themeProxy.bindService();
        }
    }

    /**
     * Each getter here creates its object on the first call and returns the same one afterwards,
     * so all actions of this invoker share it.
     */
    private Logger getLogUtil() {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }
        return mLogUtil;
    }

    private DatabaseManager getDbManager() {
        if (mDbManager == null) {
            mDbManager = DbManagerProvider.getDbManager(mContext);
        }
        return mDbManager;
    }

    /**
     * Supplies the healthProvider argument of the content and theme download actions.
     */
    private PreferenceStoreImpl getHealthProvider() {
        if (settings == null) {
            settings = new PreferenceStoreImpl();
        }
        return settings;
    }

    /**
     * One BitFlagHelper is shared by the buds, auto-launch and lock screen actions.
     */
    private BitFlagHelper getBudsStore() {
        if (dataModel == null) {
            dataModel = new BitFlagHelper();
        }
        return dataModel;
    }


    /**
     * Start ContentLoading Task.
     * ContentLoading Task will demand for bundle UI data
     * @param deviceType accessory data
     */
    public final void loadContent(AccessoryData deviceType) {

        LoadingAction loadingAction = new ContentLoadingAction(mContext, getLogUtil(), getDbManager(), getHealthProvider(), deviceType);

        // mType and listener are set before addAction; every load method below follows the same
        // pattern.
        loadingAction.mType = 1;
        loadingAction.listener = this;

        addAction(loadingAction);
    }

    /**
     * The names SelfUpdater uses: queue the APK loading of the package, then run the queue.
     */
    public final void setTarget(String packageName, String serialNumber, String installerTag) { loadApk(packageName, serialNumber, installerTag); }

    /**
     * Runs executeAction of the base class; setTarget followed by start loads one package.
     */
    public final void start() { executeAction(); }

    /**
     * Start ApkLoading Task.
     * ApkLoading Task will demand for respective APKs
     * @param packageName      package name
     * @param serialNumber     serial number
     * @param installerTag  installer tag
     */
    public final void loadApk(String packageName, String serialNumber, String installerTag) {

        // APKs are downloaded to the internal cache path.
        LoadingAction loadingAction =
                new ApkLoadingAction(mContext, getLogUtil(), packageName, DownloadPath.INTERNAL_CACHE, serialNumber,
                        installerTag);

        loadingAction.mType = 14;
        loadingAction.listener = this;
        addAction(loadingAction);
    }

    /**
     * Start Theme Download Task.
     */
    public final void downloadThemes(List<UiDataTheme> uiDataThemeList, String serialNumber) {


        LoadingAction loadingAction =
                new DownloadThemeAction(mContext, getLogUtil(), getDbManager(), getHealthProvider(), uiDataThemeList, serialNumber);
        loadingAction.mType = 2;
        loadingAction.listener = this;

        addAction(loadingAction);
    }

    /**
     * Start BudsLoading Task.
     * It will control Buds Feature.
     */
    public final void loadBuds(LoadingHelper.LOADING_TYPE loadingType, String serialNumber) {

        LoadingAction loadingAction = new BudsLoadingAction(getLogUtil(), getDbManager(), getBudsStore(), loadingType, serialNumber);
        loadingAction.mType = 15;
        loadingAction.listener = this;


        addAction(loadingAction);
    }

    /**
     * Start Buds AutoLaunch Loading Task.
     * It will control AutoLaunch Feature.
     */
    public final void loadAutoLaunch(LoadingHelper.LOADING_TYPE loadingType, String serialNumber, String packageName) {

        LoadingAction loadingAction = new AutoLaunchLoadingAction(mContext, getLogUtil(), getDbManager(), getBudsStore(), loadingType, serialNumber, packageName);
        loadingAction.mType = 16;
        loadingAction.listener = this;


        addAction(loadingAction);
    }

    /**
     * Start Lockscreen Loading Task.
     * It will control LockScreen Feature.
     */
    public final void loadLockscreen(LoadingHelper.LOADING_TYPE loadingType, String serialNumber, boolean needToBeLaunchService) {

        LoadingAction loadingAction = new LoadingLockscreenAction(getLogUtil(), getDbManager(), getBudsStore(), loadingType,
                serialNumber, needToBeLaunchService);

        loadingAction.mType = 3;
        loadingAction.listener = this;

        addAction(loadingAction);
    }


    /**
     * Start AppListLoadingAction.
     * Store the information of default specific APP list.
     */
    public final void loadAppList(LoadingHelper.LOADING_TYPE loadingType, String serialNumber, List<AppInfo> appList) {

        // The list goes in the last argument, the one loadBundleAppList hands to
        // WatchFaceLoadingAction; null fills the other slot.
        loadBundleAppList(loadingType, serialNumber, null, appList);
    }


    /**
     * Store the information of bundle specific APP list.
     */
    public final void loadBundleAppList(LoadingHelper.LOADING_TYPE loadingType, String serialNumber, List<AppInfo> appList, List<AppInfo> user_applist) {
        LoadingAction loadingAction = new WatchFaceLoadingAction(mContext, loadingType, serialNumber, user_applist);

        loadingAction.mType = 5;
        loadingAction.listener = this;

        addAction(loadingAction);
    }





    public final void loadThemeForCurrentDevice(int type, ArrayList<UiDataTheme> themeList, boolean skipUserAgreement) {

        // Uses the UNDEFINED type and the device id given to the constructor.
        loadTheme(LoadingHelper.LOADING_TYPE.UNDEFINED, type, themeList, skipUserAgreement, mSerialNumber);
    }


    /**
     * Theme loading task
     * @param loadingType       Loading Type
     * @param type              bundle type
     * @param themeList         theme list information
     * @param skipUserAgreement     user agree status
     * @param serialNumber      accessory address
     */
    public final void loadTheme(LoadingHelper.LOADING_TYPE loadingType, int type, ArrayList<UiDataTheme> themeList, boolean skipUserAgreement, String serialNumber) {
        // Without a bound proxy the call only logs a warning and queues nothing, so
        // bindThemeService must come first.
        if (themeProxy == null) {
            Logger.warn("LoadingInvoker", "please bind theme service");
            return;
        }

        Context context = mContext;
        Logger logUtil = getLogUtil();
        DatabaseManager dbManager = getDbManager();
        // Called for its side effect of creating the shared BitFlagHelper; the theme action itself
        // does not receive it.
        getBudsStore();
        LoadingThemeAction loadingAction =
                new LoadingThemeAction(context, logUtil, dbManager, type, themeList);


        loadingAction.themeProxy = themeProxy;
        loadingAction.listener = this;
        loadingAction.mSerialNumber = serialNumber;
        // skipUserAgreement is stored as featureLocked.
        loadingAction.featureLocked = skipUserAgreement;
        loadingAction.loadingType = loadingType;
        // The bundle type from the caller becomes mType, so theme actions carry no fixed type.
        loadingAction.mType = type;

        addAction(loadingAction);
    }
}
