package com.samsung.android.appinstall;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

/**
 * The union's event delegation service ("semeventdelegator"): registers a PendingIntent that the
 * service fires when a broadcast matching the filter comes, and unregisters it.
 */
public final class EventDelegationHelper {
    public static void invokeEventDelegationReceiver(Context context, String method, IntentFilter filter, PendingIntent intent) {
        invokeMethod(context, method, filter, intent);
    }

    /**
     * Calls the service's method of that name (registerIntentFilter, unregisterIntentFilter) with
     * the filter and the PendingIntent.
     */
    public static void invokeMethod(Context context, String method, IntentFilter filter, PendingIntent intent) {
        Object manager = context.getSystemService("semeventdelegator");
        if (manager == null) {
            Log.w("EventDelegation", "no event delegation service");
            return;
        }
        try {
            manager.getClass().getMethod(method, IntentFilter.class, PendingIntent.class).invoke(manager, filter, intent);
        } catch (Throwable th) {
            Log.w("EventDelegation", method + " failed: " + th);
        }
    }
}
