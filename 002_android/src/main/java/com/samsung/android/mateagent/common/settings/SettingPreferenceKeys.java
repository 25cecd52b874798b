/*
 * Preference key names shared by SettingPreferenceUtil and the settings code.
 * KEY_HIDE_ON_LOCK_SCREEN is read once and then removed by applyHideOnLockScreen, and
 * KEY_MARKETING_INFO is replaced by KEY_MARKETING_INFO_SERVER_VALUE.
 */
package com.samsung.android.mateagent.common.settings;

public final class SettingPreferenceKeys {

    // common
    public static final String KEY_MARKETING_INFO_SERVER_VALUE = "key_marketing_info_server_value";
    public static final String KEY_LEGAL_POS_AGREE = "key_legal_pos_agree";

    // contents master
    public static final String KEY_CONTENTS_MASTER_SWITCH_ON_AFTER_APP_UPDATE = "key_contents_master_switch_on_after_app_update";

    public static final String KEY_HIDE_ON_LOCK_SCREEN = "key_hide_lock";
    public static final String KEY_WIFI_ONLY = "key_wifi_only";

    /**
     * For notification panel feature
     */
    public static final String KEY_SHOW_NOTIFICATION_PANEL = "key_show_notification_panel";

    // removed when KEY_MARKETING_INFO_SERVER_VALUE is stored
    public static final String KEY_MARKETING_INFO = "key_marketing_info";
}
