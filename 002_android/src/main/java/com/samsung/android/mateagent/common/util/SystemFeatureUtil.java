package com.samsung.android.mateagent.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.SystemClock;

/**
 * State of the device's system features that the agent's behaviour depends on.
 */
public final class SystemFeatureUtil {
    private SystemFeatureUtil() {
    }

    /**
     * Whether the battery is charging now, as the platform's battery service reports it. The lock
     * screen shows its charging wallpapers only then.
     */
    public static boolean isBatteryCharging(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager != null && batteryManager.isCharging();
    }

    /**
     * The phone has the Bluetooth LE hardware that the BLE accessories need.
     */
    public static boolean hasRequiredFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The BLE accessory feature can be used now: the phone has BLE and Bluetooth is on.
     */
    public static boolean isFeatureEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return hasRequiredFeature(context) && adapter != null && adapter.isEnabled();
    }

    /**
     * After power is connected, the battery reports the plug type a moment later; this polls it
     * for up to half a second and tells whether the phone charges wirelessly.
     */
    public static boolean waitForWirelessCharging(Context context) {
        for (int i = 0; i < 5; i++) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                return true;
            }
            SystemClock.sleep(100);
        }
        return false;
    }
}
