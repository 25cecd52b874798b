package com.samsung.android.mateagent.setup.cloudinit;

import android.content.Context;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;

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
        // The Wi-Fi-only warning is needed only when Wi-Fi-only is set and Wi-Fi is not connected.
        return SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(mContext);
    }

    @Override
    public boolean isNetworkPermissionAsked() {
        return MatePreference.getInstance().getBoolean("key_ask_permission_of_network_use", false);
    }

    @Override
    public void setSoftwareUpdateSource() {
        // Records value 4 as the software update source.
        MatePreference.getInstance().putInt("software_update_from", 4);
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        // Passes null as the reason to setBlockedAcc, which clears a refusal stored for the serial.
        DbManagerProvider.getDbManager(mContext).setBlockedAcc(serialNumber, null);
    }

    @Override
    public AccessoryData getAccessoryData() {
        return ActivationPolicy.getActivatedAccessory2();
    }

    @Override
    public String getOsVersion() {
       return DeviceInfo2.getOsVersion();
    }

    @Override
    public void setAutoUpdateEnabled(boolean enabled) {
        // The auto-update toggle is stored as the marketing-info setting.
        SettingPreferenceUtil.setMarketingInfo(enabled);
    }

    @Override
    public void setAutoInstallEnabled(boolean enabled) {
        // The auto-install toggle is stored as the legal-agreement setting.
        SettingPreferenceUtil.setLegalPosAgree(enabled);
    }

    @Override
    public boolean isWifiConnected() {
        return ConnectivityUtil.isWifiConnected(mContext);
    }

    @Override
    public boolean isMobileDataConnected() {
        return ConnectivityUtil.isMobileConnected(mContext);
    }

    @Override
    public boolean isRoaming() {
        return DeviceInfo2.isRoaming(mContext);
    }

    /**
     * A: Japanese device (sales code); B: network use needs the user's permission (China);
     * C: the device is in retail (shop) mode.
     */
    @Override
    public boolean isSettingEnabledA() {
        return DeviceInfo2.isJapanDevice(mContext);
    }

    @Override
    public boolean isSettingEnabledB() {
        return SecurityUtils.isChinaMatched(mContext);
    }

    @Override
    public boolean isSettingEnabledC() {
        return DeviceInfo2.isShopMode(mContext);
    }

    @Override
    public boolean isServiceRegistered(String serialNumber) {
        return DbManagerProvider.getDbManager(mContext).isBlockedAccessory(serialNumber);
    }

    @Override
    public boolean hasRegisteredServices() {
        // Passes true to countAccessories and reports whether the count is above zero.
        return DbManagerProvider.getDbManager(mContext).countAccessories(true) > 0;
    }
}
