/*
 * Declares the contract between the legal-consent screen of the setup wizard and the object that
 * drives it. The view side only displays things: progress, the wizard stage, error dialogs,
 * permission prompts, the content and links. The presenter side holds consent choices and
 * permission needs and reports them through its is* queries. It also starts the permission check
 * and opens links, and the outcomes come back through the view's show* calls.
 */
package com.samsung.android.mateagent.setup.wizard.legal;

import android.content.Context;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;

public interface Legal {
    /**
     * Implemented by the screen, which receives its presenter through setPresenter; LegalPresenter
     * calls setPresenter from its constructor.
     */
    interface View extends BaseView<Presenter> {

        void showState(SetupWizard.State state);

        void showProgress();

        void hideProgress();

        /**
         * dialog picks which error dialog to show and code is the number displayed with it;
         * LegalPresenter uses dialogs 3, 12, 19 and 22.
         */
        void showError(int dialog, int code);

        void showWifiOnlyError(int code);

        void showPermissionDenied(boolean withSetting);

        void showPermissionCheck();

        void showRegistering();

        void showContent();

        void showLink(String title, String url);

    }

    interface Presenter extends BasePresenter {

        AccessoryData getAccessoryData();

        boolean isStorageAgreed();

        boolean isPhoneAgreed();

        boolean isAccessoryAgreed();

        boolean isLocationAgreed();

        boolean isCollection();

        boolean isMarketingAgreed();

        boolean isSmsAgreed();

        boolean isWifiOnly();

        boolean isPermissionRequired();

        void setNeedStoragePermission(boolean isNeedStoragePermission);

        void setNeedLocationPermission(boolean isNeedLocationPermission);

        void setNeedPhonePermission(boolean isNeedPhonePermission);

        void clearPermissionCheck();

        void clearPermissionRequest();

        void requestPermissionCheck();

        void onPermissionResult(boolean permissionGranted);

        void setAgreeStorage(boolean agreed);

        void setAgreeSms(boolean agreed);

        void setAgreeMarketing(boolean agreed);

        void setAgreeLocation(boolean agreed);

        void setAccessoryAgreed(boolean agreed);

        void setWifiOnly(boolean wifiOnly);

        boolean isCheckingPermission();

        boolean isPreviewRequired();

        boolean isPreview();

        void openUrl(String url, Context context);

        void openStorageLink(String storageTitle);

        void openPhoneLink(String phoneTitle);

        void openLocationLink(String locationTitle);

        void openMarketingLink(String marketingTitle);

    }
}
