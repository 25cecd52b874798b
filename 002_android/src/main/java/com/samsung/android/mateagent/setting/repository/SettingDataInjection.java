/*
 * Picks the concrete data source behind each setting repository interface: LocalDbDataSource for
 * accessory info, LocalPrefDataSource for settings, ContentsLocalDataSource for local contents and
 * LocalDeviceStateDataSource for device state. Each call builds a new instance, so callers that
 * want one shared source must keep and reuse the result.
 */
package com.samsung.android.mateagent.setting.repository;

import android.content.Context;

import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.setting.repository.datasource.ContentsLocalDataSource;
import com.samsung.android.mateagent.setting.repository.datasource.LocalDbDataSource;
import com.samsung.android.mateagent.setting.repository.datasource.LocalDeviceStateDataSource;
import com.samsung.android.mateagent.setting.repository.datasource.LocalPrefDataSource;
import com.samsung.android.mateagent.setting.repository.datasource.SettingDataSource;
import com.samsung.android.matecommon.library.util.Logger;

public class SettingDataInjection {

    public static SettingDataSource.AccessoryInfoDataSource createInfoDataSource(Context context) {
        return new LocalDbDataSource(context);
    }

    /**
     * Needs no Context, unlike the info and device-state factories.
     */
    public static SettingDataSource.AccessorySettingDataSource createSettingDataSource() {
        return new LocalPrefDataSource();
    }

    /**
     * The type, logger and preference store are handed to the new source as given.
     */
    public static SettingDataSource.AccessoryLocalContentsDataSource createLocalContentsDataSource(
            int type, Logger logger, PreferenceStoreImpl preferenceStore) {
        return new ContentsLocalDataSource(type, logger, preferenceStore);
    }

    public static SettingDataSource.DeviceStateDataSource createDeviceStateDataSource(Context context) {
        return new LocalDeviceStateDataSource(context);
    }

}
