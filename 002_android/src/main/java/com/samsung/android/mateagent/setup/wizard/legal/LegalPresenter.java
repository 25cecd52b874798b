/*
 * Runs the legal-consent step of the setup wizard as a small state machine kept in mState. It
 * first checks permissions, then registers the account through accountService, then registers the
 * accessory and writes the result into the AccessoryData, and finally requests the UI data that
 * reveals the content. Each asynchronous callback advances the state and tells the view what to
 * show, and failures settle on 0x60 or 0xA0. Flag 1 (pause) and flag 2 (set by refresh, cleared by
 * start and destroy2) hold back view updates, and resume or destroy2 later continue from the
 * stored state.
 */
package com.samsung.android.mateagent.setup.wizard.legal;

import android.content.Context;

import com.google.gson.Gson;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setup.expiry.ExpiryChecker;
import com.samsung.android.mateagent.setup.datasource.AccountService;
import com.samsung.android.mateagent.setup.datasource.NetworkChecker;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.setup.cloudinit.InitDataCallback;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.mateagent.setup.datasource.model.ServiceState;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse;

public class LegalPresenter implements Legal.Presenter {
    public final Legal.View view;

    /**
     * Latest setup data from the bus; it is null until the first InitDataState event, and the
     * UI-data callback edits and reposts this same object.
     */
    InitDataState setupInit;

    private final AccessoryData mAccessoryData;
    private final NetworkChecker urlProvider;
    private final AccountService accountService;
    private final WifiChecker wifiChecker;
    private final Logger mLogUtil;

    /**
     * Given the registration response in accessoryCallback, then asked whether the accessory has
     * expired.
     */
    private ExpiryChecker accessoryRegistrar;
    /**
     * Permission needs; starts as a fresh instance and is replaced wholesale by each LegalState
     * bus event.
     */
    private LegalState legalState;
    /**
     * Low bits 1 and 2 are paused/detached flags that combine; the 0xF0 nibble holds exactly one
     * progress value, from 0x10 to 0xA0, which setState replaces.
     */
    private int mState;

    /**
     * Consent choices kept only in memory; unlike setWifiOnly and setAccessoryAgreed, their
     * setters write nothing into the AccessoryData.
     */
    private boolean agreeStorage = false;
    private boolean agreeSms = false;
    private boolean agreeMarketing = false;
    private boolean agreeLocation = false;
    private boolean agreeAccessory = false;
    private boolean wifiOnly = false;
    /**
     * Set only by UI-data error 701 and cleared by reset; while it is true, resume does nothing
     * and a late UI-data result is ignored.
     */
    private boolean destroyed = false;

    public LegalPresenter(Legal.View view, AccessoryData accessoryData,
                          NetworkChecker networkChecker, AccountService accountService,
                          WifiChecker wifiChecker, Logger logUtil, ExpiryChecker expiryChecker) {
        this.view = view;
        this.mAccessoryData = accessoryData;
        this.urlProvider = networkChecker;
        this.wifiChecker = wifiChecker;
        this.accountService = accountService;
        this.mLogUtil = logUtil;
        this.accessoryRegistrar = expiryChecker;

        view.setPresenter(this);
        legalState = new LegalState();
    }

    @Override
    public boolean isStorageAgreed() {
        return setupInit.storageAgreed;
    }

    @Override
    public boolean isPhoneAgreed() {
        return setupInit.phoneAgreed;
    }

    @Override
    public void start() {
        Logger.debug("LegalPresenter", "start()");
        // Clears only the detached flag, and resume then clears the paused flag, so a restart
        // continues from the stored progress value instead of resetting it.
        clearState(2);
        resume();
    }

    @Override
    public void pause() {
        Logger.debug("LegalPresenter", "pause()");
        // Sets only the paused flag and leaves the progress value intact; callbacks that arrive
        // meanwhile check this flag and skip view updates.
        setState(1);
    }

    @Override
    public boolean isCheckingPermission() {
        Logger.debug("LegalPresenter", "isCheckingPermission()");
        // True only while the progress value is exactly 0x20, because 0x20 lies in the exclusive
        // nibble.
        return hasState(0x00000020);
    }

