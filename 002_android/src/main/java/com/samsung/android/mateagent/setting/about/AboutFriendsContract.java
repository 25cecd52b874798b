package com.samsung.android.mateagent.setting.about;

import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory;

/**
 * Contract between the about screen and its presenter; the view exposes both display calls and the
 * values the presenter needs, such as app version and update status.
 */
public interface AboutFriendsContract {

    interface View {

        void requestUpdate();

        void showRetryButton();

        /**
         * Show Progress
         */
        void showProgress();

        /**
         * Hide progress
         */
        void hideProgress();

        /**
         * Show update button
         */
        void showUpdateButton();

        /**
         * Shown when the installed version needs no update, as an alternative to the update and
         * retry buttons.
         */
        void showUpdateNotRequired();

        /**
         * @return AppVersion
         */
        int getAppVersionCode();

        /**
         * Finish update Activity
         */
        void finishScreen();

        /**
         * @return update status
         */
        int getUpdateStatus();

        /**
         * @param data Version Data
         */
        void showVersion(final String data);

        /**
         * Show network error
         */
        void showNetworkError();

        /**
         * @param stringResId string Resource Id
         * @return string
         */
        String getStringResource(AboutFriendsContract.StringResourceIndex stringResId);

        /**
         * @param bean policy bean holding model information
         */
        void showPrivacyPolicy(RepoGetTnPHistory bean);

        void showTermsAndConditions();

        void showOpenSourceLicenses();

        /**
         * Opens the list of permissions the app uses.
         */
        void showPermissions();

        void showMessage(String message);

        /**
         * Tells the user an update needs Wi-Fi, with a way to the settings screen.
         */
        void createWifiOnlyDialog();

        void openSettingActivity();

        void openAppInfo();

        /**
         * Hands the app update over to the system's update screen.
         */
        void launchUpdateSettings();

        int getSubTextColor();

        int getUpdateRetryColor();
    }

    interface Presenter {
    }

    /**
     * Keys the view maps to its own strings, so the presenter picks text without touching Android
     * resources; constant names must stay in step with that mapping.
     */
    enum StringResourceIndex {
        settings_about_galaxy_version,
        no_network_connection_found,
        settings_about_galaxy_version_not_updated,
        settings_about_galaxy_version_updated,
        settings_about_galaxy_version_error_network,
        retry,
        screen_settings_about_update,
        event_settings_about_update_app_info,
        event_settings_about_update_terms_and_conditions,
        event_settings_about_update_retry,
        event_settings_about_update_update,
        update,
        event_settings_about_update_privacy_policy,
        event_settings_about_update_up_button,
        event_settings_settings,
        event_settings_cancel
    }

}
