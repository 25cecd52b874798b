/*
 * Reports device and app state for the settings layer, each method forwarding to a platform or
 * utility helper, mostly with the context given at construction. This class caches nothing, so
 * every call queries again and results can change between calls.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

import android.content.Context;

import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.PackageUtil;

public class LocalDeviceStateDataSource implements SettingDataSource.DeviceStateDataSource {
    /**
     * Kept for the object's lifetime; getPackageLabel uses its own context argument instead.
     */
    private Context mContext;

    public LocalDeviceStateDataSource(Context context) {
        mContext = context;
    }

    @Override
    public final int getAppVersionCode() {
        // Both version getters query the hard-coded package name, so they describe that package
        // whatever app the held context belongs to.
        return PackageUtil.getVersionCode(mContext, "com.samsung.android.mateagent");
    }

    @Override
    public final String getAppVersionName() {
        return PackageUtil.getVersionName(mContext, "com.samsung.android.mateagent");
    }

    @Override
    public final String getDeviceId() {
        return AppNameUtil.getDeviceId(mContext);
    }

    @Override
    public final boolean isTablet() {
        return DeviceInfo2.isTablet();
    }

    @Override
    public final boolean isPowerSaving() {
        return ConnectivityUtil.isLowPowerMode(mContext);
    }

    @Override
    public final String getOsVersionName() {
        return DeviceInfo2.getOsVersion();
    }

    @Override
    public final boolean isLockScreenActive() {
        return LockScreenSupport.isPluginLockSupported();
    }

    @Override
    public final long getCurrentTime() {
        // Wall-clock milliseconds since the epoch; it can jump when the device clock is changed,
        // so it does not suit measuring intervals.
        return System.currentTimeMillis();
    }

    @Override
    public final boolean isDeveloperMode() {
        return ConnectivityUtil.isDeveloperModeEnabled(mContext);
    }

    @Override
    public final String getPackageLabel(Context context, String packageName) {
        // Uses the passed context, not mContext, so the caller chooses which context resolves the
        // label.
        return PackageUtil.getAppLabel(context, packageName);
    }

    @Override
    public final boolean isTestMode() {
        // Reads the process-wide test mode provider instance; no context is needed.
        return TestModeConfig.Provider.getInstance().isEnabled();
    }

    @Override
    public final boolean isPackageInstalled(String packageName) {
        return PackageUtil.isPackageInstalled(mContext, packageName);
    }

    /**
     * An unknown download size asks for the viewer's margin for unknown sizes (500 MiB free).
     */
    @Override
    public final boolean isStorageAvailable() {
        return StorageUtils.hasEnoughSpace(0);
    }

    @Override
    public final boolean isNetworkAvailable() {
        return ConnectivityUtil.isConnected(mContext);
    }

    @Override
    public final boolean isWifiConnected() {
        return ConnectivityUtil.isWifiConnected(mContext);
    }

    @Override
    public final boolean isServiceRunning(String className) {
        return PackageUtil.isServiceRunning(mContext, className);
    }
}
