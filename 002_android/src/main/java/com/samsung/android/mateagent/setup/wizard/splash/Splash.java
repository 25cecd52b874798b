/*
 * Defines the contract between the setup wizard's splash screen and its presenter, plus the states
 * that screen can report. The presenter picks a SplashState and hands it to the View through
 * showState or showStateWithProgress. The View in turn reads presenter flags for version checking
 * and locale, and pushes the logo size and text color back into the presenter. SplashState groups
 * error outcomes, software update steps and the final move-on states.
 */
package com.samsung.android.mateagent.setup.wizard.splash;

import android.graphics.Bitmap;

import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;

public interface Splash {
    /**
     * States that have no case in the fragment's switch, such as SW_CHECK_ONGOING or
     * READY_TO_MOVE, show no dialog there.
     */
    enum SplashState {
        NO_NETWORK, WIFI_ONLY, SETUP_WITH_INVALID_AUTH, ASK_PERMISSION_OF_NETWORK_USE, ACCESSORY_INVALID,
        ACCESSORY_EXPIRED, ACCESSORY_TYPE_RETAIL, SERVICE_INVALID, SERVICE_EXPIRED, NOT_SUPPORTED_MODEL,
        NOT_SUPPORTED_COUNTRY, CONTENT_DOWNLOAD_FAILED, B2B_PROCESS_FAILED,
        // S/W Update
        SW_CHECK_NEED, SW_CHECK_ONGOING, SW_UPDATE_NOT_AVAILABLE, SW_FETCHING, SW_FETCH_FAILED_NO_NETWORK,
        SW_INSTALL_INSTALLER, SW_UPDATING_WITH_INSTALLER, SW_DOWNLOADING_FAILED_LOW_MEMORY, SW_READY_TO_UPDATE,
        // Move to next page
        READY_TO_MOVE, MOVE,
        UI_TIME_OUT,
        B2B_ACCESSORY_PROCESSING
    }

    interface View extends BaseView<Presenter> {

        void startSetup();

        void hideProgressAndMove();

        void showState(SplashState state);

        void showStateWithProgress(SplashState state, int progress);

        void showHeadUpNotification(NotificationType type);

        String getStateMessage(SplashState state);

        void setProgressTextColor(int color);

        int getBackgroundColor();

        Bitmap createLogoBitmap();

        void closeScreen();

        void startInstaller(
                AppUpdateResult appUpdateResult, com.samsung.android.mateagent.model.beans.AccessoryData accessoryData);

        void openContactUs();

        void setWizardState(SetupWizard.State state);
    }

    interface Presenter extends BasePresenter {

        boolean isVersionChecking();

        boolean isJapaneseLocale();

        /**
         * The fragment sets this to 70% of the screen width and the height to 33% of the screen
         * height.
         */
        void setLogoWidth(int width);

        void setLogoHeight(int height);

        void setTextColor(int _color);
    }
}
