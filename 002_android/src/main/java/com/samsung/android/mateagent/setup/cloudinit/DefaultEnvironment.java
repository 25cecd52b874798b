package com.samsung.android.mateagent.setup.cloudinit;

import android.content.Context;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.settings.AgentSettings;
import com.samsung.android.mateagent.common.util.DeviceInfo;
import com.samsung.android.mateagent.db.DatabaseManager;
import com.samsung.android.mateagent.helper.preference.PreferenceManager;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.DeviceUtil;

/**
 * Reads and writes setup state through app-wide settings, preferences, device info and the local
 * database.
 */
public final class DefaultEnvironment implements SetupContracts.Environment {

    private final Context mContext;

    public DefaultEnvironment(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSetupRequired() {
        // Setup is needed only on Wi-Fi-only builds and only when the device is not restricted.
        return AgentSettings.isWifiOnly() && !DeviceUtil.isRestrictedDevice(mContext);
    }

    @Override
    public boolean isNetworkPermissionAsked() {
        return PreferenceManager.getInstance().getBoolean("key_ask_permission_of_network_use", false);
    }

    @Override
    public void setSoftwareUpdateSource() {
        // Records value 4 as the software update source.
        PreferenceManager.getInstance().putInt("software_update_from", 4);
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        // Passes null as the second argument to updateSerialNumber.
        DatabaseManager.getDbManager(mContext).updateSerialNumber(serialNumber, null);
    }

    @Override
    public AccessoryData getAccessoryData() {
        return ActivationPolicy.getActivatedAccessory();
    }

    @Override
    public String getOsVersion() {
       return DeviceInfo.getOsVersion();
    }

    @Override
    public void setAutoUpdateEnabled(boolean enabled) {
        // The auto-update toggle is stored as the marketing-info setting.
        AgentSettings.setMarketingInfo(enabled);
    }

    @Override
    public void setAutoInstallEnabled(boolean enabled) {
        // The auto-install toggle is stored as the legal-agreement setting.
        AgentSettings.setLegalPosAgree(enabled);
    }

    @Override
    public boolean isWifiConnected() {
        return DeviceInfo.isWifiConnected(mContext);
    }

    @Override
    public boolean isMobileDataConnected() {
        return DeviceInfo.isMobileDataConnected(mContext);
    }

    @Override
    public boolean isRoaming() {
        return DeviceInfo.isRoaming(mContext);
    }

    @Override
    public boolean isServiceRegistered(String serialNumber) {
        return DatabaseManager.getDbManager(mContext).isServiceRegistered(serialNumber);
    }

    @Override
    public boolean hasRegisteredServices() {
        // Passes true to getServiceCount and reports whether the count is above zero.
        return DatabaseManager.getDbManager(mContext).getServiceCount(true) > 0;
    }
}
