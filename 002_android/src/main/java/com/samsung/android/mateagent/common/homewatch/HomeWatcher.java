/*
 * Turns system broadcasts that close system dialogs into callbacks for the home key and the
 * recent-apps key. A caller sets a HomeListener, which also creates the receiver, and then calls
 * register() and later unregister() on the Context passed to the constructor. Each broadcast is
 * checked for a "reason" extra: "homekey" calls onHomePressed and "recentapps" calls
 * onRecentAppsPressed; any other reason is only logged.
 */
package com.samsung.android.mateagent.common.homewatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.matecommon.library.util.Logger2;

public final class HomeWatcher {

    private final Context mContext;
    private final IntentFilter filter;
    /**
     * HomeKeyReceiver reads this at every broadcast, so a listener replaced later is used for the
     * next event.
     */
    HomeListener listener;
    private HomeKeyReceiver receiver;

    public HomeWatcher(Context context) {
        mContext = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Each call makes a new receiver, so call this before register(), because unregister() removes
     * only the receiver held at that moment.
     */
    public final void setListener(HomeListener listener) {
        this.listener = listener;
        receiver = new HomeKeyReceiver();
    }

    public final void register() {
        // Does nothing until setListener has created a receiver.
        if (receiver != null)
            mContext.registerReceiver(receiver, filter);
    }

    public final void unregister() {
        if (receiver != null) {
            try {
                // Context throws IllegalArgumentException when this receiver is not registered,
                // for example on a second unregister() or one with no register() before it. The
                // exception is only logged.
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger2.logWarnNoFile("HomeWatcher", e.toString());
            }
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // A broadcast with no "reason" extra is dropped without logging and without a
                // callback.
                if (reason != null) {
                    Logger2.logVerbose("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals("homekey")) {
                            listener.onHomePressed();

                        } else if (reason.equals("recentapps")) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

    public interface HomeListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }
}
