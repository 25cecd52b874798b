/*
 * Maps the settings toggles onto stored preferences through SettingPreferenceUtil, plus the
 * registration state from EnfAccount. The location toggle is the exception: it is a bit in the
 * activated accessory's feature state in the database. The location pair looks up the database
 * manager and the serial on each call and only takes effect while an accessory is activated.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.model.database.DatabaseManager;

/**
 * Stateless. Every call reads or writes shared preferences (the location setting: the database)
 * directly, so separate instances always see the same values.
 */
public class LocalPrefDataSource implements SettingDataSource.AccessorySettingDataSource {
    @Override
    public final boolean isAutoUpdate() {
        // isAutoUpdate and setAutoUpdate read and write the same Wi-Fi-only preference.
        return SettingPreferenceUtil.isWifiOnly();
    }

    @Override
    public final boolean isNotificationOn() {
        // Reads the legal agreement preference that setLocked writes, while setNotified writes a
        // different one, the notification panel flag.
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

    /**
     * The "use current location" setting is the location feature (64) in the feature state of the
     * activated accessory; with no activated accessory it is off.
     */
    @Override
    public final boolean isLocationEnabled() {
        DatabaseManager dbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        String serialNumber = dbManager != null ? dbManager.getActivatedAccessorySerial() : null;
        // A null manager or no activated accessory gives false before the feature state is read.
        return serialNumber != null && BitFlagHelper.hasBit64(dbManager.getFeatureState(serialNumber));
    }

    @Override
    public final void setLocationEnabled(boolean enabled) {
        DatabaseManager dbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        String serialNumber = dbManager != null ? dbManager.getActivatedAccessorySerial() : null;
        // With no manager or no activated accessory the call returns without writing anything.
        if (serialNumber == null) {
            return;
        }
        // The current state is read first so that setting or clearing mask 64L leaves other
        // feature bits as they were: enabling on a state of 1 stores 65, and disabling on 65
        // stores 1.
        long state = dbManager.getFeatureState(serialNumber);
        dbManager.setFeatureState(serialNumber,
                enabled ? BitFlagHelper.setBits(state, 64L) : BitFlagHelper.clearBits(state, 64L));
    }
}
