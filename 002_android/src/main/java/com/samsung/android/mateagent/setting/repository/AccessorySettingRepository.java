/*
 * Passes each AccessorySettingDataSource query and setter straight to the source given at
 * construction. Paired calls such as isAutoUpdate and setAutoUpdate therefore read and write
 * through that one source, and nothing is stored here.
 */
package com.samsung.android.mateagent.setting.repository;

import com.samsung.android.mateagent.setting.repository.datasource.SettingDataSource;

public class AccessorySettingRepository implements SettingDataSource.AccessorySettingDataSource {

    /**
     * Set once in the constructor; a null source makes every call throw NullPointerException.
     */
    private SettingDataSource.AccessorySettingDataSource dataSource;

    public AccessorySettingRepository(SettingDataSource.AccessorySettingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final boolean isNotificationOn() {
        return dataSource.isNotificationOn();
    }

    @Override
    public final void setNotified(boolean enabled) {
        dataSource.setNotified(enabled);
    }

    @Override
    public final boolean isRegistered() {
        return dataSource.isRegistered();
    }

    @Override
    public final boolean isAutoUpdate() {
        return dataSource.isAutoUpdate();
    }

    @Override
    public final void setAutoUpdate(boolean enabled) {
        dataSource.setAutoUpdate(enabled);
    }

    @Override
    public final boolean isLocationEnabled() {
        return dataSource.isLocationEnabled();
    }

    @Override
    public final void setLocationEnabled(boolean enabled) {
        dataSource.setLocationEnabled(enabled);
    }

    /**
     * setLocked has no matching getter in this class; the flag goes to the source as given.
     */
    @Override
    public final void setLocked(boolean locked) {
        dataSource.setLocked(locked);
    }
}