    @Override
    public void resume() {
        Logger.debug("LegalPresenter", "resume()");
        clearState(1);

        if (destroyed) {
            return;
        }

        // Cases that wait: the screen is detached, or a UI-data request (0x80) or registration
        // (0x50) is in flight and its callback will move the state on.
        if (hasState(0x00000002) || hasState(0x00000080) || hasState(0x00000050)) {
            return;
        }

        // UI data was already received, so only the content needs showing again.
        if (hasState(0x00000090)) {
            view.hideProgress();
            view.showContent();
            return;
        }

        if (hasState(0x00000020)) {
            view.showPermissionCheck();
            return;
        }
        // A granted permission (0x30) or an earlier failure (0x60) both retry registration;
        // startRegistration skips only when 0x50 is current, which neither value is.
        if (hasState(0x00000060) || hasState(0x00000030)) {
            view.showProgress();
            view.showRegistering();
            startRegistration();
            return;
        }

        // Registration finished (0x70) or the UI-data request failed (0xA0): mark 0x70 again and
        // request the UI data again, which moves the state to 0x80.
        if (hasState(0x00000070) || hasState(0x000000A0)) {
            setState(0x00000070);
            view.showProgress();
            view.showRegistering();
            requestUiData();
            return;
        }

        // A denied permission becomes 0x10, which no branch above handles, so later resumes stop
        // here without touching the view.
        if (hasState(0x00000040)) {
            setState(0x00000010);
            return;
        }
    }

    /**
     * Reattach handler: clears the detached flag and, unless paused, starts a granted registration
     * or shows received content again; every other state waits for resume.
     */
    @Override
    public void destroy2() {
        Logger.debug("LegalPresenter", "attached()");
        clearState(2);

        if (hasState(0x00000001)) {
            return;
        }

        if (hasState(0x00000030)) {
            view.showRegistering();
            startRegistration();
            return;
        }

        if (hasState(0x00000090)) {
            view.hideProgress();
            view.showContent();
        }
    }

    @Override
    public void refresh() {
        Logger.debug("LegalPresenter", "detached()");
        // Raises only the detached flag; the progress value stays, so destroy2 or start can
        // continue from it.
        setState(2);
    }

    public void destroy() {
        Logger.debug("LegalPresenter", "destroy()");
        // Disposes the account service and leaves the progress state and the destroyed flag as
        // they are.
        if (accountService != null) {
            accountService.dispose();
        }
    }

    @Override
    public void reset() {
        // destroyed is cleared after disposal so that start, and the resume inside it, is not cut
        // short by an earlier 701 error; the progress value survives, so resume continues from it.
        destroy();
        destroyed = false;
        start();
    }

    @Override
    public void setBusy(boolean b) {
    }

    @Override
    public void clearPermissionRequest() {
        // Ends the check request, and republishes the state on the bus only when at least one
        // permission is still needed.
        if (legalState != null) {
            legalState.checkPermission = false;
            if (legalState.isPermissionRequired()) {
                BusManager.post(legalState);
            }
        }
    }

    @Override
    public void setNeedStoragePermission(boolean isNeedStoragePermission) {
        legalState.needStoragePermission = true;
    }

    @Override
    public void setNeedPhonePermission(boolean isNeedPhonePermission) {
        legalState.needPhonePermission = true;
    }

    @Override
    public void setNeedLocationPermission(boolean isNeedLocationPermission) {
        legalState.needLocationPermission = isNeedLocationPermission;
    }

