/*
 * Reads and writes the app's settings through MatePreference. Several getters write a default when
 * their key is missing, so the key exists after the first read. The hide-on-lock-screen value is
 * handled once: applyHideOnLockScreen reads and removes it, then sets or clears one bit in the
 * feature state of each device the database returns.
 */
package com.samsung.android.mateagent.common.settings;

import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.List;

import net.grandcentrix.tray.core.ItemNotFoundException;

public final class SettingPreferenceUtil {

    private static final String TAG = "SettingPreferenceUtil";

    /**
     * Reads the value and removes the key in the same step, so a second call returns false. A
     * missing key gives false through ItemNotFoundException.
     */
    private static boolean getHideOnLockScreen() {
        MatePreference preference = MatePreference.getInstance();

        boolean isHideOnLockScreen = false;
        try {
            isHideOnLockScreen = preference.getBoolean(SettingPreferenceKeys.KEY_HIDE_ON_LOCK_SCREEN);

            preference.remove(SettingPreferenceKeys.KEY_HIDE_ON_LOCK_SCREEN);
        } catch (ItemNotFoundException ex) {
            Logger2.logVerbose(TAG, "KEY_HIDE_ON_LOCK_SCREEN is not found");
        }

        return isHideOnLockScreen;
    }

    /**
     * The null check covers MatePreference.getInstance() returning null, which gives false.
     */
    public static boolean hasHideOnLockScreen() {
        MatePreference preference = MatePreference.getInstance();
        if (preference == null) {
            Logger2.logErrorNoFile(TAG, "pref is null");
            return false;
        }

        return preference.contains(SettingPreferenceKeys.KEY_HIDE_ON_LOCK_SCREEN);
    }

    public static boolean isWifiOnly() {
        boolean wifiOnly = false;

        MatePreference preference = MatePreference.getInstance();

        // A missing key gets false written and false returned, so later calls read a stored value.
        if (preference.contains(SettingPreferenceKeys.KEY_WIFI_ONLY)) {
            wifiOnly = preference.getBoolean(SettingPreferenceKeys.KEY_WIFI_ONLY, false);
        } else {
            preference.putBooleanInHandler(SettingPreferenceKeys.KEY_WIFI_ONLY, false);
        }

        return wifiOnly;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        MatePreference.getInstance().putBooleanInHandler(SettingPreferenceKeys.KEY_WIFI_ONLY, wifiOnly);
    }

    /**
     * get value set in preference for showing the notification panel
     *
     * @return true if showing the notification panel, true when not set yet
     */
    public static boolean isShowNotificationPanel() {
        MatePreference preference = MatePreference.getInstance();
        // Unlike the other accessors, a null preference gives false here. A missing key gives true
        // and stores true.
        if (preference != null) {
            if (preference.contains(SettingPreferenceKeys.KEY_SHOW_NOTIFICATION_PANEL)) {
                return preference.getBoolean(SettingPreferenceKeys.KEY_SHOW_NOTIFICATION_PANEL, true);
            } else {
                preference.putBooleanInHandler(SettingPreferenceKeys.KEY_SHOW_NOTIFICATION_PANEL, true);
                return true;
            }
        }
        return false;
    }

    /**
     * set value in preference for showing the notification panel
     *
     * @param isShow true if showing the notification panel
     */
    public static void setShowNotificationPanel(boolean isShow) {
        MatePreference.getInstance().putBooleanInHandler(SettingPreferenceKeys.KEY_SHOW_NOTIFICATION_PANEL, isShow);
    }

    /**
     * set marketing info
     *
     * @param value boolean value
     */
    public static void setMarketingInfo(boolean value) {
        MatePreference pref = MatePreference.getInstance();
        // Removes the old marketing key before the new server value is written, so only the new
        // key is left afterwards.
        if (MatePreference.getInstance().contains(SettingPreferenceKeys.KEY_MARKETING_INFO)) {
            pref.remove(SettingPreferenceKeys.KEY_MARKETING_INFO);
        }
        pref.putBooleanInHandler(SettingPreferenceKeys.KEY_MARKETING_INFO_SERVER_VALUE, value);
        Logger2.logVerbose(TAG, "setMarketingInfo value = " + value);
    }

    /**
     * set legal pos agree value
     *
     * @param value Boolean value
     */
    public static void setLegalPosAgree(boolean value) {
        MatePreference.getInstance().putBooleanInHandler(SettingPreferenceKeys.KEY_LEGAL_POS_AGREE, value);

    }

    /**
     * get legal pos agree value
     *
     * @return stored value, false if not found
     */
    public static boolean isLegalPosAgree() {
        MatePreference preference = MatePreference.getInstance();
        boolean isPosAgree = false;
        // A missing key throws ItemNotFoundException, which is caught so that "never set" reads as
        // false.
        try {
            isPosAgree = preference.getBoolean(SettingPreferenceKeys.KEY_LEGAL_POS_AGREE);
        } catch (ItemNotFoundException ex) {
            Logger2.logVerbose(TAG, "getPosAgree is not found");
        }
        return isPosAgree;
    }

    /**
     * get value set in preference for contents master switch is on after app update
     *
     * @return true if contents master is on after app update
     */
    public static boolean isContentsMasterSwitchOnAfterAppUpdate() {
        final MatePreference preference = MatePreference.getInstance();
        // The contains check handles a missing key. The catch still covers the key disappearing
        // between contains and getBoolean.
        if (!preference.contains(SettingPreferenceKeys.KEY_CONTENTS_MASTER_SWITCH_ON_AFTER_APP_UPDATE)) {
            return false;
        } else {
            try {
                return preference.getBoolean(SettingPreferenceKeys.KEY_CONTENTS_MASTER_SWITCH_ON_AFTER_APP_UPDATE);
            } catch (ItemNotFoundException ex) {
                Logger2.logVerbose(TAG, "isContentsMasterSwitchOnAfterAppUpdatePref is not found");
                return false;
            }
        }
    }

    /**
     * set contents master on after app update
     */
    public static void setContentsMasterSwitchOnAfterAppUpdate() {
        MatePreference.getInstance().putBooleanInHandler(SettingPreferenceKeys.KEY_CONTENTS_MASTER_SWITCH_ON_AFTER_APP_UPDATE, true);
    }

    /**
     * moves the stored hide-on-lock-screen setting into the feature state of every device and removes it
     */
    public static boolean applyHideOnLockScreen() {

        // Once getHideOnLockScreen has removed the key, later calls return false here without
        // touching the database. If the database manager is null, the key is kept for a later
        // call.
        if (hasHideOnLockScreen()) {
            DatabaseManager databaseManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
            if (databaseManager != null) {
                boolean isHideOnLockScreen = getHideOnLockScreen();

                List<String> deviceList = databaseManager.getSerialNumbers(true);
                if (deviceList.size() > 0) {
                    for (String peerId : deviceList) {
                        long featureState = databaseManager.getFeatureState(peerId);
                        long mask = 2L;
                        // Hiding clears bit value 2 and not hiding sets it. For example, 7 becomes
                        // 5 when hidden, and 5 becomes 7 when not hidden. Other bits are left
                        // unchanged.
                        featureState = isHideOnLockScreen ? featureState & (~mask) : featureState | mask;

                        databaseManager.setFeatureState(peerId, featureState);
                    }
                }

                // Returns the value that was stored, and false when nothing was stored.
                return isHideOnLockScreen;
            }
        }
        return false;
    }
}
