package com.samsung.android.mateagent.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Decides when BLE accessory events may go through: while the phone charges on a wireless
 * charger (whose pad id the battery driver reports) and, per service, whether the BLE scan may run
 * without a pad id. The per-service choice is kept in the agent's preferences as
 * "key_scan_without_txid" + service id, which AccessoryEventManager reads.
 */
public final class BleEventPermissionUtil {
    private static final String TAG = "WirelessChargerUtil";

    static final String KEY_SCAN_WITHOUT_TXID = "key_scan_without_txid";
    /** The wireless charger pad's id, as the battery driver reports it while charging wirelessly. */
    static final String TX_ID_PATH = "/sys/class/power_supply/battery/wc_tx_id";

    /** No pad id can be read: the phone has no such node, or it is not on a wireless pad. */
    public static final int TX_ID_NONE = -1;
    /** The node is there but its content is not a number. */
    public static final int TX_ID_INVALID = -2;

    private static final BleEventPermissionUtil INSTANCE = new BleEventPermissionUtil();

    private BleEventPermissionUtil() {
    }

    public static BleEventPermissionUtil getInstance() {
        return INSTANCE;
    }

    public static void enableScanWithoutTxId(int serviceId) {
        Logger2.info(TAG, "enableScanWithoutTxId 0x%x", serviceId);
        MatePreference.getInstance().putBoolean(KEY_SCAN_WITHOUT_TXID + serviceId, true);
    }

    public static void disableScanWithoutTxId(int serviceId) {
        Logger2.info(TAG, "disableScanWithoutTxId 0x%x", serviceId);
        MatePreference.getInstance().remove(KEY_SCAN_WITHOUT_TXID + serviceId);
    }

    /**
     * A removed service leaves no permission behind.
     */
    public static void removeServicePermission(int serviceId) {
        Logger2.info(TAG, "removeServicePermission 0x%x", serviceId);
        MatePreference.getInstance().remove(KEY_SCAN_WITHOUT_TXID + serviceId);
    }

    /**
     * BLE events can be handled when Bluetooth is on and the agent holds the BLE permissions.
     */
    public static boolean isBleEventPermitted(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean permitted = adapter != null && adapter.isEnabled() && BleAdvertiseUtil.hasBlePermissions(context);
        Logger2.info(TAG, "isBleEventPermitted %s", permitted);
        return permitted;
    }

    /**
     * True while the phone charges on a wireless charger (the battery's plug type).
     */
    public static boolean isWirelessChargerAllowed(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
        boolean wireless = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        Logger2.info(TAG, "isWirelessChargerAllowed %s", wireless);
        return wireless;
    }

    /**
     * The pad id of the wireless charger, TX_ID_NONE when none can be read and TX_ID_INVALID when
     * the value is not a number.
     */
    public static int readWirelessTxId() {
        String value;
        try (BufferedReader reader = new BufferedReader(new FileReader(TX_ID_PATH))) {
            value = reader.readLine();
        } catch (IOException e) {
            return TX_ID_NONE;
        }
        if (value == null || value.trim().isEmpty()) {
            return TX_ID_NONE;
        }
        try {
            String id = value.trim();
            return id.startsWith("0x") ? Integer.parseInt(id.substring(2), 16) : Integer.parseInt(id);
        } catch (NumberFormatException e) {
            Logger2.warn(TAG, "wrong tx id: " + value);
            return TX_ID_INVALID;
        }
    }
}
