/*
 * Declares how the settings screen and its presenter talk to each other. View receives its
 * Presenter through BaseView and offers navigation calls, setters for toggle states, an error
 * display and its Context. Presenter receives lifecycle callbacks, permission and activity
 * results, user toggles and clicks, and the loaded accessory list. Two enums hold constants only,
 * with no fields or methods.
 */
package com.samsung.android.mateagent.setting.main;

import android.content.Context;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.BaseView;

import java.util.List;

/**
 * MVP contract for setting
 */
public interface SettingContract {
    enum StringResourceIndex {
        screen_settings_detail,
        event_settings_show_on_notification_panel,
        event_settings_detail_registered_accessory,
        event_settings_detail_marketing_information,
        event_settings_detail_about_smart_accessory,
        event_settings_detail_contact_us,
        event_settings_ok,
        event_settings_detail_wifi_only,
        event_settings_detail_up_button,
        event_settings_agree_to_receive_marketing_info,
        event_settings_detail_install_content,
        event_settings_detail_location_permission,
        event_settings_detail_do_not_start_accessory_setup,
    }

    enum InstallType {
        COVER,
        TAG,
        CABLE,
        CHARGER,
        CRADLE,
        WIRELESS_CHARGER
    }

    /**
     * The presenter drives the screen only through these calls, and can reach its Context through
     * getContext.
     */
    interface View extends BaseView<Presenter> {

        /**
         * Intent related method
         */
        void showAccessoryList();

        void showNotificationSettings();

        void showSetupScreen();

        void showAboutScreen();

        void showContactScreen();

        void showWifiOnlyOption();

        /**
         * Setting related method
         */
        void setShowOnNotificationPanel(boolean isVisible);

        /**
         * These setters push the toggle states to the screen. The matching Presenter handlers
         * onShowOnNotificationToggled, onLocationToggled and onSetupToggled take no argument, so
         * the screen does not pass the new state in.
         */
        void setLocationPermissionState(boolean isAllowed);

        void setDoNotStartSetup(boolean isEnabled);

        void finish();

        /**
         * Takes a string resource id rather than text, so the caller picks the message from
         * resources.
         */
        void showErrorMessage(int stringResId);

        Context getContext();
    }

    interface Presenter {
        /**
         * Basic life cycle methods
         */
        void onStart();

        void onResume();

        /**
         * Request permissions
         */
        boolean hasPermissions(String[] permissions);

        void onPermissionResult(int flag);

        /**
         * Intent related method
         */
        void onActivityResult(Object object);

        void onNewIntent(Object object);

        /**
         * Setting update method
         */
        void onShowOnNotificationToggled();

        void onLocationToggled();

        void onSetupToggled();

        void onAboutClicked();

        void onContactClicked();

        /**
         * Accessory status related method
         */
        boolean isLocationEnabled();

        void onAccessoriesLoaded(List<? extends AccessoryData> accessoryList);

        int getRegisteredAccessoryCount();
    }
}
