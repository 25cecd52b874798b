package com.samsung.android.appinstall;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

/**
 * The device info service ("deviceinfo"), where the event delegation service is missing: registers
 * a PendingIntent that it fires for broadcasts matching the filter, and unregisters it.
 */
public final class DeviceInfoManagerHelper {
    public static void invokeDeviceInfoReceiver(Context context, String method, IntentFilter filter, PendingIntent intent) {
        invokeMethod(context, method, filter, intent);
    }

    /**
     * Calls the service's method of that name (register, unregister) with the filter and the
     * PendingIntent.
     */
    public static void invokeMethod(Context context, String method, IntentFilter filter, PendingIntent intent) {
        Object manager = context.getSystemService("deviceinfo");
        if (manager == null) {
            Log.w("DeviceInfoManager", "no device info service");
            return;
        }
        try {
            manager.getClass().getMethod(method, IntentFilter.class, PendingIntent.class).invoke(manager, filter, intent);
        } catch (Throwable th) {
            Log.w("DeviceInfoManager", method + " failed: " + th);
        }
    }
}
