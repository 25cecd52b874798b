/*
 * Handles a broadcast about a watch connection and forwards connect or disconnect events to
 * MediatorHub, with a trimmed model name and the device name. Missing string extras become empty
 * strings, so MediatorHub never receives null from here.
 */
package com.samsung.android.mateagent.contentLoading.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.matecommon.library.util.Logger2;

public class WatchStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger2.debug("WatchStatusReceiver", "Broadcast received. but Intent is empty.");
        } else {
            String fakeModelName = intent.getStringExtra("fake_model") != null ? intent.getStringExtra("fake_model") : "";
            Logger2.debug("WatchStatusReceiver", "model name : [%s]", fakeModelName);
            String connectionStatus = intent.getStringExtra("connect_status") != null ? intent.getStringExtra("connect_status") : "";
            Logger2.debug("WatchStatusReceiver", "connect status : [%s]", connectionStatus);
            String deviceName = intent.getStringExtra("device_name") != null ? intent.getStringExtra("device_name") : "";
            // Only the length of the device name is logged, not the name itself.
            Logger2.debug("WatchStatusReceiver", "device name length : [%d]", deviceName.length());
            int deviceConnectType = intent.getIntExtra("device_connect_type", 0);
            Logger2.debug("WatchStatusReceiver", "device connect type : [%d]", deviceConnectType);
            // A missing connect type reads as 0 and is ignored, like any value other than -1 or 1.
            // connect_status is only logged.
            switch (deviceConnectType) {
                case -1:
                    MediatorHub.InstanceHolder.getInstance().onWatchDisconnected(getWatchModelName2(fakeModelName), deviceName);
                    break;
                case 1:
                    MediatorHub.InstanceHolder.getInstance().onWatchConnected(getWatchModelName2(fakeModelName), deviceName);
            }

        }
    }

    /**
     * Drops everything up to and including the first underscore, so "A_B_C" gives "B_C". A name
     * without an underscore is returned unchanged.
     */
    private static String getWatchModelName2(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            Logger2.debug("WatchStatusReceiver", "getWatchModelName() - modelName is empty");
            return "";
        } else {
            int index = modelName.indexOf("_");
            return index == -1 ? modelName : modelName.substring(index + 1, modelName.length());
        }
    }
}
