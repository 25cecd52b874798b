/*
 * Answers device and app state queries by passing each call to the DeviceStateDataSource given at
 * construction. The queries cover developer and test mode, lock screen, power saving, network,
 * Wi-Fi, storage, installed packages, running services, versions, device id, clock and tablet
 * form. Nothing is cached, so each call reads the source again.
 * SettingDataInjection.createDeviceStateDataSource builds a LocalDeviceStateDataSource from a
 * Context.
 */
package com.samsung.android.mateagent.setting.repository;

import android.content.Context;

import com.samsung.android.mateagent.setting.repository.datasource.SettingDataSource;

public class DeviceStateRepository implements SettingDataSource.DeviceStateDataSource {

    /**
     * Set once in the constructor; a null source makes every call throw NullPointerException.
     */
    private SettingDataSource.DeviceStateDataSource dataSource;

    public DeviceStateRepository(SettingDataSource.DeviceStateDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final boolean isDeveloperMode() {
        return dataSource.isDeveloperMode();
    }

    @Override
    public final boolean isPackageInstalled(String packageName) {
        return dataSource.isPackageInstalled(packageName);
    }

    @Override
    public final boolean isLockScreenActive() {
        return dataSource.isLockScreenActive();
    }

    @Override
    public final String getAppVersionName() {
        return dataSource.getAppVersionName();
    }

    @Override
    public final int getAppVersionCode() {
        return dataSource.getAppVersionCode();
    }

    /**
     * The time comes from the source, not from the system clock directly, so a substituted source
     * decides what time callers see.
     */
    @Override
    public final long getCurrentTime() {
        return dataSource.getCurrentTime();
    }

    @Override
    public final boolean isPowerSaving() {
        return dataSource.isPowerSaving();
    }

    /**
     * The only query here that takes a Context; it is passed through on each call and not kept.
     */
    @Override
    public final String getPackageLabel(Context context, String packageName) {
        return dataSource.getPackageLabel(context, packageName);
    }

    @Override
    public final boolean isTablet() {
        return dataSource.isTablet();
    }

    @Override
    public final boolean isTestMode() {
        return dataSource.isTestMode();
    }

    @Override
    public final String getOsVersionName() {
        return dataSource.getOsVersionName();
    }

    @Override
    public final String getDeviceId() {
        return dataSource.getDeviceId();
    }

    @Override
    public final boolean isStorageAvailable() {
        return dataSource.isStorageAvailable();
    }

    @Override
    public final boolean isNetworkAvailable() {
        return dataSource.isNetworkAvailable();
    }

    @Override
    public final boolean isWifiConnected() {
        return dataSource.isWifiConnected();
    }

    @Override
    public final boolean isServiceRunning(String className) {
        return dataSource.isServiceRunning(className);
    }
}
