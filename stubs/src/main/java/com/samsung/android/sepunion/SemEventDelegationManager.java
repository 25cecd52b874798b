/*
 * Stand-in for Samsung's platform service manager
 * com.samsung.android.sepunion.SemEventDelegationManager ("semeventdelegator"), which no registry
 * serves. The service sends an app's PendingIntent when a broadcast matching a registered
 * IntentFilter happens. A device without the service has none (getSystemService returns null);
 * this class does the same work with a receiver in the given context. The agent reaches these
 * methods by reflection, by name.
 */
package com.samsung.android.sepunion;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SemEventDelegationManager {
    private static final String TAG = "SemEventDelegationManager";
    private final Context mContext;
    private final Map<PendingIntent, BroadcastReceiver> mReceivers = new HashMap<>();

    public SemEventDelegationManager(Context context) {
        mContext = context;
    }

    /** Sends intent (filled in with the broadcast) whenever a broadcast matching filter arrives. */
    public void registerIntentFilter(IntentFilter filter, final PendingIntent intent) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                try {
                    intent.send(context, 0, broadcast);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "delegated intent was canceled");
                    unregisterIntentFilter(null, intent);
                }
            }
        };
        synchronized (mReceivers) {
            unregisterIntentFilter(filter, intent);
            mReceivers.put(intent, receiver);
        }
        mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** Stops the delegation registered with intent (an equal PendingIntent). */
    public void unregisterIntentFilter(IntentFilter filter, PendingIntent intent) {
        BroadcastReceiver receiver;
        synchronized (mReceivers) {
            receiver = mReceivers.remove(intent);
        }
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }
}
