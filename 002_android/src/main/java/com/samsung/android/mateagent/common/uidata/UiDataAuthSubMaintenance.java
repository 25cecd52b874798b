/*
 * Wraps a parsed AuthBean response and turns its sections into UI objects: theme groups,
 * installed-app lists, launch info, cached background image paths and wearable app entries. Most
 * accessors first read the completed flag of the AuthContentLoader passed in and throw
 * IllegalStateException until it is set, so callers must wait for loading to finish. Theme data
 * comes from three places: a single primary theme, a counted oldTheme list, and a themeList of
 * groups keyed by an os string. Each method picks and orders these sources differently. Lookups by
 * theme id normalize the id through toThemeId and match it to a group's os by Version equality.
 * Most failures inside an accessor are logged and turned into null, -1, false or a partly filled
 * result rather than thrown.
 */
package com.samsung.android.mateagent.common.uidata;

import android.os.Build;

import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.model.beans.AuthBean;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Version;

import java.util.ArrayList;
import java.util.List;

public final class UiDataAuthSubMaintenance {

    private static final String TAG = "UiDataAuthSubMaintenance";
    /**
     * Must be non-null, because the constructor dereferences it at once and a null bean throws
     * NullPointerException there.
     */
    AuthBean authBean;
    /**
     * Supplies the completed flag checked by the guarded accessors and the cachedPaths lookup used
     * for screen background images.
     */
    private AuthContentLoader uiState;
    private Logger mLogUtil;
    /**
     * The theme id that getFallbackThemes looks up.
     */
    private String defaultId;

    public UiDataAuthSubMaintenance(AuthContentLoader taskInfo, AuthBean authBean, String defaultThemeId, Logger logUtil) {
        uiState = taskInfo;
        this.authBean = authBean;
        mLogUtil = logUtil;
        defaultId = defaultThemeId;

        // Each level is null-checked so that a response without buds data skips logging instead of
        // failing construction.
        if (this.authBean.wearable != null && this.authBean.wearable.buds != null && this.authBean.wearable.buds.items != null) {
            AuthBean.WearableInfoBean.BudsSectionBean.BudsItemBean[] items = this.authBean.wearable.buds.items;
            // Only the first bud entry is logged
            if (items.length > 0) {
                Logger.info("UiDataAuthSubMaintenance", "wearable.buds.items.devicename : " + items[0].deviceName);
                Logger.info("UiDataAuthSubMaintenance", "wearable.buds.items.resourcecode : " + items[0].resourceCode);
                Logger.info("UiDataAuthSubMaintenance", "wearable.buds.items.url : " + items[0].url);
            }
        }
    }


    /**
     * The flag is read on every call rather than cached, so a loader that completes later unlocks
     * the accessors without a new instance.
     */
    private boolean isCompleted() {
        return this.uiState.completed;
    }

    // Theme ids older than "8" are mapped to "8"
    private static String toThemeId(String themeId) {
        // Every id lookup (getContentsFor, findThemeGroupChecked, containsTheme) goes through
        // this, so all ids ranked below "8" resolve to the group whose os equals "8".
        return new Version(themeId).isOlderThan(new Version("8")) ? "8" : themeId;
    }

    /**
     * Unlike most accessors this one does not check isCompleted. It returns null only when
     * themeList is missing. If no group's os matches, the result is an empty group with a null
     * themeGroupId, so null cannot signal a miss. Because of the break, only the first matching
     * group is used. A failure partway through returns the themes added so far.
     */
    public final UiDataThemeGroup getContentsFor(String themeId) {
        UiDataThemeGroup themeGroup = new UiDataThemeGroup();
        try {
            if (!hasThemeList()) {
                return null;
            }

            for (AuthBean.ThemeGroupBean themeGroupBean : this.authBean.themeList) {

                if (new Version(themeGroupBean.os).equals(new Version(toThemeId(themeId)))) {
                    // Set before any theme is added, because addTheme passes the current
                    // themeGroupId into each new theme.
                    themeGroup.themeGroupId = themeGroupBean.os;

                    for (AuthBean.ThemeGroupBean.ThemeItemBean themeItemBean : themeGroupBean.themes) {
                        themeGroup.addTheme(themeItemBean.themeName, themeItemBean.packageUrl, themeItemBean.packageName, themeItemBean.revision, themeItemBean.packageSize, themeItemBean.defaultValue);
                    }

                    break;
                }
            }

            return themeGroup;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubMaintenance", e.toString());
            return themeGroup;
        }
    }

