package com.samsung.android.mateagent.setting.about;

import android.content.Context;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.setting.about.AboutFriendsContract.StringResourceIndex;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository;
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.SimUtil;
import com.samsung.android.matecommon.model.logic.services.RxSvcPolicy;
import com.samsung.android.matecommon.model.logic.services.RxSvcStub;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of the About screen, bound to its layouts. It shows the app name and version, asks the
 * update server whether a newer agent exists and offers the update (or a retry after a network
 * failure), and opens the legal pages, the privacy policy history and the permission list.
 */
public class AboutFriendsPresenter extends BaseObservable implements AboutFriendsContract.Presenter {

    private static final String TAG = "AboutFriendsPresenter";

    /** "Version x.y.z" line. */
    public final ObservableField<String> versionText = new ObservableField<>();
    public final ObservableBoolean versionVisible = new ObservableBoolean();
    /** Result of the update check: up to date, new version, or network failure. */
    public final ObservableField<String> statusText = new ObservableField<>();
    public final ObservableInt statusColor = new ObservableInt();
    /** The status line is shown once a check has a result. */
    public final ObservableBoolean progressVisible = new ObservableBoolean();
    /** "Update" when a newer version exists, "Retry" after a failed check. */
    public final ObservableField<String> buttonText = new ObservableField<>();
    public final ObservableBoolean buttonVisible = new ObservableBoolean();
    public final ObservableBoolean updateButtonEnabled = new ObservableBoolean();
    /** The separate privacy notice button is for the China region only. */
    public final ObservableBoolean chinaRegion = new ObservableBoolean();

    private final AboutFriendsContract.View view;
    private final Logger mLogUtil;
    private final DeviceStateRepository deviceStateRepository;
    private final AccessorySettingRepository settingRepository;
    private final SelfUpdater selfUpdater;
    private final QuickSettingsManager quickSettingsManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean updateAvailable;
    private boolean checking;
    private boolean destroyed;

    public AboutFriendsPresenter(AboutFriendsContract.View view, Logger logUtil,
                                 DeviceStateRepository deviceStateRepository,
                                 AccessorySettingRepository settingRepository,
                                 SelfUpdater selfUpdater, QuickSettingsManager quickSettingsManager) {
        this.view = view;
        this.mLogUtil = logUtil;
        this.deviceStateRepository = deviceStateRepository;
        this.settingRepository = settingRepository;
        this.selfUpdater = selfUpdater;
        this.quickSettingsManager = quickSettingsManager;
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    public final String getFriendsAppName() {
        Context context = context();
        return deviceStateRepository.getPackageLabel(context, context.getPackageName());
    }

    public final void start() {
        Logger.info(TAG, "start()");
        chinaRegion.set("CHN".equalsIgnoreCase(SimUtil.getCountryCodeForPp(context())));
        versionText.set(view.getStringResource(StringResourceIndex.settings_about_galaxy_version)
                + " " + deviceStateRepository.getAppVersionName());
        versionVisible.set(true);
        checkUpdate();
    }

    /**
     * Checks again on return to the screen, unless a check is running or an update is already
     * offered.
     */
    public final void resume() {
        Logger.info(TAG, "resume()");
        if (!checking && !updateAvailable) {
            checkUpdate();
        }
    }

    public final void destroy() {
        Logger.info(TAG, "destroy()");
        destroyed = true;
        disposables.dispose();
        selfUpdater.dispose();
    }

    private void checkUpdate() {
        if (ConnectivityUtil.isNetworkUnavailable(context())) {
            showNetworkError();
            return;
        }
        checking = true;
        buttonVisible.set(false);
        progressVisible.set(false);
        selfUpdater.requestUpdate(this::onUpdateChecked, this::onUpdateCheckFailed);
    }

    private void onUpdateChecked(AppVersionResponse response) {
        checking = false;
        if (destroyed) {
            return;
        }
        updateAvailable = RxSvcStub.isStubVersionTwo(response.getResultCode());
        Logger.info(TAG, "onUpdateChecked() updateAvailable = " + updateAvailable + ", " + response.versionName);
        quickSettingsManager.setNewVersionAvailable(updateAvailable);
        statusColor.set(view.getSubTextColor());
        if (updateAvailable) {
            statusText.set(view.getStringResource(StringResourceIndex.settings_about_galaxy_version_not_updated));
            buttonText.set(view.getStringResource(StringResourceIndex.update));
            buttonVisible.set(true);
            updateButtonEnabled.set(true);
        } else {
            statusText.set(view.getStringResource(StringResourceIndex.settings_about_galaxy_version_updated));
            buttonVisible.set(false);
            updateButtonEnabled.set(false);
        }
        progressVisible.set(true);
    }

    private void onUpdateCheckFailed(Throwable throwable) {
        // The update service reports "no newer version" as a failure without a throwable.
        if (throwable == null) {
            onUpdateChecked(new AppVersionResponse());
            return;
        }
        checking = false;
        Logger.warn(TAG, "onUpdateCheckFailed() " + throwable);
        if (!destroyed) {
            showNetworkError();
        }
    }

    private void showNetworkError() {
        updateAvailable = false;
        statusText.set(view.getStringResource(StringResourceIndex.settings_about_galaxy_version_error_network));
        statusColor.set(view.getUpdateRetryColor());
        progressVisible.set(true);
        buttonText.set(view.getStringResource(StringResourceIndex.retry));
        buttonVisible.set(true);
        updateButtonEnabled.set(true);
    }

    /**
     * Offers the update, or checks again after a failure. With the Wi-Fi-only setting on and no
     * Wi-Fi, the user is told so instead.
     */
    public final void onUpdateButtonClicked() {
        if (!updateAvailable) {
            checkUpdate();
            return;
        }
        if (settingRepository.isAutoUpdate() && !ConnectivityUtil.isWifiConnected(context())) {
            view.createWifiOnlyDialog();
            return;
        }
        view.launchUpdateSettings();
    }

    public final void onSettingsClicked() {
        view.openSettingActivity();
    }

    public final void onUpButtonClicked() {
        view.finishScreen();
    }

    public final void openTermsPage() {
        view.showTermsAndConditions();
    }

    public final void openPrivacyPage() {
        view.showPrivacyPolicy(null);
    }

    public final void openOpenSourcePage() {
        view.showOpenSourceLicenses();
    }

    public final void onLinkClicked() {
        view.showPermissions();
    }

    /**
     * Shows the privacy policy with its posted versions; without the history (no network, server
     * error) the current policy is shown alone.
     */
    public final void loadTnPHistory() {
        if (ConnectivityUtil.isNetworkUnavailable(context())) {
            view.showMessage(view.getStringResource(StringResourceIndex.no_network_connection_found));
            return;
        }
        RxSvcPolicy policy = new RxSvcPolicy(context(), HttpServices.createSecondaryService(),
                EnfRequestOption.getInstance(), chinaRegion.get());
        disposables.add(policy.getTncHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showPrivacyPolicy, throwable -> {
                    Logger.warn(TAG, "loadTnPHistory() " + throwable);
                    view.showPrivacyPolicy(null);
                }));
    }
}
