/*
 * Forwards the custom power_connected and power_disconnected broadcasts to the
 * AccessoryEventManager singleton as POWER_CONNECTED or POWER_DISCONNECTED. Any other action,
 * including a null one, is only logged. equals is called on the string literal, so a null action
 * cannot throw.
 */
package com.samsung.android.mateagent.interact.charger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;
import com.samsung.android.matecommon.library.util.Logger2;

public class PowerConnectReceiver extends BroadcastReceiver {

    private static final String TAG = "PowerConnectReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Logger2.warn(TAG, "onReceive action = " + intentAction);
        if ("power_connected".equals(intentAction)) {
            AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE.onPowerStateChanged(AccessoryEventManager.PowerConnectState.POWER_CONNECTED);
        } else if ("power_disconnected".equals(intentAction)) {
            AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE.onPowerStateChanged(AccessoryEventManager.PowerConnectState.POWER_DISCONNECTED);
        }
        Logger2.info(TAG, "onReceive action [%s] finished", intentAction);
    }
}
