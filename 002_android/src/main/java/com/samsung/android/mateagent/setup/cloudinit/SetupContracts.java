/*
 * Declares the contracts the setup flow works through. Environment covers device, network and
 * preference state, CloudDataSource covers server requests and URLs, and LocalDataSource covers
 * locally held setup state. Both data sources report asynchronous results through InitDataCallback
 * or listeners rather than return values, and each has a dispose method.
 */
package com.samsung.android.mateagent.setup.cloudinit;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.datasource.model.SetupState;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks.ErrorListener;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks.SuccessListener;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;

import java.util.function.Consumer;

public interface SetupContracts {
    /**
     * Answers device and connectivity questions, and writes settings and accessory state for the
     * setup flow.
     */
    interface Environment {

        boolean isSetupRequired();
        boolean isNetworkPermissionAsked();

        void setSoftwareUpdateSource();

        AccessoryData getAccessoryData();

        String getOsVersion();
        void setAutoUpdateEnabled(boolean value);
        boolean isWifiConnected();
        boolean isMobileDataConnected();
        boolean isRoaming();
        boolean isSettingEnabledA();
        boolean isSettingEnabledB();
        boolean isSettingEnabledC();
        boolean hasRegisteredServices();
        boolean isServiceRegistered(String serialNumber);
        void setAutoInstallEnabled(boolean value);

        void setSerialNumber(String serial);
    }

    /**
     * Cloud requests keep the last callback passed in and report through it; dispose cancels
     * requests still pending.
     */
    interface CloudDataSource {
        boolean isModelAvailable();
        String getTncUrl();
        String getPpUrl();
        String getPduUrl();
        String getEulaUrl();
        /**
         * Takes a policy the caller already holds instead of fetching one; the remaining request's
         * result still goes to the callback.
         */
        void requestPolicy(int serviceId, String serialNumber, RepoGetPolicy policy, InitDataCallback callback);
        void fetchDeviceInfo(int serviceId, String serialNumber, InitDataCallback callback);
        void fetchAccountInfo(int serviceId, String serialNumber, InitDataCallback callback);
        void dispose();
    }

    /**
     * The local counterpart to CloudDataSource; requestAuthData reports through InitDataCallback,
     * and updateResInfo and requestRegister report through the given listeners.
     */
    interface LocalDataSource {
        boolean isPolicyRequired();
        boolean isModelAvailable();
        void updateResInfo(boolean checkAgentSupport, String serviceOnboardNumber, ErrorListener errorListener);
        SetupState getSetupState(int serviceId, String serviceOnboardNumber);
        void requestAuthData(int serviceId, String serviceOnboardNumber, InitDataCallback callback);
        void requestRegister(int serviceId, String serviceOnboardNumber, SuccessListener repoGetPolicyListener);
        void runWithErrorHandler(String tag, Runnable r, Consumer<Throwable> exception_handler);
        void dispose();
    }
}