    /**
     * Both this and isAccessoryAgreed answer from MateData.isInSetD on the accessory's service id,
     * so they return the same value.
     */
    @Override
    public boolean isLocationAgreed() {
        return MateData.isInSetD(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
    }

    @Override
    public boolean isAccessoryAgreed() {
        return MateData.isInSetD(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
    }

    @Override
    public boolean isPreview() {
        return setupInit.previewUrl != null;
    }

    @Override
    public boolean isPermissionRequired() {
        return legalState.isPermissionRequired();
    }

    @Override
    public void requestPermissionCheck() {
        // Replaces the progress value with 0x20 so that a later resume shows the check again
        // instead of restarting registration.
        setState(0x00000020);
        view.showPermissionCheck();
    }

    /**
     * Each open*Link pairs the caller's title with one URL from the NetworkChecker and hands both
     * to the view.
     */
    @Override
    public void openStorageLink(String title) {
        view.showLink(title, urlProvider.getPpUrl());
    }

    @Override
    public void openPhoneLink(String title) {
        view.showLink(title, urlProvider.getTncUrl());
    }

    @Override
    public void openLocationLink(String title) {
        view.showLink(title, urlProvider.getPduUrl());
    }

    @Override
    public void openMarketingLink(String title) {
        view.showLink(title, urlProvider.getEulaUrl());
    }

    @Override
    public void openUrl(String title, Context t) {
        // Unlike the other links, this URL is built from the given Context by EnfUrl.
        view.showLink(title, EnfUrl.getPersonalInfoConsentUrl(t));
    }

    @Override
    public void onPermissionResult(boolean permissionGranted) {
        Logger.info("LegalPresenter", "onPermissionGranted : " + permissionGranted);
        clearState(0x00000020);

        if (permissionGranted) {
            setState(0x00000030);
            // When paused or detached, 0x30 stays stored, and resume or destroy2 starts the
            // registration later.
            if (hasState(1) || hasState(2)) {
                return;
            }
            view.showRegistering();
            startRegistration();
        } else {
            // Records the denial; the next resume turns 0x40 into 0x10.
            setState(0x00000040);
            view.showPermissionDenied(true);
        }
    }

    @Override
    public void clearPermissionCheck() {
        clearState(0x00000020);
    }

    /**
     * TRAMPOLINE runs this on the posting thread. setupInit must arrive here before
     * isStorageAgreed(), isPreview() or requestUiData's callback read it.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(InitDataState setupInit) {
        Logger.debug("LegalPresenter", "onDataReceived() SetupInit");
        this.setupInit = setupInit;
        if (setupInit.ready) {
            // Once setup data is ready, the stored legal-agreement preference decides wifi-only
            // and is also written into the AccessoryData.
            setWifiOnly(SettingPreferenceUtil.isLegalPosAgree());
        }
    }

    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(LegalState legalState) {
        Logger.info("LegalPresenter", "onDataReceived() " + legalState);
        this.legalState = legalState;
        // A posted request to check permissions moves the progress value to 0x20, overwriting
        // whatever registration stage was stored.
        if (legalState.checkPermission) {
            setState(0x00000020);
        }
    }

    private void startRegistration() {
        // A wifi-only condition blocks registration: the state becomes failed (0x60), so the next
        // resume tries again.
        if (wifiChecker.isSetupRequired()) {
            Logger.info("LegalPresenter", "Wifi Only");
            setState(0x00000060);
            view.showWifiOnlyError(1);
            return;
        }
        // Prevents a second start while 0x50 is stored.
        if (!hasState(0x00000050)) {
            setState(0x00000050);
            view.showState(SetupWizard.State.REGISTERING_STARTED);
            startAccountRegistration("null");
        }
    }

    private void startAccountRegistration(String option) {
        view.showProgress();
        registerAccount(option);
    }

    private void registerAccount(String option) {
        Logger.debug("LegalPresenter", "registerAccount()");
        // Success continues in handleAccountSuccess and failure in handleAccountFailed, both
        // method references on this presenter.
        accountService.runWithErrorHandler(option, this::handleAccountSuccess, this::handleAccountFailed);
    }

    /**
     * Requests the UI data for the registered resource; the state stays 0x80 until the callback
     * sets 0x90 on success or 0xA0 on failure. It is called after accessory registration succeeds
     * and from resume for 0x70 or 0xA0.
     */
    final void requestUiData() {
        Logger.debug("LegalPresenter", "requestUiData()");
        setState(0x00000080);
        InitDataCallback initCallback = new InitDataCallback() {
            @Override
            public void onNoUiRequired(ServiceState state) {
                // Only logged; the state stays 0x80, so resume keeps waiting.
                Logger.info("LegalPresenter", "onFinished()");
            }

            @Override
            public void onDataReceived(ServiceState state) {
                Logger.info("LegalPresenter", "onSuccess()");

                if (destroyed) {
                    return;
                }

                // When consent info exists and storage is already agreed, the stored flag is
                // derived again from the accessory's internal state before reposting.
                if (setupInit.consentInfo != null && isStorageAgreed()) {
                    setupInit.storageAgreed = AccessoryData.InternalState
                            .isAccessoryAgreed(mAccessoryData.internalState);
                }

                // In wifi-only mode with a preview required, smsAgreed is taken from the
                // accessory's wifi-only setting.
                if (wifiOnly && isPreviewRequired()) {
                    setupInit.smsAgreed = AccessoryData.InternalState.isWifiOnly(mAccessoryData.internalState);
                }

                // Publishes the edited setup data and the service state to other bus subscribers.
                BusManager.post(setupInit);
                BusManager.post(state);
                // Content is shown only while the screen is active and not already showing it; the
                // 0x90 set afterwards lets resume or destroy2 show it later in the other cases.
                if (!hasState(0x00000001) && !hasState(0x00000002) && !hasState(0x00000090)) {
                    view.showContent();
                }
                setState(0x00000090);
            }

            @Override
            public void onFailure(long errorCode) {
                Logger.info("LegalPresenter", "onFailed() errorCode: " + errorCode);
                setState(0x000000A0);
                // The cast keeps the low 32 bits of the long code, and 701 and 703 are matched on
                // that value.
                int code = (int) errorCode;
                switch (code) {
                    case 701:
                        // Error 701 is final: with destroyed set, resume returns early until reset
                        // is called.
                        destroyed = true;
                        view.showError(3, 701);
                        break;
                    case 703:
                        view.showError(12, 703);
                        break;
                    default:
                        view.showError(3, code);
                }
            }
        };

        accountService.requestAuthData(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                AccessoryData.InternalState.getRegisteredResourceId(mAccessoryData.internalState), initCallback);
    }

    void handleAccountSuccess() {
        Logger.debug("LegalPresenter", "handleAccountSuccess()");
        Logger.info("LegalPresenter", "Register Accessory");

        // Without accessory data no register request can be built; 0x60 lets a later resume try
        // again.
        if (mAccessoryData == null) {
            Logger.fatal("LegalPresenter", "initializing failed");
            setState(0x00000060);
            return;
        }
        // The result continues in accessoryCallback below.
        accountService.requestRegister(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                AccessoryData.InternalState.getServiceName(mAccessoryData.internalState), accessoryCallback);
    }

    /**
     * Second registration stage: on success it records the response in the AccessoryData and goes
     * on to request UI data; on expiry or error it settles on 0x60 and shows an error dialog.
     */
    private final ServiceCallbacks.SuccessListener accessoryCallback
            = new ServiceCallbacks.SuccessListener() {
        @Override
        public void onSuccess(RegisterResponse response) {
            final String TAG = "registerAccessory:";

            // The same JSON is logged and stored on the accessory as its register response.
            String json = new Gson().toJson(response);

            Logger.info("LegalPresenter", TAG + "onSuccess()");
            Logger.info("LegalPresenter", "RepoRegisterRes = " + json);

            // The checker must receive the response status before isExpired is asked.
            accessoryRegistrar.setServiceInfo(response.resourceStatus,
                    AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                    AccessoryData.InternalState.getServiceName(mAccessoryData.internalState));

            // An expired accessory counts as a failed registration (0x60), so resume will retry
            // it.
            if (accessoryRegistrar.isExpired()) {
                Logger.info("LegalPresenter", TAG + "onSuccess but expired");
                setState(0x00000060);
                view.showState(SetupWizard.State.ACCESSORY_EXPIRED);
                view.hideProgress();
                view.showError(22, EnfResponse.toErrorCode(4001201123L));
                return;
            }

            setState(0x00000070);
            view.showState(SetupWizard.State.REGISTERING_DONE);

            AccessoryData data = mAccessoryData;
            if (data != null) {
                AccessoryData.InternalState.setRegisteredResourceId(AccessoryData.getInternalState(data), response.rsrcId);
            }
            // The server's wifi-only answer overwrites the value setWifiOnly wrote earlier.
            AccessoryData.AccessoryDataBuilder.setWifiOnly(mAccessoryData, response.wifiOnly ? 1 : 0);
            AccessoryData.AccessoryDataBuilder.setSetupCompleteState(mAccessoryData, SetupCompleteState.UNREGISTER_REQUIRED);
            AccessoryData.AccessoryDataBuilder.setServiceName(mAccessoryData, accessoryRegistrar.getServiceName());
            if (data != null) {
                AccessoryData.InternalState.setRegisterResponse(AccessoryData.getInternalState(data), json);
            }

            // Moves the state on from 0x70 to 0x80.
            requestUiData();
        }

        @Override
        public void onFailure(String when, int type, long errorCode, String url) {
            Logger.info("LegalPresenter", "registerAccessory:onError() %d %d %s", type, errorCode,
                    url);

            setState(0x00000060);
            view.showState(SetupWizard.State.REGISTERING_FAILED);
            view.hideProgress();
            // The long server code is mapped by EnfResponse.toErrorCode before it is shown under
            // dialog 19.
            view.showError(19, EnfResponse.toErrorCode(errorCode));
        }
    };

    @Override
    public void setAgreeStorage(boolean agreed) {
        agreeStorage = agreed;
    }

    @Override
    public void setAgreeSms(boolean agreed) {
        agreeSms = agreed;
    }

    @Override
    public void setAgreeMarketing(boolean agreed) {
        agreeMarketing = agreed;
    }

    @Override
    public void setAgreeLocation(boolean agreed) {
        agreeLocation = agreed;
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        // Stored on the AccessoryData as 1 or 0, and locally for isWifiOnly and the UI-data
        // callback.
        AccessoryData.AccessoryDataBuilder.setWifiOnly(mAccessoryData, wifiOnly ? 1 : 0);
        this.wifiOnly = wifiOnly;
    }

    @Override
    public void setAccessoryAgreed(boolean agreed) {
        AccessoryData.AccessoryDataBuilder.setAccessoryAgreed(mAccessoryData, agreed ? 1 : 0);
    }

    @Override
    public AccessoryData getAccessoryData() {
        return mAccessoryData;
    }

    @Override
    public boolean isSmsAgreed() {
        return agreeSms;
    }

    @Override
    public boolean isCollection() {
        return agreeMarketing;
    }

    @Override
    public boolean isMarketingAgreed() {
        return agreeLocation;
    }

    @Override
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    private boolean isSetupInitReady() {
        return setupInit.ready;
    }

    @Override
    public boolean isPreviewRequired() {
        // False until setup data is ready; after that, a preview is required exactly when the
        // legal-agreement preference is not set.
        return !isSetupInitReady() ? false : !SettingPreferenceUtil.isLegalPosAgree();
    }

    // Bits outside 0xF0 are independent flags; the 0xF0 bits hold one exclusive state value.
    private boolean hasState(int state) {
        // A flag argument matches if any of its flag bits is set, and a nibble argument matches
        // only on equality. Example: with mState 0x51, the call returns true for 1 and 0x50 but
        // false for 0x40, even though 0x40 shares a bit with 0x50. An empty nibble never matches,
        // so hasState(0) is false.
        return ((mState & ~(0x000000F0)) & state) != 0
                || ((mState & 0x000000F0) != 0 && (mState & 0x000000F0) == (state & 0x000000F0));
    }

    /**
     * Flag bits are ORed in, while a new nibble value first wipes the old one. Example: from 0x51,
     * setState(0x70) gives 0x71 and setState(2) gives 0x53.
     */
    final void setState(int state) {
        Logger.info("LegalPresenter", "setState #before:\n" + describeState());

        // Without this wipe, ORing 0x30 into 0x40 would give 0x70, a different state.
        if ((mState & 0x000000F0) != 0 && (state & 0x000000F0) != 0) {
            mState = mState & ~(0x000000F0);
        }
        mState = mState | state;
        Logger.info("LegalPresenter", "setState #after:\n" + describeState());
    }

    /**
     * Clears raw bits, not values: on the nibble, clearState(0x20) turns 0x20 into 0 but turns
     * 0x30 into 0x10.
     */
    private void clearState(int state) {
        mState = ~state & mState;
    }

    /**
     * Builds a log-only listing of each named state that hasState reports; it is logged before and
     * after every setState.
     */
    private String describeState() {
        final String LINE = " - ";
        String stateStr = "";

        if (hasState(0x00000001)) {
            stateStr += stateStr + LINE + "STATE_ACTIVITY_PAUSED" + "\n";
        }

        if (hasState(0x00000002)) {
            stateStr += LINE + "STATE_ACCESSORY_DETACHED" + "\n";
        }

        if (hasState(0x00000010)) {
            stateStr += LINE + "STATE_REGISTER_PERMISSION_CHECK_REQUIRED" + "\n";
        }

        if (hasState(0x00000020)) {
            stateStr += LINE + "STATE_REGISTER_PERMISSION_CHECKING" + "\n";
        }

        if (hasState(0x00000030)) {
            stateStr += LINE + "STATE_REGISTER_PERMISSION_GRANTED" + "\n";
        }

        if (hasState(0x00000040)) {
            stateStr += LINE + "STATE_REGISTER_PERMISSION_DENIED" + "\n";
        }

        if (hasState(0x00000050)) {
            stateStr += LINE + "STATE_REGISTER_ONGOING" + "\n";
        }

        if (hasState(0x00000060)) {
            stateStr += LINE + "STATE_REGISTER_ONGOING_FAILED" + "\n";
        }

        if (hasState(0x00000070)) {
            stateStr += "- STATE_REGISTER_COMPLETE" + "\n";
        }

        if (hasState(0x00000080)) {
            stateStr += LINE + "STATE_UI_DATA_REQUESTING" + "\n";
        }

        if (hasState(0x000000A0)) {
            stateStr += LINE + "STATE_UI_DATA_RECEIVE_FAILED" + "\n";
        }

        if (hasState(0x00000090)) {
            stateStr += LINE + "STATE_UI_DATA_RECEIVED" + "\n";
        }

        return stateStr;
    }

    private void handleAccountFailed(Throwable e) {
        Logger.error("LegalPresenter", "handleAccountFailed()");

        // An account failure is treated like a failed registration (0x60) and is shown with dialog
        // 19 and code 603.
        setState(0x00000060);
        view.showState(SetupWizard.State.REGISTERING_FAILED);
        view.showError(19, 603);
    }
}
