/*
 * Sends an intent carrying only an action through LocalBroadcastManager, so it reaches only
 * receivers registered with that manager in this app's process.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BroadcastUtil {
    public static void sendBroadcast(final Context context, final String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
