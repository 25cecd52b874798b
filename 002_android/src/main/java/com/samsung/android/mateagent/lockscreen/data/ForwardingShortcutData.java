/*
 * Relays every ShortcutDataSource call to one delegate and returns its result untouched, so the
 * fallback rules are the delegate's own. With BundleShortcutData, a missing Bundle gives -1, null
 * or false, while AuthContentsShortcutData reads its synced data directly. The class keeps no
 * state of its own besides the delegate.
 */
package com.samsung.android.mateagent.lockscreen.data;

import java.util.ArrayList;

public final class ForwardingShortcutData implements ShortcutDataSource {

    /**
     * Set only in the constructor and replaced by no shown code, so one instance always speaks for
     * the same source.
     */
    private ShortcutDataSource mDelegate;

    /**
     * The argument is not null-checked, so a null source fails on the first getter call rather
     * than here.
     */
    public ForwardingShortcutData(ShortcutDataSource hub) {
        this.mDelegate = hub;
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getDateTimeType() {
        return this.mDelegate.getDateTimeType();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getShortcutType() {
        return this.mDelegate.getShortcutType();
    }

    /**
     * The count is whatever the delegate reports, and it is not compared with the sizes of the
     * button lists.
     */
    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getShortcutCount() {
        return this.mDelegate.getShortcutCount();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonIndexes() {
        return this.mDelegate.getShortcutButtonIndexes();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonIcons() {
        return this.mDelegate.getShortcutButtonIcons();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonLabels() {
        return this.mDelegate.getShortcutButtonLabels();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<Integer> getShortcutButtonExecTypes() {
        return this.mDelegate.getShortcutButtonExecTypes();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonWebLinkUrls() {
        return this.mDelegate.getShortcutButtonWebLinkUrls();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonPackages() {
        return this.mDelegate.getShortcutButtonPackages();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonClasses() {
        return this.mDelegate.getShortcutButtonClasses();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonDeepLinks() {
        return this.mDelegate.getShortcutButtonDeepLinks();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonInstallUrls() {
        return this.mDelegate.getShortcutButtonInstallUrls();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isSupportUserCustom() {
        return this.mDelegate.isSupportUserCustom();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isUseUploadedIcon() {
        return this.mDelegate.isUseUploadedIcon();
    }

    /**
     * Keeps the delegate's meaning: with AuthContentsShortcutData the value comes from
     * isStartEnabled(), and with BundleShortcutData it comes from a Bundle flag.
     */
    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isChargingAccessoryRestricted() {
        return this.mDelegate.isChargingAccessoryRestricted();
    }
}
