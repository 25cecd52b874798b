/*
 * Turns the setup data delivered on an event bus into a guide outcome state, pushes display data
 * to the guide view, and copies the service details into the shared AccessoryData. The constructor
 * attaches itself to the view, so the view can call back before any data arrives; until then the
 * state is NONE and the counts are zero. The view reads the state and counts later, when it builds
 * its layout. proceedSetup routes the start button through the view's launcher check.
 */
package com.samsung.android.mateagent.setup.wizard.guide;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.common.wifi.WifiConnector;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.matecommon.library.util.Logger;

public class GuidePresenter implements Guide.Presenter {

    public Guide.View view;

    /**
     * A non-null value is what marks the guide as a preview.
     */
    private String previewUrl;
    /**
     * Both counts stay zero until data arrives; a limit of zero is read as unlimited registration.
     */
    private int registeredCount = 0;
    private int registrationLimit = 0;

    private final AccessoryData mAccessoryData;
    private final Logger mLogUtil;

    private Guide.GuideState guideState;

    public GuidePresenter(Guide.View view, AccessoryData data, Logger logger) {
        this.view = view;
        this.view.setPresenter(this);
        this.mLogUtil = logger;
        this.mAccessoryData = data;
        this.guideState = Guide.GuideState.NONE;
    }

    /**
     * start, pause, resume, destroy2, refresh and destroy only write a log line; reset chains two
     * of them and likewise does no other work.
     */
    @Override
    public final void start() {
        Logger.info("GuidePresenter", "start");
    }

    @Override
    public final void pause() {
        Logger.info("GuidePresenter", "pause");
    }

    @Override
    public final void resume() {
        Logger.info("GuidePresenter", "resume");
    }

    @Override
    public final void destroy2() {
        Logger.info("GuidePresenter", "attached");
    }

    @Override
    public final void refresh() {
        Logger.info("GuidePresenter", "detached");
    }

    public final void destroy() {
        Logger.info("GuidePresenter", "destroy");
    }

    @Override
    public final void setBusy(boolean busy) {
    }

    @Override
    public final void reset() {
        Logger.info("GuidePresenter", "retry");
        destroy();
        start();
    }

    @Override
    public final void proceedSetup() {
        // If the home activity is not the expected launcher, the view shows the required-action
        // dialog instead of navigating.
        if (!view.isDefaultLauncherTouchWiz()) {
            view.showRequiredAction();
        } else {
            view.navigateAfterGuide();
        }
    }

    @Override
    public final String getContentType() {
        return AccessoryData.InternalState.getContentType(mAccessoryData.internalState);
    }

    @Override
    public final boolean isRegistrationLimited() {
        return AccessoryData.InternalState.isRegistrationLimited(mAccessoryData.internalState);
    }

    @Override
    public final Guide.GuideState getGuideState() {
        return guideState;
    }

    @Override
    public final boolean isPreview() {
        return (previewUrl != null);
    }

    @Override
    public final void saveSetupState(SetupCompleteState setupCompleteState) {
        AccessoryData.AccessoryDataBuilder.setSetupCompleteState(mAccessoryData, setupCompleteState);
    }

    @Override
    public final int getRegisteredCount() {
        return registeredCount;
    }

    @Override
    public final int getRegistrationLimit() {
        return registrationLimit;
    }

    @Override
    public final String getDeviceName() {
        // Hex form of the service id from the internal state, handed to the Wi-Fi connection as
        // the device name.
        return WifiConnector.toHexId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
    }


    @Override
    public final int getServiceType() {
        return mAccessoryData.getServiceType();
    }

