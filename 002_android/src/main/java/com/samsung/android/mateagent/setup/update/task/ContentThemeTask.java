/*
 * Applies lock-screen themes and the device theme from UiDataAuthContents through a
 * LoadingInvoker, and reports progress and the result to an UpdateCallback. execute builds the
 * loader with its ContentLoadingCallback, then applies themes at once with an existing proxy, or
 * binds the theme service and applies once it connects. applyThemes queues a code-7 load for lock
 * themes and, for type 1000, a download and a code-9 load for the current theme, then runs the
 * queued actions. Each success code adds to progressOffset for progress scaling. Code 0 records
 * the OS version as the theme update and ends in success, and any error ends in failure; both
 * first destroy the loader.
 */
package com.samsung.android.mateagent.setup.update.task;

import android.content.Context;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.contentLoading.RestoreHelper;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ThemeUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ContentThemeTask {
    private final Context mContext;
    private final Logger mLogUtil;
    DatabaseManager mDbManager;
    private UiDataAuthContents authContents;
    private int mType;
    final String mSerialNumber;
    final UpdateCallback callback;
    private ThemePlatformProxy service = null;
    LoadingInvoker loader;
    /**
     * Running total of 100 points per finished step, added to each progress value before scaling.
     */
    int progressOffset;

    public ContentThemeTask(Context context, Logger logUtil, DatabaseManager dbManager, UiDataAuthContents uiDataAuthContents, int type, String serialNumber, UpdateCallback updateCallback) {
        this.mContext = context;
        this.mLogUtil = logUtil;
        this.mDbManager = dbManager;
        this.authContents = uiDataAuthContents;
        this.mType = type;
        this.mSerialNumber = serialNumber;
        this.callback = updateCallback;
    }

    public final void execute() {
        Logger.debug("fupdate_ContentTheme", "execute");
        prepareLoader();
        ThemePlatformProxy forttService = this.service;
        if (forttService != null) {
            loader.themeProxy = forttService;
            applyThemes();
        } else {
            // Without a proxy, applyThemes runs only from onServiceConnected. A disconnect does
            // nothing, and a timeout reports failure with code 0.
            loader.bindThemeService(new ServiceConnectionListener() {
                        @Override
                        public final void onServiceConnected() {
                            ContentThemeTask.this.applyThemes();
                        }

                        @Override
                        public final void onServiceDisconnected() {
                        }

                        // A failed bind reports a failure to the callback.
                        @Override
                        public final void onTimeout() {
                            ContentThemeTask.this.sendFailedCallback(0);
                        }
                    }
            );
        }
    }

    private void prepareLoader() {
        ContentLoadingCallback loadingCallback = new ContentLoadingCallback() {
            @Override
            public final void onCancelled(int i) {
            }

            @Override
            public final void onSuccess(int i) {
                Logger.debug("fupdate_ContentTheme", "onSuccess : " + i);
                switch (i) {
                    case 0:
                        // The serial number is mapped to its service id, and the current OS
                        // version is stored as the version the theme was updated for. Only then is
                        // success reported.
                        int serviceId = mDbManager.getServiceIdBySerial(mSerialNumber);
                        mDbManager.setThemeUpdatedVersion(serviceId, DeviceInfo2.getOsVersion());
                        ContentThemeTask.this.sendSuccessCallback();
                        return;
                    case 7:
                        // Code 7 counts as getLimit(7) steps, with a minimum of 1. Example: a
                        // limit of 3 adds 300, while a limit of 0 or less adds 100.
                        int step = 1;
                        if (loader != null) {
                            step = loader.getLimit(i);
                            if (step <= 0) {
                                step = 1;
                            }
                        }
                        progressOffset += step * 100;
                        return;
                    default:
                        // Every other success code counts as one step of 100.
                        progressOffset += 100;
                        return;
                }
            }

            @Override
            public final void onStart(int i, String str) {
            }

            @Override
            public final void onError(int i, int i2) {
                Logger.debug("fupdate_ContentTheme", "onError :: %d, %d", i, i2);
                // The second argument is forwarded as the error code of the failed result.
                ContentThemeTask.this.sendFailedCallback(i2);
            }

            @Override
            public final void onProgress(int i, int i2) {
                // The divisor is actionCount (at least 1), plus limit − 1 extra steps when the
                // code-7 limit exceeds 1, matching how onSuccess counted those steps.
                int i3 = 1;
                // Only every tenth progress value is logged, to keep the log short.
                if (i2 % 10 == 0) {
                    Logger.debug("fupdate_ContentTheme", "onProgress : " + i + " : " + i2);
                }
                if (loader != null) {
                    i3 = loader.actionCount;
                    if (i3 <= 0) {
                        i3 = 1;
                    }
                    int step = loader.getLimit(7);
                    if (step > 1) {
                        i3 += step - 1;
                    }
                }
                // Integer division. Example: actionCount 2 and limit 3 give a divisor of 4; with
                // progressOffset 300 and i2 50, (300 + 50) / 4 = 87.
                int i4 = (progressOffset + i2) / i3;
                if (i2 % 10 == 0) {
                    Logger.debug("fupdate_ContentTheme", "%d = (%d + %d) / %d", i4, i2, progressOffset, i3);
                }
                if (callback != null) {
                    callback.onProgress(i4);
                }
            }
        };
        // A new loader is made on every prepareLoader call; the callback reads the loader field
        // when it fires, not the instance it was created with.
        loader = new LoadingInvoker(mContext, mSerialNumber);
        loader.mLogUtil = mLogUtil;
        loader.mDbManager = mDbManager;
        loader.listener = loadingCallback;
    }

    void applyThemes() {
        boolean isLockSupported = LockScreenSupport.isPluginLockSupported();
        // The lock screen may be applied only when plugin lock is supported and dynamic lock is
        // off. The flag is passed to both loads.
        boolean canApplyLockScreen = false;
        if (isLockSupported) {
            if (!new DynamicLockStatusChecker().isDynamicLockOn()) {
                canApplyLockScreen = true;
            }
        }
        // The restore entries are updated before any action is queued.
        RestoreHelper.saveThemeRestorePackage("themes", "FriendsBackupDataNotFound");
        RestoreHelper.clearWallpaperRestore(mContext);

        // Apply Lock Screen of Themes
        List<UiDataThemeGroup> lockThemes = authContents.lockData.getAllThemeGroups();
        if (lockThemes != null && lockThemes.size() > 0) {
            ArrayList<UiDataTheme> lockListToApply = new ArrayList<>();
            for (UiDataThemeGroup themeGroup : lockThemes) {
                // Lock groups whose id equals the current OS version are left out; the themes of
                // every other group are collected.
                if (!themeGroup.themeGroupId.equals(DeviceInfo2.getOsVersion())) {
                    lockListToApply.addAll(themeGroup.themes);
                }
            }

            if (lockListToApply.size() > 0) {
                // Code 7 is the same code that onSuccess and onProgress scale by getLimit.
                this.loader.loadThemeForCurrentDevice(7, lockListToApply, canApplyLockScreen);
            }
        }

        // Only type 1000 downloads and applies a device theme; other types queue lock themes
        // alone.
        if (this.mType == 1000) {
            if (this.authContents.hasContents()) {
                UiDataThemeGroup uiDataThemeGroup = this.authContents.getContentsFor(DeviceInfo2.getOsVersion());
                if (uiDataThemeGroup != null && uiDataThemeGroup.themes.size() > 0) {
                    this.loader.downloadThemes(uiDataThemeGroup.themes, this.mSerialNumber);
                }
            } else {
                Logger.debug("fupdate_ContentTheme", "update Theme : not supported ");
            }

            ArrayList<UiDataTheme> themesToApply = new ArrayList<>();
            // The current theme is kept when the database knows its package and the contents for
            // this OS list it (case-insensitive). Otherwise authContents.getTheme() is used.
            // Without contents, the list stays empty.
            if (this.authContents.hasContents()) {
                String currentTheme = ThemeUtil.getCurrentThemePackage(this.mContext);
                if (this.mDbManager.containsThemePackage(currentTheme)) {
                    UiDataThemeGroup currentContents = this.authContents.getContentsFor(DeviceInfo2.getOsVersion());
                    if (currentContents != null && currentContents.themes.size() > 0) {
                        for (UiDataTheme px : currentContents.themes) {
                            if (currentTheme.equalsIgnoreCase(px.packageName)) {
                                themesToApply.add(px);
                            }
                        }
                    }
                }
                if (themesToApply.isEmpty()) {
                    themesToApply.add(this.authContents.getTheme());
                }
            }

            if (themesToApply.size() > 0) {
                // Only the first theme gets an apkPath, built as the app files directory, a
                // separator and its package name.
                themesToApply.get(0).apkPath = this.mContext.getFilesDir().getAbsolutePath() + File.separator + themesToApply.get(0).packageName;
                this.loader.loadThemeForCurrentDevice(9, themesToApply, canApplyLockScreen);
            } else {
                Logger.debug("fupdate_ContentTheme", "no apply theme");
            }
        }
        // The queued actions run even when nothing was queued.
        this.loader.executeAction();
    }

    private void sendFailedCallback(int errorCode) {
        Logger.debug("fupdate_ContentTheme", "sendFailedCallback()");
        // The loader is destroyed before the result is reported, so no further loader callbacks
        // are expected to matter.
        if (loader != null) {
            loader.destroy();
        }
        if (callback != null) {
            this.callback.onThemeResult(false, errorCode);
        }
    }

    private void sendSuccessCallback() {
        Logger.debug("fupdate_ContentTheme", "sendSuccessCallback()");
        if (loader != null) {
            loader.destroy();
        }
        if (callback != null) {
            callback.onThemeResult(true, 0);
        }
    }
}
