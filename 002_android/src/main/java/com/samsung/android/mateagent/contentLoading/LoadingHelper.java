/*
 * Loads or unloads an accessory's content in response to attach, detach and service on/off events.
 * The constructor wires a LoadingInvoker whose listener is a LoadingProgressCallback pointing back
 * here. execute binds the theme service, and on connection startLoading queues one invoker action
 * per set feature bit and runs the queue. Results come back through the callback, which calls
 * finish to record attach state and accessory activation. loadingFeatures and progressBase are
 * mutable state shared with that callback.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.event.AccessoryRecoveryTask;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.FormatUtil;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ThemeUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * For loading contents(themes, ...) when an accessory is attached or detached
 * or its service is turned on/off.
 */

public final class LoadingHelper {
    private static final String TAG = "LoadingHelper";

    /**
     * finish shows the quick-settings recovery step only while this is false.
     */
    private boolean eventSent = false;

    public Context mContext;

    public Logger mLogUtil;

    public DatabaseManager mDbManager;

    public UiDataAuthContents authContents;

    private PreferenceStoreImpl prefs;

    public LOADING_TYPE loadingType;

    public String mSerialNumber;

    private String themeName;

    /**
     * Feature bit mask for this load: bit 2 queues the lock screen, 4 the theme, 2048 the app
     * list, 4096 buds and 8192 auto launch. applyThemes may clear bit 4, and finish compares the
     * final value with the service's supported mask.
     */
    public long loadingFeatures;

    public ThemePlatformProxy serviceConnection = null;

    /**
     * Holds the action queue that startLoading fills and the progress callback may empty and
     * rerun.
     */
    public LoadingInvoker loader;

    /**
     * Sum of completed task percentages: 100 for each finished task, or 100 times the apply count
     * for type 7; LoadingProgressCallback adds to it.
     */
    int progressBase;

    /**
     * Passed to every theme action; it also suppresses the forced lock-screen restart after a
     * re-apply in LoadingProgressCallback.
     */
    boolean forceApply;

    public ContentLoadingCallback callback;

    public enum LOADING_TYPE {
        ATTACH, DETACH, SERVICE_ON, SERVICE_OFF, SERVICE_OFF_ALL, UNDEFINED
    }

    public LoadingHelper(Context context, Logger logUtil, DatabaseManager dbManager, UiDataAuthContents authContents,
                         PreferenceStoreImpl prefs, LOADING_TYPE loadingType, String serialNumber, long loadingFeatures,
                         String themeName, boolean forceApply, ContentLoadingCallback callback) {
        this.mContext = context;
        this.mLogUtil = logUtil;
        this.mDbManager = dbManager;
        this.authContents = authContents;
        this.prefs = prefs;
        this.loadingType = loadingType;
        this.mSerialNumber = serialNumber;
        this.themeName = themeName;
        this.loadingFeatures = loadingFeatures;
        this.forceApply = forceApply;
        this.callback = callback;
        // The listener is set here, before execute, so events from the queued actions reach
        // LoadingProgressCallback.
        this.loader = new LoadingInvoker(context, serialNumber);
        this.loader.listener = new LoadingProgressCallback(this);
    }

    /**
     * Binds the theme service first; LoadingServiceConnectionListener starts the loading once it is
     * connected.
     */
    public void execute() {
        this.loader.bindThemeService(new LoadingServiceConnectionListener(this));
    }

