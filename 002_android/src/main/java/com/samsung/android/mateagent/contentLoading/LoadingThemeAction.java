/*
 * Runs a queue of theme packages through one of four operations (restore, uninstall, install or
 * apply) against a theme platform proxy, and reports progress for each item to a listener. execute
 * posts an init message to a handler on the main looper. Each later step works on the head of the
 * queue, makes one platform request and waits for a status-listener callback. That callback
 * updates the feature-state bits and the app database, drops the head, adds 100 to progress and
 * posts the next step. The action ends with onSuccess once the queue is empty, or with onError on
 * a failing result code; both unregister the listener.
 */
package com.samsung.android.mateagent.contentLoading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.provider.ResourceFileProvider;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.util.AppUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.contentLoading.wallpaper.WallpaperUtil;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.ColumnsApp;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.theme.StatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class LoadingThemeAction extends LoadingAction {

    private static final String TAG = "LoadingThemeAction";

    // Handler message codes, one per step plus init. sendActionMessage maps each action type below
    // to one of these.
    private static final int MSG_INIT = 1000;
    private static final int MSG_RESTORE_THEME = 1001;
    private static final int MSG_UNINSTALL_THEME = 1002;
    private static final int MSG_INSTALL_THEME = 1003;
    private static final int MSG_APPLY_THEME = 1004;

    // Action types this class accepts. actionType holds one of them, and every step re-posts that
    // type, so the same step repeats until the queue is empty.
    private static final int THEME_RESTORE = 6;
    private static final int THEME_UNINSTALL = 7;
    private static final int THEME_INSTALL = 8;
    private static final int THEME_APPLY = 9;

    Context mContext;
    Logger mLogUtil;
    DatabaseManager mDbManager;
    ThemePlatformProxy themeProxy;
    // Checked only in updateFeatureState: during ATTACH or DETACH loading, the feature state is
    // written only when forced.
    LoadingHelper.LOADING_TYPE loadingType;
    // When true, isFeatureEnabled returns false whatever the stored bits are, so lockscreen
    // refreshes and the cover-screen content reload are skipped.
    boolean featureLocked;

    // Key into the database for the feature state and service id. When it is empty,
    // updateFeatureState and refreshLockscreen return early.
    String mSerialNumber;
    final int actionType;
    // Package that the restore step last asked the platform to apply. Restore callbacks are
    // matched against it. While it still holds the sentinel string, any callback with a non-empty
    // package name is ignored.
    String restoreTarget = "FriendsBackupDataNotFound";
    // Work list. Index 0 is always the item in progress; it is removed only after it completes, is
    // skipped, or its apply fails.
    ArrayList<UiDataTheme> themeQueue = new ArrayList<>();
    // Counts repeated 0% uninstall reports for the current item. It is reset when the item is
    // checked, so a stalled uninstall is treated as done after ten reports.
    int progressTicks;
    // Sum of 100 for each finished item. Listeners get this plus the current item's percentage.
    // For example, after two items, a third at 40% reports 240.
    int progress;
    private StatusListener.Stub statusListener;
    // Makes sure only one of onComplete and the init timeout starts the first step.
    boolean initNotified = false;

    // Copies the list and drops any item equal to one already kept (by UiDataTheme.equals),
    // keeping first-seen order. A null or empty list leaves the queue empty, so the first step
    // calls onSuccess right away.
    LoadingThemeAction(Context context, Logger logger, DatabaseManager dbManager, int type, ArrayList<UiDataTheme> list) {
        this.mContext = context;
        this.mLogUtil = logger;
        this.mDbManager = dbManager;
        this.actionType = type;

        if (list != null && !list.isEmpty()) {
            for (UiDataTheme item : list) {
                if (!themeQueue.contains(item)) {
                    themeQueue.add(item);
                }
            }

            // limit receives the deduplicated count, so duplicates passed in do not inflate the
            // expected total.
            limit = themeQueue.size();
        }
    }

    @Override
    public final void destroy() {
        // Unregistering only when both proxy and listener exist makes repeated calls harmless.
        // Clearing the field lets a later registerStatusListener build a fresh stub.
        if (themeProxy != null) {
            if (statusListener != null) {
                themeProxy.unregisterStatusListener(statusListener);
                statusListener = null;
            }
        }
    }

    @Override
    public final void onError(int reason) {
        super.onError(reason);
        destroy();
    }

    @Override
    public final void onSuccess() {
        super.onSuccess();
        destroy();
    }

    @Override
    public final void execute() {
        setState(1);
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    // Types outside 6 to 9 are ignored and nothing is posted, which would stop the queue.
    void sendActionMessage(int type) {
        Logger.d(TAG, "sendActionMessage :: " + type);
        switch (type) {
            case THEME_RESTORE:
                mHandler.sendEmptyMessage(MSG_RESTORE_THEME);
                break;
            case THEME_UNINSTALL:
                mHandler.sendEmptyMessage(MSG_UNINSTALL_THEME);
                break;
            case THEME_INSTALL:
                mHandler.sendEmptyMessage(MSG_INSTALL_THEME);
                break;
            case THEME_APPLY:
                mHandler.sendEmptyMessage(MSG_APPLY_THEME);
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            Logger.d(TAG, "handleMessage :: " + msg.what);
            switch (msg.what) {
                case MSG_INIT: {
                    // The listener must exist before registration and before any request, because
                    // the platform reports completion only through it.
                    registerStatusListener();
                    themeProxy.registerStatusListener(statusListener);
                    if (themeProxy.platform != null) {
                        // With the platform already bound, the first step starts at once.
                        // Otherwise it waits for onComplete or for the 2-second timeout, whichever
                        // comes first.
                        sendActionMessage(actionType);
                    } else {
                        // set timer
                        new Handler(Looper.getMainLooper()).postDelayed(() -> onInitTimeout(), 2_000);
                    }
                }
                break;
                case MSG_APPLY_THEME: {
                    if (themeQueue.isEmpty()) {
                        onSuccess();
                        break;
                    }

                    UiDataTheme entry = themeQueue.get(0);
                    Logger.d(TAG, "applyTheme : " + entry.packageName);

                    // An already applied theme is applied again, and completion is still awaited
                    // through the status callback.
                    if (themeProxy.isApplied(entry.themeType, entry.packageName)) {
                        Logger.d(TAG, "re-apply theme " + entry.packageName);
                        if (!themeProxy.applyTheme(entry.themeType, entry.packageName)) {
                            handleApplyFailed();
                        }
                        break;
                    }

                    if (themeProxy.isInstalled(entry.themeType, entry.packageName)) {
                        // Trial mode is detected when the current component package is not
                        // installed on the platform. In that case the backup of the current theme
                        // and wallpaper is skipped.
                        String currentPackage = themeProxy.getComponent(entry.themeType);
                        boolean isOnTrialEnabled;
                        if (themeProxy.platform != null) {
                            isOnTrialEnabled = !themeProxy.platform.isThemeInstalled(currentPackage);
                            Logger.d("ThemePlatformProxy", "isOnTrialMode " + currentPackage + " :: " + isOnTrialEnabled);
                        } else {
                            isOnTrialEnabled = false;
                        }
                        if (!isOnTrialEnabled) {
                            // remember the current theme for a later restore
                            if (!mDbManager.containsThemePackage(currentPackage)) {
                                RestoreHelper.saveThemeRestorePackage(entry.themeType, currentPackage);
                            }
                            // The wallpaper is backed up only when the theme actually changes. A
                            // non-positive id from the backup call is not saved.
                            if (Strings.isNullOrEmpty(currentPackage) || !currentPackage.equals(entry.packageName)) {
                                // back up the current wallpaper before the theme changes it
                                int wallpaperId = WallpaperUtil.makeBackupWallpaper(mContext);
                                RestoreHelper.getLogger();
                                Logger.d("BackupRestoreHelper", "callBackupWallpaper : " + wallpaperId);
                                if (wallpaperId > 0) {
                                    RestoreHelper.saveWallpaperRestoreUniqueId(wallpaperId);
                                }
                            }
                        }

                        Logger.d(TAG, "apply theme " + entry.packageName);
                        if (!themeProxy.applyTheme(entry.themeType, entry.packageName)) {
                            handleApplyFailed();
                        }
                        break;
                    }

                    // The package is not installed yet. The install step runs first, and its
                    // onStop callback re-posts the apply step for the same head item.
                    sendActionMessage(THEME_INSTALL);
                }
                break;
                case MSG_UNINSTALL_THEME: {
                    // Uninstall walks the queue. Items that are not installed are skipped and
                    // counted as done, and the others get an uninstall request whose result
                    // arrives through onResume or onPause.
                    if (themeQueue.isEmpty()) {
                        onSuccess();
                        break;
                    }

                    UiDataTheme entry = themeQueue.get(0);
                    Logger.d(TAG, "uninstallTheme : " + entry.packageName);
                    if (!themeProxy.isInstalled(entry.themeType, entry.packageName)) {
                        // not installed, nothing to remove
                        progress += 100;
                        themeQueue.remove(0);
                        if (listener != null) {
                            listener.onProgress(actionType, progress);
                        }

                        sendActionMessage(actionType);
                    } else {
                        // An applied theme cannot be removed directly. If it is the only item
                        // left, or every queued item is applied, the previous theme is restored
                        // first. Otherwise the item is moved to the tail and another item is
                        // tried, so the rotation ends once only applied items remain.
                        if (themeProxy.isApplied(entry.themeType, entry.packageName)) {
                            // remove target is applied
                            if (themeQueue.size() == 1 || allQueuedApplied()) {
                                // restore the previous theme first
                                sendActionMessage(THEME_RESTORE);
                            } else {
                                // move current to last
                                themeQueue.add(themeQueue.remove(0));
                                sendActionMessage(actionType);
                            }
                        } else {
                            // uninstall request
                            themeProxy.uninstallTheme(entry.themeType, entry.packageName);
                        }
                    }
                }
                break;
                case MSG_INSTALL_THEME: {
                    Logger.d(TAG, "installTheme");
                    if (themeQueue.isEmpty()) {
                        onSuccess();
                        break;
                    }

                    UiDataTheme entry = themeQueue.get(0);

                    // In install mode an installed item counts as done. In apply mode the head
                    // stays, and re-posting the apply step applies it now that it is installed.
                    if (themeProxy.isInstalled(entry.themeType, entry.packageName)) {
                        // already installed
                        if (actionType == THEME_INSTALL) {
                            progress += 100;
                            themeQueue.remove(0);
                            if (listener != null) {
                                listener.onProgress(actionType, progress);
                            }
                        }
                        sendActionMessage(actionType);
                        break;
                    }

                    // install request
                    if (themeProxy.platform != null) {
                        File file = new File(entry.apkPath);
                        // The platform installer must read the APK. On P and above it gets a
                        // content Uri with a read grant to the installer package named in the
                        // call. Below P the file is made world-readable and the app data directory
                        // world-executable so a file Uri works.
                        file.setReadable(true, false);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            uri = new ResourceFileProvider(themeProxy.mContext).getUri(file);
                            themeProxy.mContext.grantUriPermission("com.samsung.android.themecenter", uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            new File(themeProxy.mContext.getApplicationInfo().dataDir).setExecutable(true, false);
                            uri = Uri.fromFile(file);
                        }
                        if (uri != null) {
                            Logger.d("ThemePlatformProxy", "apkpath : %s, uri : %s", entry.apkPath, uri.toString());
                        }
                        if (uri == null) {
                            Logger.d("ThemePlatformProxy", "install uri is null");
                            // No request is sent and no message is posted here, so the action
                            // waits with the head item still queued.
                            break;
                        }
                        // Completion is reported through onStop with an error code; only 1 is
                        // treated as success.
                        themeProxy.platform.closeService(true);
                        themeProxy.platform.installComponent2(entry.themeType, entry.packageName, uri);
                    }
                }
                break;
                case MSG_RESTORE_THEME: {
                    Logger.d(TAG, "restoreTheme");
                    if (themeQueue.isEmpty()) {
                        onSuccess();
                        break;
                    }

                    UiDataTheme entry = themeQueue.get(0);

                    // In restore mode an item that is not applied is skipped as a failed apply,
                    // and its feature state is written even during attach or detach loading. Other
                    // modes reach this step from uninstall and skip this check.
                    if (actionType == THEME_RESTORE) {
                        if (!themeProxy.isApplied(entry.themeType, entry.packageName)) {
                            updateFeatureState(actionType, true);
                            handleApplyFailed();
                            break;
                        }
                    }

                    final String restorePackageKey = RestoreHelper.getThemeRestoreKey(entry.themeType);
                    // The saved target is read per theme type, and the sentinel string is the
                    // default when nothing was saved.
                    final String restorePackage = MatePreference.getInstance().getString(restorePackageKey, "FriendsBackupDataNotFound");

                    // Shop mode, or a saved value equal to the sentinel (ignoring case), applies
                    // the default theme by passing null.
                    if (DeviceInfo2.isShopMode(mContext)
                            || (!Strings.isNullOrEmpty(restorePackage) && restorePackage.equalsIgnoreCase("FriendsBackupDataNotFound"))) {
                        Logger.d(TAG, "restore to default");
                        if (!themeProxy.applyTheme(entry.themeType, null)) {
                            handleApplyFailed();
                        }
                    } else {
                        // If the saved package is gone, or is the very theme being restored away
                        // from, the default theme is applied instead. The saved target and the
                        // wallpaper backup are then reset so they are not used again.
                        if (!Strings.isNullOrEmpty(restorePackage)
                                && (!themeProxy.isInstalled(entry.themeType, restorePackage)
                                || restorePackage.equalsIgnoreCase(entry.packageName))) {
                            Logger.d(TAG, "restore to default and reset backup");

                            if (!themeProxy.applyTheme(entry.themeType, null)) {
                                handleApplyFailed();
                            }

                            RestoreHelper.saveThemeRestorePackage(entry.themeType, "FriendsBackupDataNotFound");
                            RestoreHelper.clearWallpaperRestore(mContext);
                        } else {
                            // Wallpaper restore needs O or above and a positive saved id. The flag
                            // is set on the platform only around the applyTheme call.
                            final boolean restoreWallpaper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RestoreHelper.getWallpaperRestoreUniqueId() > 0;
                            themeProxy.platform.skipWallpaper = restoreWallpaper;

                            Logger.d(TAG, "restore to " + restorePackage);
                            restoreTarget = restorePackage;
                            // If the apply fails, the head is dropped and the wallpaper refresh is
                            // never scheduled.
                            if (!themeProxy.applyTheme(entry.themeType, restoreTarget)) {
                                handleApplyFailed();
                                break;
                            }

                            if (restoreWallpaper) {
                                // Runs 500 ms later, off the main looper, to give the theme apply
                                // time to finish before the wallpaper backup is checked.
                                new ScheduledThreadPoolExecutor(3).schedule(() -> refreshWallpaper(), 500L, TimeUnit.MILLISECONDS);
                            }
                            themeProxy.platform.skipWallpaper = false;
                        }
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("LongLogTag")
    final void onPackageChecked(String packageName, int resultCode) {
        if (themeQueue.isEmpty()) {
            Logger.d(TAG, "theme list is empty");
            return;
        }

        UiDataTheme entry = themeQueue.get(0);
        if (!packageName.contains(entry.packageName)) {
            return;
        }

        if (resultCode != 100) {
            onError(resultCode);
            return;
        }

        // Removes the same package##type string that onStop added after an install.
        ContentLoadingPrefs.removeEntry("validationThemePkgList", packageName + "##" + entry.themeType);
        progressTicks = 0;

        if (actionType == THEME_UNINSTALL) {
            updateFeatureState(this.actionType, false);
            updateDb(this.actionType);
            progress += 100;
            themeQueue.remove(0);
            if (listener != null) {
                listener.onProgress(actionType, progress);
            }
        }

        // Other modes do not drop the head here, so the re-posted step finds the item again.
        sendActionMessage(this.actionType);
    }

    // Runs 2 seconds after init when the platform was not yet available. It starts the first step
    // only if onComplete has not already done so.
    private void onInitTimeout() {
        if (!initNotified) {
            Logger.d(TAG, "may be not support ".concat("onInitializationCompleted"));
            initNotified = true;
            sendActionMessage(this.actionType);
        }
    }

    // Reads the stored feature bits and changes bit 4: cleared for restore and uninstall, set for
    // apply, unchanged for install. Example: stored 6 during uninstall becomes 2. The result is
    // written only when forced or when not in ATTACH or DETACH loading.
    final void updateFeatureState(int type, boolean force) {
        Logger.d(TAG, "updateFeatureState");
        if (Strings.isNullOrEmpty(mSerialNumber)) {
            Logger.d(TAG, "serial number is empty");
            return;
        }

        long state = mDbManager.getFeatureState(mSerialNumber);

        switch (type) {
            case THEME_RESTORE:
            case THEME_UNINSTALL:
                state &= ~4L;
                break;
            case THEME_INSTALL:
                break;
            case THEME_APPLY:
                state |= 4L;
                break;
            default:
                break;
        }

        if (force || (loadingType != LoadingHelper.LOADING_TYPE.ATTACH && loadingType != LoadingHelper.LOADING_TYPE.DETACH)) {
            mDbManager.setFeatureState(mSerialNumber, state);
        }
    }

    // Writes the head item's package as an app row of type 101 with an install state: 0 after
    // uninstall, 2 after apply, 1 after install or restore. Callers must invoke it before removing
    // the head, since every branch reads themeQueue.get(0).
    final void updateDb(int type) {
        Logger.d(TAG, "updateDb");

        boolean update = false;
        if (Strings.isNullOrEmpty(mSerialNumber)) {
            Logger.d(TAG, "serialnumber is empty");
        }

        // Uninstall and apply use upsertAppByType, while install and restore use upsertApp.
        int serviceId = mDbManager.getServiceIdBySerial(mSerialNumber);
        switch (type) {
            case THEME_UNINSTALL:
                update = mDbManager.upsertAppByType(new ColumnsApp()
                        .setAppType(101)
                        .setPackageName(themeQueue.get(0).packageName)
                        .setStateInstall(0)
                        .setServiceId(serviceId)
                        .setFingerprint(themeQueue.get(0).packageName));
                break;
            case THEME_APPLY:
                update = mDbManager.upsertAppByType(new ColumnsApp()
                        .setAppType(101)
                        .setPackageName(themeQueue.get(0).packageName)
                        .setStateInstall(2)
                        .setServiceId(serviceId)
                        .setFingerprint(themeQueue.get(0).packageName));
                break;
            case THEME_RESTORE:
            case THEME_INSTALL:
                update = mDbManager.upsertApp(new ColumnsApp()
                        .setAppType(101)
                        .setPackageName(themeQueue.get(0).packageName)
                        .setStateInstall(1)
                        .setServiceId(serviceId)
                        .setFingerprint(themeQueue.get(0).packageName));
                break;
            default:
                break;
        }

        Logger.d(TAG, "updateDb : %d - %s", type, update);
    }

    // Builds the platform callback stub once and reuses it on later calls. The callbacks arrive
    // off the main thread, and the handlers that change the queue post their work to the main
    // looper.
    void registerStatusListener() {
        Logger.d(TAG, "registerStatusListener");

        if (statusListener == null) {
            statusListener = new StatusListener.Stub() {
                @Override
                public final void onProgress(final String packageName, String state, final int resultCode) {
                    Logger.d(TAG, "onStateChangeCompleted :: %s(%s), %d", packageName, state, resultCode);
                    // Handles a state-change result. The head is dropped only when the callback
                    // matches the current target; after the work below, the current step is
                    // re-posted either way.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (themeQueue.isEmpty()) {
                            Logger.d(TAG, "themelist is empty");
                        } else {
                            // Any result code other than 100 fails the whole action and stops
                            // further posting.
                            if (resultCode != 100) {
                                onError(resultCode);
                                return;
                            }

                            if (actionType == THEME_RESTORE) {
                                if (!Strings.isNullOrEmpty(packageName)
                                        && !Strings.isNullOrEmpty(restoreTarget)
                                        && (restoreTarget.contains("FriendsBackupDataNotFound") || !packageName.contains(restoreTarget))) {
                                    Logger.d(TAG, "restore. ignore : " + packageName);
                                    return;
                                }

                                refreshLockscreen();

                                // After a restore the saved wallpaper id is cleared to -1, so a
                                // later restore does not reapply the same wallpaper backup.
                                RestoreHelper.saveWallpaperRestoreUniqueId(-1);
                                updateFeatureState(actionType, false);
                                updateDb(actionType);
                                progress += 100;
                                themeQueue.remove(0);
                                if (listener != null) {
                                    listener.onProgress(actionType, progress);
                                }
                            } else if (actionType == THEME_APPLY) {
                                final String applyPackage = themeQueue.get(0).packageName;
                                // A callback for another package is ignored. An empty package name
                                // on either side counts as a match.
                                if (!Strings.isNullOrEmpty(packageName)
                                        && !Strings.isNullOrEmpty(applyPackage)
                                        && !packageName.contains(applyPackage)) {
                                    Logger.d(TAG, "apply. ignore : " + packageName);
                                    return;
                                }

                                refreshLockscreen();

                                // On a cover display, a local content sync returning 700 supplies
                                // image paths. The first path is decoded and set as wallpaper, and
                                // any earlier failure just leaves the bitmap null and skips this.
                                if (AppUtil.isCoverDisplay()) {
                                    Logger.d(TAG, "start Coverscreen");
                                    int serviceId = mDbManager.getServiceIdBySerial(mSerialNumber);
                                    UiDataAuthContents mUiDataAuthContents = new UiDataAuthContents(mContext, serviceId, null, mLogUtil, new PreferenceStoreImpl());
                                    Bitmap bitmap = null;
                                    int resultCode1 = mUiDataAuthContents.requestLocalSync();
                                    if (resultCode1 != 700) {
                                        Logger.f(TAG, "UiDataAuthContents.requestLocalSync is failed");
                                    } else {
                                        ArrayList<String> imagePathList = mUiDataAuthContents.shortcutData.getCoverNames();
                                        if (imagePathList == null || imagePathList.isEmpty()) {
                                            Logger.f(TAG, "imagePathList is null or empty");
                                        } else {
                                            String imagePath = imagePathList.get(0);
                                            if (Strings.isNullOrEmpty(imagePath)) {
                                                Logger.f(TAG, "imagePath is null or empty");
                                            } else {
                                                bitmap = BitmapFactory.decodeFile(imagePath);
                                            }
                                        }
                                    }

                                    if (bitmap != null) {
                                        if (!isFeatureEnabled()) {
                                            ContentApplier.reload();
                                        }
                                        WallpaperUtil.setWallpaper(mContext, bitmap);
                                    }
                                }

                                if (Strings.isNullOrEmpty(packageName) || packageName.contains(applyPackage)) {
                                    updateFeatureState(actionType, false);
                                    updateDb(actionType);
                                    progress += 100;
                                    themeQueue.remove(0);
                                    if (listener != null) {
                                        listener.onProgress(actionType, progress);
                                    }
                                }
                            } else if (actionType == THEME_UNINSTALL) {
                                refreshLockscreen();
                                RestoreHelper.saveWallpaperRestoreUniqueId(-1);
                            }
                        }

                        sendActionMessage(actionType);
                    });
                }

                @Override
                public final void onStart(final String packageName, final int progress) {
                    // Reports install progress for the head item on top of the completed total,
                    // and only in install mode.
                    if ((progress % 10) == 0) {
                        Logger.d(TAG, "onInstallProgress :: %s, %d", packageName, progress);
                    }

                    if (actionType == THEME_INSTALL && listener != null) {
                        listener.onProgress(actionType, LoadingThemeAction.this.progress + progress);
                    }
                }

                @Override
                public final void onStop(final String packageName, final int errorCode) {
                    Logger.d(TAG, "onInstallCompleted :: " + packageName + ", errorCode : " + errorCode);
                    // Handles the end of an install. Only error code 1 continues, and any other
                    // code fails the action.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (themeQueue.isEmpty()) {
                            Logger.d(TAG, "theme list is empty");
                            return;
                        }

                        if (errorCode != 1) {
                            onError(errorCode);
                            return;
                        }

                        if (Strings.isNullOrEmpty(packageName)) {
                            Logger.d(TAG, "packageName is null or empty");
                            return;
                        }

                        UiDataTheme entry = themeQueue.get(0);
                        // Matching ignores case here, unlike the substring checks used elsewhere,
                        // and an install of another package is ignored without re-posting.
                        if (packageName.equalsIgnoreCase(entry.packageName)) {
                            String pair = packageName + "##" + entry.themeType;
                            ArrayList<String> newly = new ArrayList<>();
                            newly.add(pair);

                            // removeAll then addAll keeps exactly one copy of the pair, at the end
                            // of the stored list.
                            ArrayList<String> original = new ArrayList<String>(ContentLoadingPrefs.getStringList("validationThemePkgList"));
                            original.removeAll(newly);
                            original.addAll(newly);

                            ContentLoadingPrefs.saveInstalledInformation("validationThemePkgList", original);

                            if (actionType == THEME_APPLY) {
                                // installed before applying
                                updateDb(THEME_INSTALL);
                            } else if (actionType == THEME_INSTALL) {
                                // install done
                                updateDb(actionType);
                                progress += 100;
                                themeQueue.remove(0);
                                if (listener != null) {
                                    listener.onProgress(actionType, progress);
                                }
                            }

                            sendActionMessage(actionType);
                        }
                    });
                }

                @Override
                public final void onPause(final String packageName, final int progress) {
                    // Reports uninstall progress for the head item. Reports for other packages or
                    // on an empty queue are ignored.
                    if ((progress % 10) == 0) {
                        Logger.d(TAG, "onUninstallProgress :: %s, %d", packageName, progress);
                    }

                    if (themeQueue.isEmpty() || !packageName.contains(themeQueue.get(0).packageName)) {
                        return;
                    }

                    // A run of 0% reports is turned into ten steps of 10 percent. The tenth report
                    // calls onPackageChecked with 100 right away instead of waiting for a
                    // completion callback.
                    if (progress == 0) {
                        // count repeated 0% reports as progress ticks
                        progressTicks++;
                        if (actionType == THEME_UNINSTALL && listener != null) {
                            listener.onProgress(actionType, LoadingThemeAction.this.progress + (progressTicks * 10));
                        }

                        if (progressTicks >= 10) {
                            progressTicks = 0;
                            onPackageChecked(packageName, 100);
                        }
                        return;
                    }

                    if (actionType == THEME_UNINSTALL && listener != null) {
                        listener.onProgress(actionType, LoadingThemeAction.this.progress + progress);
                    }
                }

                @Override
                public final void onResume(final String packageName, final int result) {
                    Logger.d(TAG, "onUninstallCompleted :: " + packageName + ", result : " + result);
                    // Hands the uninstall result to onPackageChecked on the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> onPackageChecked(packageName, result));
                }

                @Override
                public final void onUpdate(final String packageName, final int progress) {
                    // Forwards state-change progress only in restore and apply modes, using the
                    // same package filters as the completion callback in onProgress.
                    if (actionType == THEME_RESTORE || actionType == THEME_APPLY) {
                        if (actionType == THEME_RESTORE) {
                            if (!Strings.isNullOrEmpty(packageName)
                                    && !Strings.isNullOrEmpty(restoreTarget)
                                    && (restoreTarget.contains("FriendsBackupDataNotFound") || !packageName.contains(restoreTarget))) {
                                Logger.d(TAG, "restore. ignore : " + packageName);
                                return;
                            }
                        } else if (actionType == THEME_APPLY) {
                            if (!themeQueue.isEmpty() && !packageName.contains(themeQueue.get(0).packageName)) {
                                return;
                            }
                        }

                        if (listener == null) {
                            return;
                        }

                        if ((progress % 10) == 0) {
                            Logger.d(TAG, "onStateChangeProgress :: %s, %d", packageName, progress);
                        }

                        listener.onProgress(actionType, LoadingThemeAction.this.progress + progress);
                    }
                }

                @Override
                public final void onComplete() {
                    // Signals that the platform is ready and starts the first step, unless the
                    // init timeout already has.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Logger.d(TAG, "onInitializationCompleted");
                        if (!initNotified) {
                            initNotified = true;
                            sendActionMessage(actionType);
                        }
                    });
                }
            };
        }
    }

    // True when bit 2 of the stored feature state is set and the feature is not locked.
    final boolean isFeatureEnabled() {
        long state = mDbManager.getFeatureState(mSerialNumber);
        return BitFlags.hasAnyBits(state, 2L) && !featureLocked;
    }

    // Only when the serial number is set and the feature is enabled is the content reloaded and
    // the lockscreen restarted.
    final void refreshLockscreen() {
        Logger.d(TAG, "refreshLockscreen");
        if (Strings.isNullOrEmpty(mSerialNumber)) {
            Logger.d(TAG, "SerialNumber is empty");
            return;
        }

        // refresh lockscreen
        if (isFeatureEnabled()) {
            ContentApplier.reload();
            LockScreenStarter.startLockScreenForce2();
        }
    }

    // A failed apply is counted as a finished item: the head is dropped, progress rises by 100 and
    // the next step is posted, so one failure does not stop the queue. Callers must make sure the
    // queue is not empty.
    private void handleApplyFailed() {
        Logger.d(TAG, "apply theme failed");

        LockScreenStarter.startLockScreenForce2();

        progress += 100;
        themeQueue.remove(0);

        if (listener != null) {
            listener.onProgress(actionType, progress);
        }

        sendActionMessage(this.actionType);
    }

    private void refreshWallpaper() {
        // Scheduled after a restore that includes the wallpaper, and delegates the follow-up
        // wallpaper check to RestoreHelper.
        RestoreHelper.clearWallpaperIfRestoreFailed(mContext);
    }

    // True when every queued theme is applied, and also for an empty queue. The uninstall step
    // uses it to end the rotation of applied items.
    private boolean allQueuedApplied() {
        for (UiDataTheme item : themeQueue) {
            if (!themeProxy.isApplied(item.themeType, item.packageName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return "LoadingThemeAction(" + mType + ")";
    }
}
