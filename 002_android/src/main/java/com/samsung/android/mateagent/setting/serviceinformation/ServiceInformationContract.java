package com.samsung.android.mateagent.setting.serviceinformation;

import android.content.Context;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.BaseView;

/**
 * Contract between the service information screen and its presenter: the View renders dialogs,
 * switches and texts, and the Presenter holds the state and answers user actions.
 */
public interface ServiceInformationContract {


    /**
     * States the presenter reports to the View through showServiceState or showServiceResult,
     * covering update results, network errors, removal results and progress dialogs.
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
     * Tells showMemoryFullMenu which control opened the memory-full prompt, so the View can
     * respond for that control.
     */
    enum InvokedMenuOfMemoryFull{
        MASTER_SWITCH,
        THEME_SWITCH,
        THEME_MENU
    }

    /**
     * Number of downloaded themes, grouped as none, exactly one, or two or more.
     */
    enum ThemeContentState {
        NO_THEME_DOWNLOADED,
        ONLY_ONE_THEME_DOWNLOADED,
        TWO_OR_MORE_THEMES_DOWNLOADED
    }

    /**
     * Presenter side of the screen. Getters feed the View's texts and enabled states, and the
     * on...() methods are the callbacks for user actions.
     */
    interface Presenter {
        boolean isServiceAvailable();
        boolean isContentInstalled();
        boolean canRemoveService();
        String getServiceNameText();
        String getResourceText();
        void onUpdateClicked();
        void onRemoveClicked();
        void onRestoreClicked();

        boolean isMasterSwitchOn();
        boolean isThemeSwitchOn();

        boolean isUpdateAvailable();
        boolean isRemoveAvailable();
        boolean isDownloadAvailable();
        boolean isEraseAvailable();

        boolean isMemoryFull();
        boolean isThemeInstalled();
        boolean isSetupWizardRunning();
        boolean isUpdateRunning();

        boolean isProcessing();
        void onPrimaryAction();
        void onSecondaryAction();
        void onThemeAction();
        void onMenuClick();
        void onDownloadClick();
        void onEraseClick();
        void onNetworkRetry();
        void onDialogDismiss();
        void onConfirmClick();
        boolean isServiceActive();
        void onRefresh();
        String getVersionText();
        String getStatusText();
        String getDateText();
        String getPeriodText();
        long getExpiryMillis();
        String getSubText();

        boolean hasNetwork();
        boolean isDetectedAccessory();
        boolean isFirstRun();
        void setSyncTime(long millis);
        void setRetryTime(long millis);
        void setMasterSwitch(boolean on);
        void setThemeSwitch(boolean on);
        void setEraseRequired(boolean required);
        void setDownloadRequired(boolean required);
        void setProcessing(boolean on);
        void setRunning(boolean on);
        void setVisible(boolean on);
        void setUpdateRequired(boolean on);

        /**
         * Per-service lookups keyed by serviceId. getStateValue reads a stored value by its key.
         */
        long getStateValue(String key);
        String getContentVersion(int serviceId);
        String getCpUrlPolicy(int serviceId);
        String getCpUrlTerms(int serviceId);
        long getServiceRefreshTimestamp(int serviceId);
        void onServiceSelected(int serviceId);
        void setAccessory(AccessoryData accessory);
        String getServerResourceId(int serviceId, String key);
        void onResumed();
    }

    /**
     * View side of the screen. It needs a Context from getContext, and getSerialNumber and
     * getServiceId identify the accessory and service shown.
     */
    interface View extends BaseView<Presenter> {
        void dismissDialog();
        void showNoNetworkDialog();
        void showUnknownErrorDialog();
        android.content.Context getContext();
        void showRemoveServiceSuccess();
        void showRemoveServiceFailed();
        void showProcessingDialog();
        void hideProcessingDialog();
        void showDownloadingDialog();
        void showErasingDataDialog();
        void showUpdateRunning();
        void showSetupWizardRunning();
        boolean isWatchConnected();
        void showConnectWatch();
        void showWatchFaceApplied();
        void showRestoreTheme();
        void showMemoryFullDialog();
        void hideMemoryFullDialog();
        void refreshMenu();
        void showMemoryFullMenu(InvokedMenuOfMemoryFull invokedMenuOfMemoryFull);
        void showServiceState(ServiceInformationState state);
        void showServiceResult(ServiceInformationState state);
        void updateMenuText(boolean erase, String themeName);

        /**
         * themeVisible and themeOn are passed separately, so the theme switch can be hidden while
         * keeping a checked state.
         */
        void updateSwitches(boolean masterOn, boolean themeVisible, boolean themeOn);
        void setMasterSwitchEnabled(boolean on);
        void setThemeSwitchEnabled(boolean on);
        void setServiceName(String name);
        void setStatusVisible(boolean visible);
        void setRemoveEnabled(boolean required);
        void setUpdateEnabled(boolean on);
        void setSwitchChecked(boolean on);
        void setEraseEnabled(boolean required);
        void setDownloadEnabled(boolean on);
        void setVisible(boolean on);
        String getSerialNumber();
        int getServiceId();

        /**
         * Both take an int id for the version and status texts.
         */
        void setServiceVersion(int versionId);
        void setServiceStatus(int statusId);
    }
}
