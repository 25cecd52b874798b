/*
 * Supplies lock-screen shortcut settings by wrapping a UiDataAuthContents that is built for one id
 * and synced once, in the constructor. Every getter except isChargingAccessoryRestricted reads the
 * matching value from that object's wallpaperData with no guard, so results reflect whatever the
 * sync left there. isChargingAccessoryRestricted instead returns the wrapper's own
 * isStartEnabled(). The constructor decides whether a failed sync is fatal, and no later call
 * syncs again.
 */
package com.samsung.android.mateagent.lockscreen.data;

import android.content.Context;

import com.samsung.android.appinstall.BuildTypeHelper;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.util.preference.PreferenceStore;

import java.util.ArrayList;

public final class AuthContentsShortcutData implements ShortcutDataSource {

    /**
     * Created once in the constructor and never replaced, so every getter sees the data from that
     * single requestLocalSync call.
     */
    private UiDataAuthContents mUiData;

    /**
     * A sync result of 700 skips both checks. Any other result is tolerated only on a build that
     * is not product-dev and where isCompleted() is true; in that case the error is logged and the
     * instance keeps the partial data. On a product-dev build, or when isCompleted() is false, the
     * constructor throws IllegalStateException, so callers must be ready for construction to fail.
     */
    public AuthContentsShortcutData(Context context, int id, Logger logger, PreferenceStore pref) {
        this.mUiData = new UiDataAuthContents(context, id, null, logger, pref);
        if (this.mUiData.requestLocalSync() != 700) {
            if (!BuildTypeHelper.isProductDev() && this.mUiData.isCompleted()) {
                Logger2.error("LockJsonData", "Fail to get UiDataAuthContents");
                return;
            }
            throw new IllegalStateException();
        }
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getDateTimeType() {
        return this.mUiData.wallpaperData.getDateTimeType();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getShortcutType() {
        return this.mUiData.wallpaperData.getShortcutType();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getShortcutCount() {
        return this.mUiData.wallpaperData.getShortcutCount();
    }

    /**
     * The per-button lists are passed through as wallpaperData returns them; this class checks
     * their sizes neither against getShortcutCount() nor against each other.
     */
    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonIndexes() {
        return this.mUiData.wallpaperData.getShortcutButtonIndexes();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonIcons() {
        return this.mUiData.wallpaperData.getShortcutButtonIcons();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonLabels() {
        return this.mUiData.wallpaperData.getShortcutButtonLabels();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<Integer> getShortcutButtonExecTypes() {
        return this.mUiData.wallpaperData.getShortcutButtonExecTypes();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonWebLinkUrls() {
        return this.mUiData.wallpaperData.getShortcutButtonWebLinkUrls();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonPackages() {
        return this.mUiData.wallpaperData.getShortcutButtonPackages();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonClasses() {
        return this.mUiData.wallpaperData.getShortcutButtonClasses();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonDeepLinks() {
        return this.mUiData.wallpaperData.getShortcutButtonDeepLinks();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonInstallUrls() {
        return this.mUiData.wallpaperData.getShortcutButtonInstallUrls();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isSupportUserCustom() {
        return this.mUiData.wallpaperData.isSupportUserCustom();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isUseUploadedIcon() {
        return this.mUiData.wallpaperData.isUseUploadedIcon();
    }

    /**
     * Unlike the other getters, this one bypasses wallpaperData and reports
     * UiDataAuthContents.isStartEnabled(), so the value follows the start setting rather than any
     * shortcut field.
     */
    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isChargingAccessoryRestricted() {
        return this.mUiData.isStartEnabled();
    }
}
