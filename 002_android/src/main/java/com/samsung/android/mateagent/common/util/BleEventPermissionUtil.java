package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Which services may react to BLE adverts and wireless-charger events without a transmitter id.
 * The permission of a service is the preference "key_scan_without_txid" + service id, which the
 * accessory event manager reads; the transmitter id of a charger comes from the power supply node.
 */
public final class BleEventPermissionUtil {
    private static final String TAG = "BleEventPermissionUtil";
    private static final String KEY_SCAN_WITHOUT_TXID = "key_scan_without_txid";
    private static final String WIRELESS_TX_ID_NODE = "/sys/class/power_supply/battery/wc_tx_id";

    private static final BleEventPermissionUtil INSTANCE = new BleEventPermissionUtil();

    private BleEventPermissionUtil() {
    }

    public static BleEventPermissionUtil getInstance() {
        return INSTANCE;
    }

    public static void enableScanWithoutTxId(int serviceId) {
        MatePreference.getInstance().putBoolean(KEY_SCAN_WITHOUT_TXID + serviceId, true);
    }

    public static void disableScanWithoutTxId(int serviceId) {
        MatePreference.getInstance().putBoolean(KEY_SCAN_WITHOUT_TXID + serviceId, false);
    }

    /**
     * Drops the permission of a removed service.
     */
    public static void removeServicePermission(int serviceId) {
        MatePreference.getInstance().remove(KEY_SCAN_WITHOUT_TXID + serviceId);
    }

    /**
     * True when any registered accessory's service may scan without a transmitter id.
     */
    public static boolean isBleEventPermitted(Context context) {
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        if (dbManager == null) {
            return false;
        }
        List<AccessoryColumns> accessories = dbManager.getAccessories(true);
        for (AccessoryColumns accessory : accessories) {
            if (MatePreference.getInstance().getBoolean(KEY_SCAN_WITHOUT_TXID + accessory.mServiceId, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the device charges wirelessly and a registered service accepts charger events.
     */
    public static boolean isWirelessChargerAllowed(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
        Logger2.logVerbose(TAG, "isWirelessChargerAllowed plugged = " + plugged);
        return plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS && isBleEventPermitted(context);
    }

    /**
     * The id the wireless charger's transmitter reports, or -1 when none can be read.
     */
    public static int readWirelessTxId() {
        try (BufferedReader reader = new BufferedReader(new FileReader(WIRELESS_TX_ID_NODE))) {
            String line = reader.readLine();
            return line != null ? Integer.parseInt(line.trim()) : -1;
        } catch (IOException | NumberFormatException e) {
            Logger2.logVerbose(TAG, "readWirelessTxId: " + e.getMessage());
            return -1;
        }
    }
}
