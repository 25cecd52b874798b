/*
 * Receiver that handles only the "action.unlocktrigger" broadcast. It triggers an update when any
 * accessory is recorded as attached. It withdraws the user-present event delegation when that is
 * available, and then hands off to LockscreenPendingIntent.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.appinstall.DeviceInfoManagerHelper;
import com.samsung.android.appinstall.EventDelegationHelper;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.eventdelegate.EventDelegatorUtil;
import com.samsung.android.mateagent.setup.update.UpdateTrigger;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.sepunion.SemEventDelegationManager;

import java.util.List;

public class UnlockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logVerbose("UnlockReceiver", "onReceive");

        if (intent == null) {
            return;
        }

        if ("action.unlocktrigger".equals(intent.getAction())) {
            Logger2.logDebug("UnlockReceiver", "ACTION_USER_PRESENT");
            // The database manager may be null; the update step is then skipped, but the rest
            // still runs.
            DatabaseManager dbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());

            if (dbManager != null) {
                List<?> attachedAccList = dbManager.getAttachedAccessoryInfos(true);

                // A single attached accessory is enough to trigger a full update.
                if (attachedAccList.size() > 0) {


                    Logger2.logVerbose("UnlockReceiver", "init() attachedAccList size %d", attachedAccList.size());
                    UpdateTrigger.updateAll2(context);
                }
            }

            if (EventDelegatorUtil.isAvailable(context)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                // A PendingIntent is matched by target component, action and request code, not by
                // flags, so rebuilding it with UnlockReceiver, this action and code 0 yields the
                // equivalent one; Android S and later require FLAG_MUTABLE or FLAG_IMMUTABLE to be
                // given.
                Intent mIntent = new Intent(context, UnlockReceiver.class);
                mIntent.setAction("action.unlocktrigger");
                PendingIntent mReceiver = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                Object eventManager = EventDelegatorUtil.getEventManager(context);
                // The helper is chosen by the manager's runtime type, and each calls its
                // unregister method by name with the same filter and PendingIntent.
                if (eventManager == null) {
                    Logger2.logWarnNoFile("EventDelegatorUtil", "eventManager is null");
                } else if (eventManager instanceof SemEventDelegationManager) {
                    Logger2.logInfoNoFile("EventDelegatorUtil", "SemEventDelegationManager UNREGISTER_METHOD");
                    EventDelegationHelper.invokeMethod(context, "unregisterIntentFilter", filter, mReceiver);
                } else {
                    Logger2.logInfoNoFile("EventDelegatorUtil", "SemDeviceInfoManager UNREGISTER_METHOD");
                    DeviceInfoManagerHelper.invokeMethod(context, "unregister", filter, mReceiver);
                }
            }
            // Runs on every unlock trigger, whether or not the earlier steps did anything.
            LockscreenPendingIntent.handlePendingIntent(context);
        }
    }
}