    /**
     * Same lookup as getContentsFor, but it requires completion and leaves out themes whose
     * defaultValue is "yes" in any letter case. A null defaultValue counts as not default and is
     * kept, so themes marked "YES", "no" and null give a group holding the last two.
     */
    private UiDataThemeGroup findThemeGroupChecked(String themeId) {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            UiDataThemeGroup themeGroup = new UiDataThemeGroup();
            try {
                if (!hasThemeList()) {
                    return null;
                }
                for (AuthBean.ThemeGroupBean themeGroupBean : this.authBean.themeList) {

                    if (new Version(themeGroupBean.os).equals(new Version(toThemeId(themeId)))) {
                        themeGroup.themeGroupId = themeGroupBean.os;

                        for (AuthBean.ThemeGroupBean.ThemeItemBean themeItemBean : themeGroupBean.themes) {
                            if (themeItemBean.defaultValue == null || !themeItemBean.defaultValue.equalsIgnoreCase("yes")) {
                                themeGroup.addTheme(themeItemBean.themeName, themeItemBean.packageUrl, themeItemBean.packageName, themeItemBean.revision, themeItemBean.packageSize, themeItemBean.defaultValue);
                            }
                        }

                        break;
                    }
                }

                return themeGroup;
            } catch (Exception e) {
                Logger.error("UiDataAuthSubMaintenance", e.toString());
                return themeGroup;
            }
        }
    }

    /**
     * Builds one group per themeList entry, in list order, with no id matching. A missing
     * themeList gives an empty list. Any failure, such as a group whose themes array is null,
     * discards everything and returns null.
     */
    public final List<UiDataThemeGroup> getAllThemeGroups() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                List<UiDataThemeGroup> arrayList = new ArrayList<>();
                if (hasThemeList()) {
                    for (AuthBean.ThemeGroupBean themeGroupBean : this.authBean.themeList) {
                        UiDataThemeGroup themeGroup = new UiDataThemeGroup();
                        themeGroup.themeGroupId = themeGroupBean.os;
                        for (AuthBean.ThemeGroupBean.ThemeItemBean themeItemBean : themeGroupBean.themes) {
                            themeGroup.addTheme(themeItemBean.themeName, themeItemBean.packageUrl, themeItemBean.packageName, themeItemBean.revision, themeItemBean.packageSize, themeItemBean.defaultValue);
                        }
                        arrayList.add(themeGroup);
                    }
                }
                return arrayList;
            } catch (Exception e) {
                Logger.error("UiDataAuthSubMaintenance", e.toString());
                return null;
            }
        }
    }

    /**
     * Merges the primary theme, marked "yes", with each oldTheme item, marked "no", into a group
     * whose id is fixed at "8" before adding. Revision "1" and size "0" are filled in because
     * these sources carry neither. Any failure returns null rather than a partial group.
     */
    public final UiDataThemeGroup buildCombinedThemes() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            UiDataThemeGroup themeGroup = new UiDataThemeGroup();
            themeGroup.themeGroupId = "8";
            try {
                if (hasPrimaryEntry()) {
                    themeGroup.addTheme(this.authBean.theme.themeName, this.authBean.theme.packageUrl, this.authBean.theme.packageName, "1", "0", "yes");
                }
                if (hasItemList()) {
                    // The loop is bounded by cnt, not items.length. A cnt above the array length
                    // makes the index throw, which lands in the catch below.
                    for (int i = 0; i < this.authBean.oldTheme.cnt; i++) {
                        themeGroup.addTheme(this.authBean.oldTheme.items[i].themeName, this.authBean.oldTheme.items[i].packageUrl, this.authBean.oldTheme.items[i].packageName, "1", "0", "no");
                    }
                }
                return themeGroup;
            } catch (Exception e) {
                Logger.error("UiDataAuthSubMaintenance", e.toString());
                return null;
            }
        }
    }

    /**
     * Does not check isCompleted, so it can be called before loading ends.
     */
    public final boolean hasPrimaryEntry() {
        boolean result = false;
        try {
            if (this.authBean.theme != null) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubMaintenance", e.toString());
            return false;
        }
    }

    private boolean hasItemList() {
        boolean result = false;
        try {
            // All three must hold: oldTheme is non-null, cnt is nonzero and items is non-null. A
            // cnt of 0 with items present still counts as no list.
            if (!(this.authBean.oldTheme == null || this.authBean.oldTheme.cnt == 0 || this.authBean.oldTheme.items == null)) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    public final boolean hasThemeList() {
        boolean result = false;
        try {
            if (this.authBean.themeList != null) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Uses the same normalization and Version match as getContentsFor, so true here means
     * getContentsFor returns a group whose themeGroupId is set.
     */
    public final boolean containsTheme(String themeId) {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                if (this.authBean.themeList != null) {
                    for (AuthBean.ThemeGroupBean themeGroupBean : this.authBean.themeList) {
                        if (new Version(themeGroupBean.os).equals(new Version(toThemeId(themeId)))) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return false;
            }
        }
    }

    /**
     * findThemeGroupChecked returns null only when themeList is missing, so the oldTheme items are
     * tried only in that case and only below Android P (API 28). Otherwise its group comes back as
     * is, even if empty. With no themeList and either P or later or no oldTheme list, the result
     * is null. This method has no catch, so a failure in the oldTheme loop reaches the caller.
     */
    public final UiDataThemeGroup getFallbackThemes() {
        UiDataThemeGroup themeGroup = findThemeGroupChecked(this.defaultId);
        if (themeGroup != null) {
            return themeGroup;
        }
        if (hasItemList() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            themeGroup = new UiDataThemeGroup();
            for (int i = 0; i < this.authBean.oldTheme.cnt; i++) {
                themeGroup.addTheme(this.authBean.oldTheme.items[i].themeName, this.authBean.oldTheme.items[i].packageUrl, this.authBean.oldTheme.items[i].packageName, "1", "0", "no");
            }
        }
        return themeGroup;
    }

    /**
     * Flattens every source into one group in a fixed order. The primary theme comes first (marked
     * "yes"), then the oldTheme items (marked "no"), then each theme of each themeList group with
     * its own fields. themeGroupId is never set here, so every added theme gets a null group id.
     */
    public final UiDataThemeGroup getAllThemes() {
        UiDataThemeGroup themeGroup = new UiDataThemeGroup();
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                if (hasPrimaryEntry()) {
                    themeGroup.addTheme(this.authBean.theme.themeName, this.authBean.theme.packageUrl, this.authBean.theme.packageName, "1", "0", "yes");
                }

                if (hasItemList()) {
                    for (int i = 0; i < this.authBean.oldTheme.cnt; i++) {
                        themeGroup.addTheme(this.authBean.oldTheme.items[i].themeName, this.authBean.oldTheme.items[i].packageUrl, this.authBean.oldTheme.items[i].packageName, "1", "0", "no");
                    }
                }

                if (hasThemeList()) {
                    for (AuthBean.ThemeGroupBean themeGroupBean : this.authBean.themeList) {
                        // Null groups and empty theme arrays are skipped. A group whose themes
                        // array is null throws here, and the whole call returns null.
                        if (themeGroupBean!=null && themeGroupBean.themes.length > 0) {
                            for (AuthBean.ThemeGroupBean.ThemeItemBean themeItemBean : themeGroupBean.themes) {
                                themeGroup.addTheme(themeItemBean.themeName, themeItemBean.packageUrl, themeItemBean.packageName, themeItemBean.revision, themeItemBean.packageSize, themeItemBean.defaultValue);
                            }
                        }
                    }
                }

                return themeGroup;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * The four installApp accessors (this one, getItemDescriptions, getPackageNames and
     * getItemCodes) walk the same applications array in order, so index i in each list refers to
     * the same application. A missing installApp or applications array returns null.
     */
    public final List<String> getItemNames() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                List<String> arrayList = new ArrayList<>();
                for (AuthBean.NameSectionBean.NameEntryBean nameEntryBean : this.authBean.installApp.applications) {
                    arrayList.add(nameEntryBean.launchActivity);
                }
                return arrayList;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    public final List<String> getItemDescriptions() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                List<String> arrayList = new ArrayList<>();
                for (AuthBean.NameSectionBean.NameEntryBean nameEntryBean : this.authBean.installApp.applications) {
                    arrayList.add(nameEntryBean.folderName);
                }
                return arrayList;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * Alias of getAppLaunchInfo.
     */
    public final AppLinkInfo getTargetApp() { return getAppLaunchInfo(); }

    public final AppLinkInfo getAppLaunchInfo() {

        // Unlike the guarded accessors, an incomplete load returns null here instead of throwing,
        // and so does a response with no autoLaunch section.
        if (!isCompleted() || this.authBean.autoLaunch == null) {
            return null;
        } else {
            try {
                AppLinkInfo appLinkInfo = new AppLinkInfo();
                appLinkInfo.mAppPkg = this.authBean.autoLaunch.appPackage;
                appLinkInfo.name = this.authBean.autoLaunch.appName;
                appLinkInfo.target = this.authBean.autoLaunch.appClass;
                appLinkInfo.mDeepLink = this.authBean.autoLaunch.deepLink;
                return appLinkInfo;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * Each package name is trimmed. A single null appPackage throws and turns the whole result
     * into null rather than skipping that entry.
     */
    public final List<String> getPackageNames() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                List<String> arrayList = new ArrayList<>();
                for (AuthBean.NameSectionBean.NameEntryBean nameEntryBean : this.authBean.installApp.applications) {
                    arrayList.add(nameEntryBean.appPackage.trim());
                }
                return arrayList;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    public final List<String> getItemCodes() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                List<String> arrayList = new ArrayList<>();
                for (AuthBean.NameSectionBean.NameEntryBean nameEntryBean : this.authBean.installApp.applications) {
                    arrayList.add(nameEntryBean.fingerprint);
                }
                return arrayList;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * The argument is ignored; the cached path of the start screen background is returned.
     */
    public final String getSettingValueA(int i) {
        // The lookup key is the start screen's background image URL. A missing startScreen or
        // background section throws and yields null.
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                return this.uiState.cachedPaths.get(this.authBean.startScreen.background.imageUrl);
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * The argument is ignored; the cached path of the goodbye screen background is returned.
     */
    public final String getSettingValueB(int i) {
        // Same as getSettingValueA, but keyed on the goodbye screen's background URL.
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                return this.uiState.cachedPaths.get(this.authBean.goodbyeScreen.background.imageUrl);
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * -1 marks a failure, such as a missing wearable or watch section, so it stays distinct from a
     * real count of 0. The count is taken from the response as is and is not checked against
     * watch.items.
     */
    public final int getDeviceEntryCount() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                return this.authBean.wearable.watch.count;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return -1;
            }
        }
    }

    /**
     * Same -1 convention as getDeviceEntryCount, read from the buds section.
     */
    public final int getItemCount() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                return this.authBean.wearable.buds.count;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return -1;
            }
        }
    }

    /**
     * Alias of getAppItems.
     */
    public final List<AppInfo> getAppInfoList() { return getAppItems(); }

    /**
     * Converts each watch item into an AppInfo. packageUrl, appPackage and packageSize are trimmed
     * without null checks, and packageSize must parse as a double: " 12.5 " gives 12.5, while
     * "12MB" throws NumberFormatException and the whole list becomes null.
     */
    public final List<AppInfo> getAppItems() {
        if (!isCompleted()) {
            throw new IllegalStateException();
        } else {
            try {
                List<AppInfo> arrayList = new ArrayList<>();
                for (AuthBean.WearableInfoBean.DeviceSectionBean.DeviceItemBean deviceItemBean : this.authBean.wearable.watch.items) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.installPath = deviceItemBean.packageUrl.trim();
                    appInfo.mPackageName = deviceItemBean.appPackage.trim();
                    appInfo.type = deviceItemBean.appType;
                    appInfo.ratio = Double.parseDouble(deviceItemBean.packageSize.trim());
                    // mIsDefault is assigned only when defaultValue is present. "Yes " trims to
                    // "Yes" and counts as default; any other text counts as not default.
                    if (deviceItemBean.defaultValue != null) {
                        String trim = deviceItemBean.defaultValue.trim();
                        if (trim == null) {
                            trim = "";
                        }
                        if ("yes".equalsIgnoreCase(trim)) {
                            appInfo.mIsDefault = true;
                        } else {
                            appInfo.mIsDefault = false;
                        }
                    }
                    // componentId and appName are optional and fill url and description only when
                    // present.
                    if (deviceItemBean.componentId != null) {
                        appInfo.url = deviceItemBean.componentId.trim();
                    }
                    if (deviceItemBean.appName != null) {
                        appInfo.description = deviceItemBean.appName.trim();
                    }
                    arrayList.add(appInfo);
                }
                return arrayList;
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
                return null;
            }
        }
    }
}