    /**
     * Runs after the theme service connects. Actions are queued in a fixed order: anything added
     * by syncActiveService, then lock screen, buds, auto launch, app list and theme. executeAction
     * runs them once at the end.
     */
    public void startLoading() {
        Logger.info(TAG, "startOnOffContent. loadingFeature :: " + this.loadingFeatures);

        boolean isThemeGroup = false;
        if (this.loadingType == LOADING_TYPE.ATTACH || this.loadingType == LOADING_TYPE.SERVICE_ON) {
            syncActiveService();
            // isThemeGroup becomes true when the queue already holds a type-6 theme task, as
            // syncActiveService may add, and this load itself carries no theme bit.
            boolean isThemeRequest = this.loader.hasAction(6) && !BitFlags.hasAnyBits(this.loadingFeatures,
                4L);
            if (isThemeRequest) {
                isThemeGroup = true;
            }
        }
        if (BitFlags.hasAnyBits(this.loadingFeatures, 2L)) {
            this.loader.loadLockscreen(this.loadingType, this.mSerialNumber, isThemeGroup);
        }
        if (BitFlags.hasAnyBits(this.loadingFeatures, 4096L)) {
            this.loader.loadBuds(this.loadingType, this.mSerialNumber);
        }
        if (BitFlags.hasAnyBits(this.loadingFeatures, 8192L)) {
            String appName = null;
            // appName stays null when no app is selected, and the auto-launch task is queued
            // anyway.
            if (this.authContents.hasSelectedApp()) {
                appName = this.authContents.lockData.getAppLaunchInfo().mAppPkg;
            }
            this.loader.loadAutoLaunch(this.loadingType, this.mSerialNumber, appName);
        }
        if (BitFlags.hasAnyBits(this.loadingFeatures, 2048L)) {
            this.loader.loadAppList(this.loadingType, this.mSerialNumber, this.authContents.lockData.getAppItems());
        }
        if (BitFlags.hasAnyBits(this.loadingFeatures, 4L)) {
            applyByLoadingType();
        }
        this.loader.executeAction();
    }

    /**
     * When another accessory is activated, refreshes its local contents and decides what stays
     * enabled on it. If it supports the theme bit and this load does not handle themes, its theme
     * is re-queued and its state becomes 4; otherwise its state becomes 0. Example: active mask 6
     * with loadingFeatures 2 gives 4, and with loadingFeatures 6 gives 0.
     */
    private void syncActiveService() {
        String activeSerialNumber = this.mDbManager.getActivatedAccessorySerial();
        if (Strings.isNullOrEmpty(activeSerialNumber)) {
            Logger.info(TAG, "activeSerialNumber is null");
            return;
        }
        // Serials compare case-insensitively, so loading the already active accessory changes
        // nothing here.
        if (this.mSerialNumber.equalsIgnoreCase(activeSerialNumber)) {
            Logger.info(TAG, "same service");
            return;
        }
        int activeServiceId = this.mDbManager.getServiceIdBySerial(activeSerialNumber);
        new UiDataAuthContents(this.mContext, activeServiceId, null, this.mLogUtil, this.prefs).requestLocalSync();
        long supportFeature = this.mDbManager.getFeatureState(activeSerialNumber);
        long pushFeatures = 0;
        if (BitFlags.hasAnyBits(supportFeature, 4L) && !BitFlags.hasAnyBits(this.loadingFeatures, 4L)) {
            resolveAndApplyTheme(activeSerialNumber);
            pushFeatures = 4;
        }
        this.mDbManager.setFeatureState(activeSerialNumber, pushFeatures);
    }

