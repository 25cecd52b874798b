package com.samsung.android.mateagent.interact.agentsvc.external.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends accessory and boot events to EventReceiverService, which queues and handles them. The
 * message types are the ones the service reads: 1001 for an accessory event (with the accessory
 * and the list of attached accessories), 1002 for boot completion and 1003 for an event without
 * an accessory.
 */
public final class AgentEventSender {
    private final Context mContext;

    public AgentEventSender(Context context) {
        mContext = context;
    }

    public void sendAccessoryEvent(AccessoryData accessoryData, List<? extends Parcelable> attachedList) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("accessoryData", accessoryData);
        if (attachedList != null) {
            bundle.putParcelableArrayList("accessoryList", new ArrayList<Parcelable>(attachedList));
        }
        Intent intent = createIntent(1001);
        intent.putExtra("accessoryData", bundle);
        start(intent);
    }

    public void sendAccessoryData(AccessoryData accessoryData, List<? extends Parcelable> attachedList) {
        sendAccessoryEvent(accessoryData, attachedList);
    }

    public void send(AccessoryData accessoryData, List<? extends Parcelable> attachedList) {
        sendAccessoryEvent(accessoryData, attachedList);
    }

    public void sendEvent(AccessoryData accessoryData, List<? extends Parcelable> attachedList) {
        sendAccessoryEvent(accessoryData, attachedList);
    }

    /**
     * The flag is carried as the "refresh" extra.
     */
    public void handleBootCompleted(boolean refresh) {
        Intent intent = createIntent(1002);
        intent.putExtra("refresh", refresh);
        start(intent);
    }

    public void sendEmptyEvent(boolean refresh) {
        Intent intent = createIntent(1003);
        intent.putExtra("refresh", refresh);
        start(intent);
    }

    private Intent createIntent(int msgType) {
        Intent intent = new Intent(mContext, EventReceiverService.class);
        intent.putExtra("msgType", msgType);
        return intent;
    }

    /**
     * The service enters the foreground as it starts, so it is started as a foreground service.
     */
    private void start(Intent intent) {
        Logger2.logInfoNoFile("AgentEventSender", "msgType " + intent.getIntExtra("msgType", -1));
        mContext.startForegroundService(intent);
    }
}
