/*
 * Waits for the screen to turn off before running a renewal's queued loads. The first
 * ACTION_SCREEN_OFF unregisters it, then it either runs the loader's actions or stops
 * UpdateService when there is no network or when RemoveService or OnOffService is running.
 */
package com.samsung.android.mateagent.setup.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;

public class UpdateReceiver extends BroadcastReceiver {

    private final Logger mLogUtil;
    private final LoadingInvoker contentLoader;

    public UpdateReceiver(Logger logUtil, LoadingInvoker contentProgress) {
        contentLoader = contentProgress;
        mLogUtil = logUtil;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("fupdate_UpdateReceiver", "registerReceiver(): screen off ");
        // Unregistering first makes this one-shot, so a later screen off cannot run the actions
        // again.
        unregister(context);
        if (!UpdateTrigger.isNetworkAvailable2(context)) {
            Logger.d("fupdate_UpdateReceiver", "network is not available, so stop updateService");
            context.stopService(new Intent(context, UpdateService.class));

        } else if (PackageUtil.isServiceRunning(context, RemoveService.class.getName()) ||
                PackageUtil.isServiceRunning(context, OnOffService.class.getName())) {
            Logger.d("fupdate_UpdateReceiver", "RemoveService or OnOffService is running, so stop UpdateService");
            context.stopService(new Intent(context, UpdateService.class));

        } else {
            contentLoader.executeAction();
        }
    }

    public final void register(Context context) {
        Logger.d("fupdate_UpdateReceiver", "registerReceiver()");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime.
        context.registerReceiver(this, filter);
    }

    public final void unregister(Context context) {
        Logger.d("fupdate_UpdateReceiver", "unregisterReceiver()");

        try {
            // The IllegalArgumentException for a receiver that is not registered is swallowed, so
            // both onReceive and finish can call this safely.
            context.unregisterReceiver(this);

        } catch (IllegalArgumentException e) {
        }
    }
}
