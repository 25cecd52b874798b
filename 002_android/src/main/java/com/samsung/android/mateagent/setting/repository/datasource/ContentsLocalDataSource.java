/*
 * Serves locally stored accessory contents (themes and their lock data) to the settings layer by
 * wrapping one UiDataAuthContents object. requestLocalContents builds that object and runs its
 * synchronous local load, and every other method reads from it, so requestLocalContents must run
 * first. Only isContentValid, getAppPackage, getContentId and getContentVersion check the object
 * for null; the rest use it directly.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.setting.repository.GetUiDataCallback;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.List;

public class ContentsLocalDataSource implements SettingDataSource.AccessoryLocalContentsDataSource {

    private int mServiceId;
    private Logger mLogUtil;
    private PreferenceStoreImpl contentsHelper;
    /**
     * Null until requestLocalContents runs; each later call to it replaces the object and drops
     * the previous contents.
     */
    private UiDataAuthContents authContents;

    public ContentsLocalDataSource(int serviceId, Logger logUtil, PreferenceStoreImpl contentsHelper) {
        mServiceId = serviceId;
        mLogUtil = logUtil;
        this.contentsHelper = contentsHelper;
    }

    @Override
    public final boolean isContentValid() {
        // False before the first request, and also when the loaded object reports no contents.
        return authContents != null && authContents.hasContents();
    }

    @Override
    public final boolean hasLocalContents() {
        return authContents.lockData.hasThemeList();
    }

    @Override
    public final String getAppPackage() {
        // Null when nothing is loaded or the lock data has no target app; getTargetApp is called
        // twice, once for the check and once for the package.
        return authContents == null || authContents.lockData.getTargetApp() == null ? null : authContents.lockData.getTargetApp().mAppPkg;
    }

    @Override
    public final String getContentId() {
        return authContents != null ? authContents.getThemeName() : null;
    }

    @Override
    public final String getContentKey() {
        // The key is the package name of the theme from getTheme, while getContentId returns
        // getThemeName instead.
        return authContents.getTheme().getPkgName();
    }

    @Override
    public final List<String> getContentList() {
        return authContents.getThemeNames();
    }

    @Override
    public final long getLastUpdateTime() {
        // The time is taken from the contents' flags value; no separate timestamp is kept here.
        return authContents.getFlags();
    }

    @Override
    public final boolean isUpdateRequired() {
        return authContents.hasWallpaper();
    }

    @Override
    public final boolean isDownloading() {
        return authContents.hasSelectedApp();
    }

    @Override
    public final boolean hasPendingUpdate() {
        return authContents.isAppInstalled();
    }

    @Override
    public final int requestLocalContents(GetUiDataCallback callback) {
        // A fresh object is built on each call from the application context, the service id and
        // the preference store given at construction.
        authContents = new UiDataAuthContents(AppContextHolder.getContext(),
                mServiceId, null, mLogUtil, contentsHelper);
        return authContents.requestLocalSync();
    }
    @Override
    public final boolean hasActiveContent() {
        // With no lock items the app list is not examined at all.
        if (!authContents.hasLockItems()) {
            return false;
        }
        List<AppInfo> itemList = authContents.lockData.getAppInfoList();
        if (itemList == null) {
            return false;
        }

        // Items of type 0 or 3 count as active content.
        for (AppInfo item : itemList) {
            if (item.type == 0 || item.type == 3) {
                return true;
            }
        }
        // Reached when the list is empty or holds no item of type 0 or 3, e.g. types {1, 2}; with
        // {1, 3} the loop would have returned true at the second item.
        return false;
    }

    @Override
    public final UiDataThemeGroup getThemeData() {
        return authContents.lockData.buildCombinedThemes();
    }

    @Override
    public final UiDataThemeGroup getSecondaryData() {
        return authContents.lockData.getFallbackThemes();
    }

    @Override
    public final UiDataThemeGroup getUiDataByKey(String key) {
        return authContents.getContentsFor(key);
    }

    @Override
    public final String getContentVersion() {
        return authContents != null ? authContents.getContentVersion() : null;
    }
}
