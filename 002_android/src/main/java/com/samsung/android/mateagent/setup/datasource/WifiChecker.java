/*
 * Wraps a SetupContracts.Environment and forwards all sixteen methods unchanged, returning the
 * delegate's results. Even for checks such as isWifiConnected or isRoaming it reads no network
 * state itself. The delegate, for example the DefaultEnvironment from
 * SetupDataProvider.createInitSource, answers every query.
 */
package com.samsung.android.mateagent.setup.datasource;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.cloudinit.SetupContracts;

public final class WifiChecker implements SetupContracts.Environment {
    /**
     * Set only in the constructor; there is no other state.
     */
    private SetupContracts.Environment delegateInit;

    /**
     * Not null-checked; a null delegate fails on the first call.
     */
    public WifiChecker(SetupContracts.Environment delegateInit) {
        this.delegateInit = delegateInit;
    }

    @Override
    public boolean isSetupRequired() {
        return this.delegateInit.isSetupRequired();
    }
    @Override
    public boolean isNetworkPermissionAsked() {
        return this.delegateInit.isNetworkPermissionAsked();
    }
    @Override
    public void setSoftwareUpdateSource() {
        // The setters change state only in the delegate. The wrapper caches nothing, so later
        // getters see whatever the delegate stores.
        this.delegateInit.setSoftwareUpdateSource();
    }
    @Override
    public void setSerialNumber(String serialNumber) {
        this.delegateInit.setSerialNumber(serialNumber);
    }
    @Override
    public boolean isSettingEnabledA() {
        return this.delegateInit.isSettingEnabledA();
    }
    @Override
    public boolean isSettingEnabledB() {
        return this.delegateInit.isSettingEnabledB();
    }
    @Override
    public boolean isSettingEnabledC() {
        return this.delegateInit.isSettingEnabledC();
    }
    @Override
    public boolean isWifiConnected() {
        return this.delegateInit.isWifiConnected();
    }
    @Override
    public boolean isMobileDataConnected() {
        return this.delegateInit.isMobileDataConnected();
    }
    @Override
    public boolean isRoaming() {
        return this.delegateInit.isRoaming();
    }
    @Override
    public boolean isServiceRegistered(String serviceName) {
        // serviceName is passed through unchecked, so null handling is left to the delegate.
        return this.delegateInit.isServiceRegistered(serviceName);
    }
    @Override
    public boolean hasRegisteredServices() {
        return this.delegateInit.hasRegisteredServices();
    }
    @Override
    public AccessoryData getAccessoryData() {
        return this.delegateInit.getAccessoryData();
    }
    @Override
    public String getOsVersion() {
        return this.delegateInit.getOsVersion();
    }
    @Override
    public void setAutoUpdateEnabled(boolean enabled) {
        this.delegateInit.setAutoUpdateEnabled(enabled);
    }
    @Override
    public void setAutoInstallEnabled(boolean enabled) {
        this.delegateInit.setAutoInstallEnabled(enabled);
    }
}
