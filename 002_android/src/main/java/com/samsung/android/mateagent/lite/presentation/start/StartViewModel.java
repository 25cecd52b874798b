/*
 * Observable view model that chooses between an intro and the start view, runs the intro
 * countdown, and drives an app update flow. startApp and startUpdate both check for a network
 * connection and for Wi-Fi when Wi-Fi-only is set, and each failure shows a numbered error dialog
 * through the navigator. Update results come back through callbacks: onAppUpdateRequired moves the
 * state to UPDATE, and startInstaller builds the installer intent that launchIntent starts before
 * the navigator exits. setState publishes each state change to data binding.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.databinding.BaseObservable;

import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.lite.domain.model.Intro;
import com.samsung.android.mateagent.lite.domain.model.StartData;
import com.samsung.android.mateagent.lite.domain.model.UiDataLiteUx;
import com.samsung.android.mateagent.lite.domain.update.AccessoryDataLoader;
import com.samsung.android.mateagent.lite.domain.update.AppUpdateRequiredChecker;
import com.samsung.android.mateagent.lite.domain.update.InstallerLauncher;
import com.samsung.android.mateagent.lite.domain.update.RepoDownloadFetcher;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.AnimationTimer;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.ContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;

public final class StartViewModel extends BaseObservable {

    @InjectField
    public Context mContext;

    @InjectField
    DatabaseManager model;

    @InjectField
    AccessoryDataLoader repository;

    @InjectField
    private AppUpdateRequiredChecker updateRequiredUseCase;

    @InjectField
    private RepoDownloadFetcher appUpdateUseCase;

    @InjectField
    private InstallerLauncher installerLauncher;

    public Start.Navigator navigator;
    /**
     * Supplies the context for the connectivity checks, which is separate from mContext; mContext
     * is used only to start the installer activity.
     */
    ContextHolder environment;

    private SettingPreferenceKeys preferences;
    UiDataLiteUx uiData;
    private AnimationTimer introTimer;

    /**
     * Written only through setState inside this class, and null until its first call;
     * setIntroTimer treats null as not being in the intro.
     */
    public Start.State state;

    public Bitmap bitmap;
    public StartData startData;
    AccessoryData mAccessoryData;

    StartViewModel(EventReceiver eventReceiver, Start.Navigator navigator, AccessoryData accessoryData,
                   StartData startData, ContextHolder environment, SettingPreferenceKeys preferences) {
        // Hands this instance to the event receiver before any of the fields below are assigned.
        eventReceiver.onEvent(this);
        this.navigator = navigator;
        mAccessoryData = accessoryData;
        this.startData = startData;
        this.environment = environment;
        this.preferences = preferences;
    }

    public final void startApp() {
        Logger.debug("lite_StartViewModel", "setView()");

        // Each failed check shows one dialog and returns, so no view is set.
        if (!ConnectivityUtil.isNetworkConnected(environment.mContext)) {
            Logger.warn("lite_StartViewModel", "startUpdate() failed - no network");
            navigator.showErrorDialog(10);
            return;
        }

        if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(environment.mContext)) {
            Logger.warn("lite_StartViewModel", "startUpdate() failed - wifi only");
            navigator.showErrorDialog(11);
            return;
        }

        // When startData is null, nothing is shown at all.
        if (startData != null) {
            Intro intro = startData.getIntro();
            // A missing intro, a null skip type or an intro type of 0 goes straight to the start
            // view. For example, an intro of type 2 with a null skip type still skips the intro.
            if (intro == null || intro.getSkipType() == null || intro.getType() == 0) {
                Logger.warn("lite_StartViewModel", "INTRO IS NULL");
                navigator.setStartView(startData);
                return;
            }

            navigator.setIntroView(startData);
            // Only APPLY_SKIP schedules the skip button at once; every other skip type shows the
            // intro without it.
            switch (startData.getIntro().getSkipType()) {
                case APPLY_SKIP:
                    navigator.scheduleIntroSkipButton();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The timer is created once and then reused, so later calls resume it. startData and its intro
     * must be non-null here. The period is multiplied by 1000, so a period of 5 becomes 5000.
     */
    public final void startIntroTimer() {
        if (introTimer == null) {
            introTimer = new AnimationTimer(startData.getIntro().getPeriod() * 1000);
            // Each tick callback from the timer is routed to onIntroTimerFinished, with the left
            // time cast to int.
            introTimer.tickCallback = leftTime -> onIntroTimerFinished((int) leftTime);
        }
        introTimer.startTicking();
    }

    private void onIntroTimerFinished(int leftTime) {
        Logger.debug("lite_StartViewModel", "startTimer:onFinish()");

        // Intro type 1 ends the intro as if skip were pressed, and that has no effect unless the
        // state is INTRO. Any other type only shows the skip button.
        if (startData.getIntro().getType() == 1) {
            onSkipClicked();
        } else {
            navigator.scheduleIntroSkipButton();
            // Dropping the timer makes the next startIntroTimer build a new one, and setIntroTimer
            // does nothing until then.
            if (introTimer != null) {
                introTimer.cancel();
                introTimer = null;
            }
        }
    }

    public final void checkAppUpdateRequired() {
        // The result arrives in onAppUpdateRequired.
        updateRequiredUseCase.load(this::onAppUpdateRequired);
    }


    private void startInstaller(AppUpdateResult appUpgrade) {
        Logger.debug("lite_StartViewModel", "startInstaller()");
        // An unavailable update hides the progress and puts the state back to UPDATE.
        if (!appUpgrade.isAvailable()) {
            navigator.hideProgressAndShowFailure();
            setState(Start.State.UPDATE);
            return;
        }

        // Result code 703 stops here with error dialog 4 and leaves the state as it is.
        if (appUpgrade.getResultCode() == 703) {
            Logger.warn("lite_StartViewModel", "startInstaller() failed - storage no enough");
            navigator.showErrorDialog(4);
            return;
        }

        // mAccessoryData must be non-null, because its internal state supplies the serial number
        // and service ID extras.
        final AccessoryData accessoryData = mAccessoryData;

        final ComponentName componentName = new ComponentName("com.samsung.android.friendsinstaller", "com.samsung.android.friendsinstaller.InstallerActivity");
        final Intent intent = new Intent();
        intent.setAction("friends.intent.action.INSTALLER_START");
        // setFlags replaces any earlier flags. NEW_TASK is added later with addFlags, so it joins
        // these two flags instead of replacing them.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | // 0x04000000
                        Intent.FLAG_ACTIVITY_SINGLE_TOP // 0x20000000
        );
        intent.putExtra("Sender", "SplashFragment");
        intent.putExtra("AppID", appUpgrade.appId);
        intent.putExtra("Download Url", appUpgrade.downloadUri);
        // The content size is sent as a string, not as a number.
        intent.putExtra("Content Size", String.valueOf(appUpgrade.getContentSize()));
        intent.putExtra("Signature", appUpgrade.signature);
        intent.putExtra("Serial Number", AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        intent.putExtra("Service ID", AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        intent.putExtra("Service Type", accessoryData.getServiceType());
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launcher hands an intent back through launchIntent; a null intent starts nothing and
        // the navigator does not exit.
        installerLauncher.launch(intent, this::launchIntent);
    }

    private void onAppUpdateRequired(Boolean required) {
        Logger.debug("lite_StartViewModel", "onAppUpdateRequired() required[%s]", required);
        // Only true changes the state; false leaves the earlier state in place.
        if (required) {
            setState(Start.State.UPDATE);
        }
    }

    public final void onSkipClicked() {
        // Skip is ignored outside the intro, so a timer callback that arrives late cannot switch
        // away from a screen other than the intro.
        if (state == Start.State.INTRO) {
            Logger.debug("lite_StartViewModel", "onSkipClicked()");
            navigator.setStartView(startData);
        }
    }

    public final void onExitClicked() {
        Logger.debug("lite_StartViewModel", "onExitClicked()");

        // With a floating button path, the navigator goes home and startData stays open. Only the
        // plain exit path closes startData, and it does so after the navigator exits.
        if (isSupportFab()) {
            navigator.goHome();
            return;
        }

        navigator.exit();
        startData.close();
    }

    public final void setState(Start.State state) {
        // A request for INTRO is stored as START when startData does not support an intro.
        // startData must be non-null when INTRO is requested.
        if (state == Start.State.INTRO && !startData.isSupportIntro()) {
            state = Start.State.START;
        }

        this.state = state;

        Logger.debug("lite_StartViewModel", "setState() %s", state.name());
        // Data binding is notified only after the new state has been stored.
        notifyPropertyChanged(28);
    }

    public final void setIntroTimer(boolean isStart) {
        Logger.debug("lite_StartViewModel", "setIntroTimer()" + isStart);
        // Pause and resume apply only during the intro; if no timer exists yet, both do nothing.
        if (state == null || !state.equals(Start.State.INTRO)) {
            return;
        }

        if (introTimer != null) {
            if (isStart) {
                introTimer.startTicking();
            }else {
                // Pausing uses cancelAndAdjustTarget and keeps the timer, so a later true resumes
                // it.
                introTimer.cancelAndAdjustTarget();
            }
        }
    }

    private void launchIntent(Intent intent) {
        if (intent != null) {
            mContext.startActivity(intent);
            // The navigator exits only after the activity start call has returned.
            navigator.exit();
        }
    }

    public final void startUpdate() {
        Logger.debug("lite_StartViewModel", "startUpdate()");

        if (!ConnectivityUtil.isNetworkConnected(environment.mContext)) {
            Logger.warn("lite_StartViewModel", "startUpdate() failed - no network");
            navigator.showErrorDialog(10);
            return;
        }

        if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(environment.mContext)) {
            Logger.warn("lite_StartViewModel", "startUpdate() failed - wifi only");
            navigator.showErrorDialog(11);
            return;
        }
        // Runs the same checks as startApp, then hands the fetched result to startInstaller.
        appUpdateUseCase.load(this::startInstaller);
    }

    public final boolean isSupportFab() {
        // Both the floating button object and its path must be present.
        return (startData.getFab() != null) && (startData.getFab().getPath() != null);
    }

    /**
     * Call only when getFab is non-null, for example after isSupportFab has returned true.
     */
    public final String getFabPath() {
        if (startData.getFab().getPath() == null) {
            return null;
        }

        return startData.getFab().getPath();
    }

}