    private void applyByLoadingType() {
        // DETACH on Android Q and later re-applies only this accessory's stored or current theme;
        // older releases queue every theme group, as SERVICE_OFF_ALL does.
        switch (this.loadingType) {
            case ATTACH:
            case SERVICE_ON:
                applyThemes();
                break;
            case SERVICE_OFF_ALL:
                applyAllThemes();
                break;
            case DETACH:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    resolveAndApplyTheme(this.mSerialNumber);
                } else {
                    applyAllThemes();
                }
                break;
            case SERVICE_OFF:
                resolveAndApplyTheme(this.mSerialNumber);
                break;
            default:
                Logger.error(TAG, "Illegal Access");
                break;
        }
    }

    private void applyThemes() {
        Logger.debug(TAG, "addApplyTheme");
        // Without contents the theme bit is dropped and persisted (-5 is ~4, so a mask of 6
        // becomes 2), and no theme task is queued.
        if (!this.authContents.hasContents()) {
            this.loadingFeatures &= -5;
            this.mDbManager.setFeatureState(this.mSerialNumber, this.loadingFeatures);
            Logger.debug(TAG, "not support theme in OS version ");
            return;
        }
        ArrayList<UiDataTheme> def = new ArrayList<>();
        // With no requested name the default theme is used. Otherwise every theme in the current
        // OS version's group whose package matches case-insensitively is taken, with the default
        // as fallback; only the first entry's file is checked below.
        if (Strings.isNullOrEmpty(this.themeName)) {
            def.add(this.authContents.getTheme());
        } else {
            UiDataThemeGroup themeGroup = this.authContents.getContentsFor(DeviceInfo2.getOsVersion());
            if (themeGroup != null && themeGroup.themes.size() > 0) {
                for (UiDataTheme theme : themeGroup.themes) {
                    if (theme.packageName.equalsIgnoreCase(this.themeName)) {
                        def.add(theme);
                    }
                }
            }
        }
        if (def.isEmpty()) {
            def.add(this.authContents.getTheme());
        }
        String currentTheme = ThemeUtil.getCurrentThemePackage(this.mContext);
        // When the device shows a database-known theme that differs from the target, the backed-up
        // wallpaper is restored, or cleared if that fails.
        if (!Strings.isNullOrEmpty(currentTheme) && this.mDbManager.containsThemePackage(currentTheme)
            && !currentTheme.equals(def.get(0).packageName)) {
            RestoreHelper.clearWallpaperIfRestoreFailed(this.mContext);
        }
        String themeApkPath = def.get(0).apkPath;
        // A missing apkPath defaults to the files directory plus the package name and is written
        // back onto the theme object.
        if (Strings.isNullOrEmpty(themeApkPath)) {
            themeApkPath = this.mContext.getFilesDir().getAbsolutePath() + File.separator + def.get(0).packageName;
            def.get(0).apkPath = themeApkPath;
        }
        File themeApkFile = new File(themeApkPath);
        if (!themeApkFile.exists()) {
            Logger.info(TAG, "apk file is not exist");
            this.loader.downloadThemes(def, this.mSerialNumber);
        } else {
            // The file length is formatted and only the leading number kept before comparing it
            // with pkgSize; any difference, or a missing file, queues a download before the apply
            // task.
            Double downloadedSize = Double.valueOf(FormatUtil.formatBytes(String.valueOf(themeApkFile.length()))
                .split(" ")[0]);
            Double currentSize = Double.valueOf(def.get(0).pkgSize);
            if (!downloadedSize.equals(currentSize)) {
                Logger.info(TAG, "apk size not equal : " + downloadedSize + ", "
                    + currentSize);
                this.loader.downloadThemes(def, this.mSerialNumber);
            }
        }
        // Type 9 is queued after any download, so the download runs first;
        // LoadingProgressCallback.onError looks for this type.
        this.loader.loadTheme(this.loadingType, 9, def, this.forceApply, this.mSerialNumber);
    }

    /**
     * Package-private so LoadingProgressCallback can queue another accessory's theme. The package
     * stored for the serial's service wins; otherwise the device's current theme is used only if
     * it maps to the same service id, and nothing is queued if neither holds.
     */
    final void resolveAndApplyTheme(String serialNumber) {
        int serviceId = this.mDbManager.getServiceIdBySerial(serialNumber);
        String themePkgName = this.mDbManager.getThemePackageName(serviceId);
        if (!Strings.isNullOrEmpty(themePkgName)) {
            sendThemeList(themePkgName, serialNumber);
            return;
        }
        String currentThemePkgName = ThemeUtil.getCurrentThemePackage(this.mContext);
        int currentServiceId = this.mDbManager.findServiceIdForPackage(currentThemePkgName);
        if (serviceId == currentServiceId) {
            sendThemeList(currentThemePkgName, serialNumber);
        }
    }

    private void sendThemeList(String themePkgName, String serialNumber) {
        ArrayList<UiDataTheme> selectTheme = new ArrayList<>();
        // The theme is rebuilt from its package name, content type "themes" and the current OS
        // version. It is queued as type 6 under this helper's loadingType, even when serialNumber
        // names another accessory.
        selectTheme.add(new UiDataTheme(themePkgName, "themes", DeviceInfo2.getOsVersion()));
        this.loader.loadTheme(this.loadingType, 6, selectTheme, this.forceApply, serialNumber);
    }

    /**
     * Flattens the themes of all groups into one type-7 task; the progress callback counts its
     * success as getLimit(7) units of 100.
     */
    private void applyAllThemes() {
        List<UiDataThemeGroup> allThemeInfo = this.authContents.lockData.getAllThemeGroups();
        if (allThemeInfo == null || allThemeInfo.isEmpty()) {
            Logger.debug(TAG, "theme lists is empty");
            return;
        }
        ArrayList themeGroup = new ArrayList<>();
        for (UiDataThemeGroup themes : allThemeInfo) {
            List<UiDataTheme> themeList = themes.themes;
            themeGroup.addAll(themeList);
        }
        this.loader.loadTheme(this.loadingType, 7, themeGroup, this.forceApply, this.mSerialNumber);
    }

    /**
     * Called by LoadingProgressCallback on a type-0 success or a type-2 error with no fallback.
     * Attach and detach persist the attached flag and a timestamp: the current time on attach, 0
     * on detach.
     */
    public void finish() {
        if (this.loadingType == LOADING_TYPE.ATTACH || this.loadingType == LOADING_TYPE.DETACH) {
            boolean isAttached = this.loadingType == LOADING_TYPE.ATTACH;
            this.mDbManager.setAttachedState(this.mSerialNumber, isAttached);
            long attachDate = isAttached ? System.currentTimeMillis() : 0;
            Logger.info(TAG, "\t- saveAttachedTimestamp :: %s", String.valueOf(attachDate));
            this.mDbManager.setAttachedTimestamp(this.mSerialNumber, attachDate);
            if (!eventSent) {
                AccessoryRecoveryTask accTask = new AccessoryRecoveryTask(mContext, mDbManager, new AccessoryData(
                    mSerialNumber, mDbManager));
                accTask.showQuickSettings2();
            }
            // Detaching also removes the accessory's notification and both never-ask-again
            // preferences.
            if (!isAttached) {
                NotificationHelper2.removeNotification(this.mContext, this.mSerialNumber);
                PreferenceStoreImpl.remove("agree_location_info_never_ask_again");
                PreferenceStoreImpl.remove("turn_on_location_never_ask_again");
            }
        }

        // Service on/off counts only when loadingFeatures equals the full supported mask.
        // Supported 6 with loading 6 counts; loading 2 does not, and activation is left untouched.
        boolean isServiceTypeForced = false;
        if (this.loadingType == LOADING_TYPE.SERVICE_ON || this.loadingType == LOADING_TYPE.SERVICE_OFF) {
            int serviceId = this.mDbManager.getServiceIdBySerial(this.mSerialNumber);
            long services = this.mDbManager.getSupportedFeature(serviceId);
            isServiceTypeForced = this.loadingFeatures == services;
        }

        if (this.loadingType == LOADING_TYPE.ATTACH || (this.loadingType == LOADING_TYPE.SERVICE_ON
            && isServiceTypeForced)) {
            // A mask of 0, for example after applyThemes cleared the only theme bit, leaves the
            // accessory unactivated.
            boolean isActivated = this.loadingFeatures != 0;
            if (isActivated) {
                ActivationPolicy.setActivatedAccessory(this.mSerialNumber, true);
                if (this.loadingType == LOADING_TYPE.SERVICE_ON) {
                    long feature = this.mDbManager.getFeatureState(this.mSerialNumber);
                    // The double negative means the lock screen is forced only when the stored
                    // state has bit 2, plugin lock is supported and dynamic lock is off.
                    if (!(!BitFlags.hasAnyBits(feature, 2L) || !LockScreenSupport.isPluginLockSupported())) {
                        DynamicLockStatusChecker checker = new DynamicLockStatusChecker();
                        if (!checker.isDynamicLockOn()) {
                            LockScreenStarter.startLockScreenForce2();
                        }
                    }
                }
            }
        } else if (this.loadingType == LOADING_TYPE.DETACH || (this.loadingType == LOADING_TYPE.SERVICE_OFF
            && isServiceTypeForced)) {
            // An activated accessory is deactivated; one that is not active only has its stored
            // feature state reset to 0.
            if (this.mDbManager.isActivatedAcc(this.mSerialNumber)) {
                ActivationPolicy.setActivatedAccessory(this.mSerialNumber, false);
            } else {
                this.mDbManager.setFeatureState(this.mSerialNumber, 0);
            }
        }
    }
}
