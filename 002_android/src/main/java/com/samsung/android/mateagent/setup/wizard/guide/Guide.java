/*
 * Defines the guide step of the setup wizard as a view/presenter pair. The presenter supplies the
 * outcome state and the registration figures. The view takes a background path, a description and
 * Wi-Fi credentials, and either shows a required-action prompt or moves on.
 */
package com.samsung.android.mateagent.setup.wizard.guide;

import com.samsung.android.mateagent.common.wifi.WifiCredential;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;

import java.util.List;

public interface Guide {

    interface View extends BaseView<Presenter> {
        void setAccessoryList(List<WifiCredential> wifiCredentialList);

        void setImagePath(String imagePath);

        void setDescription(String description);

        boolean isDefaultLauncherTouchWiz();

        void showRequiredAction();

        void navigateAfterGuide();
    }

    interface Presenter extends BasePresenter {

        GuideState getGuideState();

        int getServiceType();

        boolean isRegistrationLimited();

        void saveSetupState(SetupCompleteState setupCompleteState);

        int getRegisteredCount();

        int getRegistrationLimit();

        String getDeviceName();

        void proceedSetup();

        String getContentType();

        boolean isPreview();
    }

    /**
     * GuidePresenter keeps this at NONE until setup data arrives; GuideFragment renders the
     * FAILURE states with an OK button and the SUCCESS states with start and exit buttons.
     */
    enum GuideState {
        NONE,
        SUCCESS,
        SUCCESS_LIMITED_REGISTRATION,
        SUCCESS_UNLIMITED_REGISTRATION,
        SUCCESS_EXISTING_REGISTRATION,
        FAILURE_WRONG_RESPONSE,
        FAILURE_SERVICE_NOT_AVAILABLE_BY_COUNTRY,
        FAILURE_ACCESSORY_USAGE_EXCESS
    }
}
