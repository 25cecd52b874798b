/*
 * Supplies the same shortcut settings as AuthContentsShortcutData, but from a Bundle that is read
 * once from the preference store under key_get_lock_ui_data instead of from a live sync. Every
 * getter first calls isCompleted(), which only checks that the Bundle was found. When it was not
 * found, numbers come back as -1, lists as null and flags as false, and an error is logged on each
 * such call. Values that are present come straight from the Bundle under fixed get_* keys, so
 * those keys must match whatever wrote the Bundle.
 */
package com.samsung.android.mateagent.lockscreen.data;

import android.os.Bundle;

import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.util.preference.PreferenceStore;

import java.util.ArrayList;

public final class BundleShortcutData implements ShortcutDataSource {

    /**
     * Null when the preference store had no Bundle, and it stays null for the object's whole life
     * because nothing reloads it.
     */
    private Bundle mBundle;

    private PreferenceStore mMatePreference;

    private Logger mLogUtil;

    /**
     * Reads the Bundle eagerly, so a Bundle written after construction is not seen. A missing
     * Bundle is logged here but does not stop construction, unlike the constructors that throw.
     */
    public BundleShortcutData(Logger logUtil, PreferenceStore matePreference) {
        this.mMatePreference = matePreference;
        this.mLogUtil = logUtil;
        this.mBundle = matePreference.getBundle("key_get_lock_ui_data", "");
        if (this.mBundle == null) {
            Logger2.error("LockJsonDataPlugin", "Fail to get UiDataAuthContents ");
        }
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getDateTimeType() {
        if (!isCompleted()) {
            return -1;
        }
        // Bundle.getInt yields 0 for an absent key, so a Bundle that lacks this entry gives 0, not
        // the -1 used for a missing Bundle.
        return this.mBundle.getInt("get_date_time_type");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getShortcutType() {
        if (!isCompleted()) {
            return -1;
        }
        return this.mBundle.getInt("get_shortcut_type");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final int getShortcutCount() {
        if (!isCompleted()) {
            return -1;
        }
        return this.mBundle.getInt("get_shortcut_count");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonIndexes() {
        if (!isCompleted()) {
            return null;
        }
        // getStringArrayList yields null when the key is absent, so a null result can mean either
        // that there is no Bundle or that the Bundle has no such entry.
        return this.mBundle.getStringArrayList("get_shortcut_buttons_idx");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonIcons() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_icon");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonLabels() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_label");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<Integer> getShortcutButtonExecTypes() {
        if (!isCompleted()) {
            return null;
        }
        // Read with getIntegerArrayList, so the stored value must be an ArrayList of Integer
        // rather than of strings.
        return this.mBundle.getIntegerArrayList("get_shortcut_buttons_exectype");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonWebLinkUrls() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_weblinkurl");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonPackages() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_apppkg");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonClasses() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_appclass");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonDeepLinks() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_deeplink");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final ArrayList<String> getShortcutButtonInstallUrls() {
        if (!isCompleted()) {
            return null;
        }
        return this.mBundle.getStringArrayList("get_shortcut_buttons_installurl");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isSupportUserCustom() {
        if (!isCompleted()) {
            return false;
        }
        // Bundle.getBoolean yields false for an absent key, which is the same value returned when
        // no Bundle exists, so callers cannot tell the two cases apart.
        return this.mBundle.getBoolean("get_shortcut_is_support_usercustom");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isUseUploadedIcon() {
        if (!isCompleted()) {
            return false;
        }
        return this.mBundle.getBoolean("get_shortcut_is_shortcut_use_uploadedicon");
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.ShortcutDataSource
    public final boolean isChargingAccessoryRestricted() {
        if (!isCompleted()) {
            return false;
        }
        return this.mBundle.getBoolean("get_shortcut_is_charging_accessory_restriction");
    }

    /**
     * Logs through Logger while the constructor logs through Logger2, so a missing Bundle is
     * reported once at construction and again on every getter call.
     */
    private boolean isCompleted() {
        if (this.mBundle != null) {
            return true;
        }
        Logger.error("LockJsonDataPlugin", "Fail to get UiDataAuthContents");
        return false;
    }
}
