package com.samsung.android.mateagent.common.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.mateagent.interact.charger.BleScanService;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.Arrays;

/**
 * Helpers for the accessory's BLE advert: reading the friends id out of a scan record, the
 * permissions a scan needs, and starting the agent's own scan.
 */
public final class BleAdvertiseUtil {
    /**
     * The friends id is the advert structure that starts at this offset of the scan record: its
     * length byte, then that many bytes (type byte and device id).
     */
    private static final int FRIENDS_ID_OFFSET = 9;

    private static BluetoothAdapter sAdapter;

    private BleAdvertiseUtil() {
    }

    /**
     * Looks up the device's Bluetooth adapter; a device without one is logged.
     */
    public static void init() {
        sAdapter = BluetoothAdapter.getDefaultAdapter();
        if (sAdapter == null) {
            Logger2.logErrorNoFile("BleAdvertiseUtil", "init, btAdapter is null");
        }
    }

    /**
     * Returns null when the record is too short to hold the structure its length byte announces.
     */
    public static byte[] extractFriendsId(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length <= FRIENDS_ID_OFFSET) {
            return null;
        }
        int end = FRIENDS_ID_OFFSET + 1 + (scanRecord[FRIENDS_ID_OFFSET] & 0xFF);
        if (end > scanRecord.length) {
            return null;
        }
        return Arrays.copyOfRange(scanRecord, FRIENDS_ID_OFFSET, end);
    }

    /**
     * From Android 12 a scan and a connection need the Bluetooth scan and connect permissions;
     * before that a scan needs the fine location permission.
     */
    public static boolean hasBlePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isGranted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A scan result handed over by another app is only acted on when the scan permissions are
     * held and, for the location-based scan of older releases, background location as well.
     */
    public static boolean hasAllPermissionsForScanBleOnSOS(Context context) {
        if (!hasBlePermissions(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static void startBleScanService(Context context) {
        Logger2.logInfoNoFile("BleAdvertiseUtil", "startBleScanService");
        context.startForegroundService(new Intent(context, BleScanService.class));
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
