/*
 * Declares the contract between a service information screen and the logic behind it, as a View
 * and a Presenter interface plus three enums. The View is a BaseView typed on Presenter and
 * exposes what the screen can do: dialogs, progress, switch and menu states, and reads such as the
 * serial number, service id and an Android Context. The Presenter exposes queries for what the
 * screen shows, handlers for user actions, and setters for flags. ServiceInformationState values
 * go to View.showState and View.showDialog, and InvokedMenuOfMemoryFull goes to the one-argument
 * showMemoryFullDialog.
 */
package com.samsung.android.mateagent.setting.serviceinformation;

import android.content.Context;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.BaseView;

public interface ServiceInformationContract {


    /**
     * One value type covers both finished outcomes, such as an update succeeding, failing or
     * already being current, and ongoing conditions, such as the processing, downloading and
     * erasing dialogs. This lets showState and showDialog share a single parameter.
     */
    enum ServiceInformationState {
        CONTENT_UPDATE_SUCCESS,
        CONTENT_UPDATE_FAILED,
        CONTENT_UPDATE_LATEST_VERSION,
        NO_NETWORK,
        NO_NETWORK_CONNECTION,
        UNKNOWN_ERROR,
        REMOVE_SERVICE_SUCCESS,
        REMOVE_SERVICE_FAILED,
        RESTORE_THEME,
        DIALOG_PROCESSING,
        DIALOG_DOWNLOADING,
        DIALOG_ERASING_DATA,
        PROCESSING_WAIT,
        CONNECT_WATCH,
        WATCH_FACE_APPLIED,
        UPDATE_SERVICE_RUNNING,
        SETUPWIZARD_RUNNING
    }

    /**
     * Names the control whose action ran into full memory. The one-argument
     * View.showMemoryFullDialog takes it, while the no-argument overload carries no origin.
     */
    enum InvokedMenuOfMemoryFull{
        MASTER_SWITCH,
        THEME_SWITCH,
        THEME_MENU
    }

    /**
     * Sorts the number of downloaded themes into zero, exactly one, or two or more, so any count
     * maps to exactly one value.
     */
    enum ThemeContentState {
        NO_THEME_DOWNLOADED,
        ONLY_ONE_THEME_DOWNLOADED,
        TWO_OR_MORE_THEMES_DOWNLOADED
    }

    interface Presenter {
        boolean isServiceAvailable();
        boolean isContentInstalled();
        boolean canRemoveService();
        String getServiceNameText();
        String getResourceText();
        void onContentUpdateClicked();
        void onDeleteServiceClicked();
        void onRestoreClicked();

        boolean isMasterSwitchOn();
        boolean isThemeSwitchOn();

        boolean isUpdateAvailable();
        boolean isRemoveAvailable();
        boolean isDownloadAvailable();
        boolean isEraseAvailable();

        boolean isMemoryFull();
        boolean isThemeApplied();
        boolean isSetupWizardRunning();
        boolean isUpdateRunning();

        boolean isProcessing();
        void onDetailMenuClicked();
        void onExtraMenuClicked();
        void applyTheme();
        void onSubMenuClicked();
        void onConnectWatchClicked();
        void onEraseClick();
        void onNetworkRetry();
        void onDialogDismiss();
        void onConfirmClick();
        boolean isActivatedAccessory();
        void onRefresh();
        String getFirmwareVersion();
        String getStatusText();
        String getExpiredTime();
        String getRegisteredTime();
        long getExpiryMillis();
        String getThemeDescription();

        boolean hasNetwork();
        boolean isMatchedAccessory();
        boolean isFirstRun();
        /**
         * Times here and in setRetryTime are passed in milliseconds.
         */
        void setSyncTime(long millis);
        void setRetryTime(long millis);
        void onMasterSwitchChanged(boolean on);
        void onThemeSwitchChanged(boolean on);
        void setEraseRequired(boolean required);
        void setDownloadRequired(boolean required);
        void setProcessing(boolean on);
        void setRunning(boolean on);
        void setVisible(boolean on);
        void setUpdateRequired(boolean on);

        /**
         * Looks up a stored numeric state by string key and returns it as a long.
         */
        long getStateValue(String key);
        String getContentVersion(int serviceId);
        String getCpUrlPolicy(int serviceId);
        String getCpUrlTerms(int serviceId);
        long getContentUpdatedTime(int serviceId);
        void onServiceSelected(int serviceId);
        void setAccessoryData(AccessoryData accessory);
        /**
         * Resolves a resource id from both the service id and a string key, so the same key can
         * map differently per service.
         */
        String getResourceId(int serviceId, String key);
        void onResumed();

