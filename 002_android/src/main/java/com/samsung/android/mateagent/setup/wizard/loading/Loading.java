/*
 * Declares the view and presenter contract for the setup wizard's loading page. LoadingFragment
 * implements View and receives background media paths, progress, messages, error codes and
 * completion calls through it. Presenter supplies the Bluetooth device, content type, service id,
 * fallback flag and serial number that the fragment reads while building its view and refreshing
 * notifications.
 */
package com.samsung.android.mateagent.setup.wizard.loading;

import android.bluetooth.BluetoothDevice;

import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;

import java.util.List;

/**
 * This is loading interface
 */
public interface Loading {
    interface View extends BaseView<Presenter> {
        void changeBackground();

        void scheduleChangeFragment();

        void onLoadingStep(int step);

        void updateProgress(int phase);

        void scheduleErrorDialog(int error);

        void showLoadingMessage(int phase);

        void setVideoBackground(boolean isVideoBackground);

        void setImagePath(String path);

        void setVideoPath(String videoPath);

        void dismissAllDialogs();

        void showNotification(NotificationType type);

        void showNetworkDialog();

        void showAbnormalTerminate();

        boolean launchTheme(AccessoryData accessoryData, String themeOptionsPath, List<String> contentsPath, String iconImagePath);

        /**
         * LoadingFragment uses the first argument as the navigation-enabled flag and the second to
         * choose THEME_APPLIED over SETUP_WIZARD as the wizard state.
         */
        void onSetupComplete(boolean launchTheme, boolean setMainScreen);
    }

    interface Presenter extends BasePresenter {
        BluetoothDevice getBluetoothDevice();

        String getContentType();

        int getServiceId();

        boolean isFallbackPlayback();

        String getSerialNumber();
    }
}
