package com.samsung.android.mateagent.setting.repository.datasource;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;

/**
 * Stateless. Every call reads or writes shared preferences directly, so separate instances always
 * see the same values.
 */
public class LocalPrefDataSource implements SettingDataSource.AccessorySettingDataSource {
    @Override
    public final boolean isAutoUpdate() {
        // Returns the Wi-Fi-only preference, and setAutoUpdate writes that same preference.
        return SettingPreferenceUtil.isWifiOnly();
    }

    @Override
    public final boolean isNotificationOn() {
        // Returns the legal agreement flag that setLocked writes.
        return SettingPreferenceUtil.isLegalPosAgree();
    }

    @Override
    public final void setNotified(boolean agree) {
        SettingPreferenceUtil.setShowNotificationPanel(agree);
    }

    @Override
    public final boolean isRegistered() {
        return EnfAccount.isRegistered();
    }

    @Override
    public final void setAutoUpdate(boolean useWifiOnly) {
        SettingPreferenceUtil.setWifiOnly(useWifiOnly);
    }

    @Override
    public final void setLocked(boolean agreed) {
        SettingPreferenceUtil.setLegalPosAgree(agreed);
    }
}