        /**
         * The presenter's own steps, driven by the service information fragment.
         */
        void initServiceInfo();
        void initContentsState();
        void updateContentsState();
        void initDetailedFeatureList();
        void initServiceFeature();
        boolean isFeature2048Supported();
        /**
         * Features are handled as a long bit set: addServiceFeature and removeServiceFeature take
         * the bits to change. getServiceFeature returns the set for a serial number, and
         * getSupportingFeature returns the supported set.
         */
        void addServiceFeature(long bits);
        void removeServiceFeature(long bits);
        void updateSupportingFeature(int serviceId);
        void switchTheme(boolean animate);
        void setMenuEnabled(boolean enabled);
        void onOptionSwitchChanged(boolean isChecked);
        void onFragmentDestroyed();
        void onDynamicLockSwitchChanged(boolean checked);
        boolean isRestoreNeeded();
        boolean isAnyFeatureApplied();
        boolean isNoFeatureSupported();
        boolean isSupportingFeatureAvailable();
        boolean isFirmwareVersionMenuNeeded();
        boolean isAccNoneDetachSvcType();
        boolean isDynamicLockApplied();
        boolean isFeature4096Applied();
        boolean isDynamicLockUnsupported();
        boolean isSupportTheme();
        /**
         * The parameter is named plugged, while the getter that pairs with this setter is
         * isFsInitialized.
         */
        void setFsInitialized(boolean plugged);
        boolean isFsInitialized();
        void setMatchedAccessory(boolean matched);
        String getAccessoryName(int serviceId);
        String getAccessoryModelName(int serviceId);
        boolean isAutoOpenAppMenuNeeded();
        boolean isAutoOpenAppApplied();
        String getAutoOpenAppName();
        String getSelectedAutoOpenAppName();
        boolean isStorageAvailable();
        long getServiceFeature(String serialNumber);
        long getSupportingFeature();
        String getSelectedThemePkgName();
    }

    /**
     * getSerialNumber and getServiceId tell the presenter which accessory and service the screen
     * shows. getViewContext supplies the Context for any platform calls.
     */
    interface View extends BaseView<Presenter> {
        void dismissDialog();
        void showNoNetworkDialog();
        void showErrorMessage();
        android.content.Context getViewContext();
        void showRemoveServiceSuccess();
        void showRemoveServiceFailed();
        void showProgressView();
        void hideProgressView();
        void showDownloadingDialog();
        void showErasingDataDialog();
        void showUpdateRunning();
        void showSetupOngoing();
        boolean isWatchConnected();
        void showConnectWatch();
        void showWatchFaceApplied();
        void showRestoreView();
        void showMemoryFullDialog();
        void hideMemoryFullDialog();
        void refreshOptionsMenu();
        /**
         * Overload of the no-argument showMemoryFullDialog that also says which control triggered
         * it.
         */
        void showMemoryFullDialog(InvokedMenuOfMemoryFull invokedMenuOfMemoryFull);
        void showState(ServiceInformationState state);
        void showDialog(ServiceInformationState state);
        void updateMenuText(boolean erase, String themeName);

        /**
         * Sets all three switch states in one call: the master switch, whether the theme switch is
         * visible, and whether it is on.
         */
        void updateSwitches(boolean masterOn, boolean themeVisible, boolean themeOn);
        void setMasterSwitchEnabled(boolean on);
        void setThemeSwitchEnabled(boolean on);
        void setServiceName(String name);
        void setStatusVisible(boolean visible);
        void setRemoveEnabled(boolean required);
        void setContentUpdateMenuEnabled(boolean on);
        void setMasterSwitchChecked(boolean on);
        void setEraseEnabled(boolean required);
        void setDownloadEnabled(boolean on);
        void setVisible(boolean on);
        String getSerialNumber();
        int getServiceId();

        void setServiceVersion(int versionId);
        void setServiceStatus(int statusId);

        /**
         * What the presenter asks of the screen besides the calls above.
         */
        boolean isAdded();
        void finish();
        void initView(int serviceId);
        void reloadView();
        void releaseView();
        void setReloadPending();
        void clearFeatureList();
        void setThemeMenuVisible(boolean visible);
        void setFeature4096MenuVisible(boolean visible);
        void setFeature2048MenuVisible(boolean visible);
        void setMenuEnabled(boolean enabled);
        void setThemeSwitchChecked(boolean checked);
        void setDynamicLockSwitchChecked(boolean checked);
        void setOptionSwitchChecked(boolean checked);
        void refreshThemeMenu();
        void switchTheme(boolean animate, String themePackageName);
        void showNotReadyView();
        void showSubMenu();
        void showDetailMenu();
        void showExtraMenu();
        void showAutoUpdateNotice();
        /**
         * The dialog receives the requested switch state together with theme support and whether
         * another accessory is activated.
         */
        void showMasterSwitchDialog(boolean isChecked, boolean isSupportTheme, boolean isOtherAccActivated);
        void applyAllContents(boolean isApply);
        void connectWatch(int connectAction);
        /**
         * Removal is addressed by serial number, not by service id.
         */
        void removeService(String serialNumber);
    }
}