    /**
     * RxBus subscriber; the trampoline thread runs it on the thread that posts the event, queued
     * behind any work already running there.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(final InitDataState initData) {
        Logger.info("GuidePresenter", "onDataReceived() " + Logger.mask(initData.toString()));

        // SUCCESS is only a placeholder: the chain below replaces it in every case.
        guideState = Guide.GuideState.SUCCESS;
        previewUrl = initData.previewUrl;
        registeredCount = initData.registeredCount;
        registrationLimit = initData.maxRegistration;
        Logger.debug("GuidePresenter", " - " + registeredCount);
        Logger.debug("GuidePresenter", " - " + registrationLimit);

        // Order decides: an inactive service wins, then a zero limit means unlimited whatever the
        // count, and only an unregistered device at or over the limit is rejected. E.g. with limit
        // 5 and 5 registered, an unregistered device gets FAILURE_ACCESSORY_USAGE_EXCESS and a
        // registered one gets SUCCESS_LIMITED_REGISTRATION.
        if (!initData.isServiceActivated) {
            guideState = Guide.GuideState.FAILURE_SERVICE_NOT_AVAILABLE_BY_COUNTRY;
        } else if (registrationLimit == 0) {
            guideState = Guide.GuideState.SUCCESS_UNLIMITED_REGISTRATION;
        } else if (!initData.isRegistered && registeredCount >= registrationLimit) {
            guideState = Guide.GuideState.FAILURE_ACCESSORY_USAGE_EXCESS;
        } else {
            guideState = Guide.GuideState.SUCCESS_LIMITED_REGISTRATION;
        }

        // These go to the view for every state, so the Wi-Fi connection attempt starts even for
        // the failure states.
        view.setImagePath(initData.guideBgPath);
        view.setAccessoryList(initData.wifiCredentials);

        // Each state the chain above can produce is listed, so this block runs on every delivery.
        if (guideState == Guide.GuideState.SUCCESS ||
                guideState == Guide.GuideState.SUCCESS_UNLIMITED_REGISTRATION ||
                guideState == Guide.GuideState.SUCCESS_LIMITED_REGISTRATION ||
                guideState == Guide.GuideState.FAILURE_SERVICE_NOT_AVAILABLE_BY_COUNTRY ||
                guideState == Guide.GuideState.FAILURE_ACCESSORY_USAGE_EXCESS) {

            // The fragment uses this text only for success states; failures take their text from
            // resources.
            view.setDescription(initData.guideDesc);

            // Copy the received setup data into the accessory state
            if (mAccessoryData != null) {
                // The received provider, package, app, URLs, service level and terms flag are
                // written into the shared internal state.
                AccessoryData.InternalState.setProviderName(AccessoryData.getInternalState(mAccessoryData), initData.cpName);
            }

            // Limited means a non-zero maximum, consistent with the unlimited rule above.
            AccessoryData.AccessoryDataBuilder.setRegistrationLimited(mAccessoryData, initData.maxRegistration != 0);
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setPackageName(AccessoryData.getInternalState(mAccessoryData), initData.packageName);
            }
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setAppName(AccessoryData.getInternalState(mAccessoryData), initData.appName);
            }
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setContentUrl(AccessoryData.getInternalState(mAccessoryData), initData.contentUrl);
            }
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setServiceLevel(AccessoryData.getInternalState(mAccessoryData), initData.serviceLevel);
            }
            AccessoryData.AccessoryDataBuilder.setServiceId(mAccessoryData, initData.serviceId);
            AccessoryData.AccessoryDataBuilder.setServiceName(mAccessoryData, initData.mServiceName);
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setTermsUrl(AccessoryData.getInternalState(mAccessoryData), initData.cpUrlTnC);
            }
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setPrivacyUrl(AccessoryData.getInternalState(mAccessoryData), initData.cpUrlPP);
            }
            if (mAccessoryData != null) {
                AccessoryData.InternalState.setTermsRequired(AccessoryData.getInternalState(mAccessoryData), initData.isPosInfoRequired);
            }
            AccessoryData.AccessoryDataBuilder.setRegistrationLimited(mAccessoryData, initData.maxRegistration != 0);
            // When expiry is disabled in the internal state, -1 is stored instead of the received
            // expiration time.
            if (!AccessoryData.InternalState.isExpiryDisabled(mAccessoryData.internalState)) {
                AccessoryData.AccessoryDataBuilder.setExpiryTime(mAccessoryData, initData.expirationTime);
            } else {
                AccessoryData.AccessoryDataBuilder.setExpiryTime(mAccessoryData, -1L);
            }
        }
    }
}
