package com.samsung.android.mateagent.interact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Results of the installer app, sent to this class by name. INSTALL_COMPLETE carries the accessory
 * the update was made for (extras "Serial Number", "Service ID", "Service Type"): it goes to
 * SelfUpdateService, which the installer starts directly too, so the accessory's setup carries on.
 * INSTALL_FAIL (extra "result code") ends the update: the agent gets an empty event and the
 * update-source mark is cleared, as after a hand-off without an accessory.
 */
public class AgentBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AgentBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        Logger2.info(TAG, "onReceive() " + action);
        if ("friends.intent.action.INSTALL_COMPLETE".equals(action)) {
            Intent serviceIntent = new Intent(context, SelfUpdateService.class);
            serviceIntent.putExtras(intent);
            context.startForegroundService(serviceIntent);
        } else if ("friends.intent.action.INSTALL_FAIL".equals(action)) {
            Logger2.error(TAG, "install failed, result code %d", intent.getIntExtra("result code", 0));
            new AgentEventSender(context.getApplicationContext()).sendEmptyEvent(true);
            MatePreference.getInstance().remove("software_update_from");
        } else {
            Logger2.info(TAG, "onReceive() wrong action");
        }
    }
}
