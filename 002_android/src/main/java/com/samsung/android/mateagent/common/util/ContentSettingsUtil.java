package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Content settings kept for an accessory's Bluetooth side: the device address picked during
 * setup, the association id stored when setup completes, and the pairing started for an address.
 */
public final class ContentSettingsUtil {
    private static final String TAG = "ContentSettingsUtil";
    private static final String KEY_SELECTED_ADDRESS = "content_selected_bt_address";
    private static final String KEY_ASSOCIATION_ID = "content_association_id";

    private ContentSettingsUtil() {
    }

    public static void setSelectedAddress(Context context, String address) {
        MatePreference.getInstance().putString(KEY_SELECTED_ADDRESS, address);
    }

    public static void setAssociationId(Context context, String associationId) {
        MatePreference.getInstance().putString(KEY_ASSOCIATION_ID, associationId);
    }

    /**
     * Starts BluetoothPairingService for the address, or for the address picked during setup when
     * none is given. Without any address nothing is started.
     */
    public static void startBluetoothPairing(Context context, String address) {
        String pairingAddress = TextUtils.isEmpty(address)
                ? MatePreference.getInstance().getString(KEY_SELECTED_ADDRESS, null) : address;
        if (TextUtils.isEmpty(pairingAddress)) {
            Logger2.logWarnNoFile(TAG, "no address to pair with");
            return;
        }

        Intent intent = new Intent(context, BluetoothPairingService.class);
        intent.putExtra("btPairingAddress", pairingAddress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
