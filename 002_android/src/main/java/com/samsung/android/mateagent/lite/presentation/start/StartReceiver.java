/*
 * Broadcast receiver with an empty onReceive, extended by an anonymous subclass that adds its own
 * handling.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
