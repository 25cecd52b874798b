/*
 * Turns a connectivity broadcast into one network type and hands it to the mediator hub. The
 * intent's contents are never read; each broadcast re-queries the current state through
 * ConnectivityUtil, then the result is logged and passed to onNetworkChanged2.
 */
package com.samsung.android.mateagent.mediator.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.NetworkMediator;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private final MediatorHub mMediator;
    private final Logger mLogUtil;

    public NetworkChangeReceiver(MediatorHub mediator, Logger logUtil) {
        mMediator = mediator;
        mLogUtil = logUtil;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMediator.NetworkType newNetworkType = NetworkMediator.NetworkType.NONE;

        // Wi-Fi is tested before mobile, so if both report connected the type is WIFI; if neither
        // does, NONE stays.
        if (ConnectivityUtil.isWifiConnected(context)) {
            newNetworkType = NetworkMediator.NetworkType.WIFI;
        } else if (ConnectivityUtil.isMobileConnected(context)) {
            newNetworkType = NetworkMediator.NetworkType.MOBILE;
        }

        Logger.log("NetworkChangeReceiver", "Network changed. type: %s", newNetworkType.name());
        mMediator.onNetworkChanged2(newNetworkType);
    }
}
