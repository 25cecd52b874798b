/*
 * Bridges download-related broadcasts and intents to a DownloadEventListener. register stores the
 * listener and registers two receivers: one with LocalBroadcastManager under four action filters,
 * and one with the context for connectivity changes. Both receivers read the listener field when a
 * broadcast arrives. unregister removes both receivers and clears the listener and context.
 * handleIntent takes intents from its caller, acts only on the two play-video actions and returns
 * whether it used the intent.
 */
package com.samsung.android.mateagent.viewer.download.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.viewer.download.broadcast.intent.DownloadActionIntent;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;

public final class DownloadReceiverControllerImpl implements DownloadReceiverController {
    private Context mContext;
    /**
     * Maps an intent action to an ActionType and supplies the IntentFilter for each type; the
     * download receiver and handleIntent both use it.
     */
    DownloadActionIntent actionIntent;
    private LogUtil mLogUtil;
    /**
     * Set by register and cleared by unregister; the receivers and handleIntent call it without a
     * null check, so they expect register to have run.
     */
    DownloadEventListener listener;
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver connectivityReceiver;

    public DownloadReceiverControllerImpl(Context context, DownloadActionIntent actionIntent, LogUtil logUtil) {
        mContext = context;
        this.actionIntent = actionIntent;
        this.mLogUtil = logUtil;
    }

    @Override
    public void register(DownloadEventListener listener) {
        this.listener = listener;
        // One receiver serves all four download actions; the switch picks the callback from the
        // action type and reads the accessory name, plus the item id for single-item actions.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadActionIntent.ActionType actionType = actionIntent.getActionType(intent.getAction());
                Logger2.debug("DownloadBroadcastReceiver", "actionType: " + actionType);

                switch (actionType) {
                    case CANCEL_DOWNLOAD:
                        DownloadReceiverControllerImpl.this.listener.onCancelDownload(DownloadActionIntent.getAccessoryName(intent),
                                DownloadActionIntent.getItemId(intent));
                        break;
                    case CONTINUE_DOWNLOAD:
                        DownloadReceiverControllerImpl.this.listener.onContinueDownload(DownloadActionIntent.getAccessoryName(intent),
                                DownloadActionIntent.getItemId(intent));
                        break;
                    case RETRY_DOWNLOAD:
                        DownloadReceiverControllerImpl.this.listener.onRetryDownload(DownloadActionIntent.getAccessoryName(intent),
                                DownloadActionIntent.getItemId(intent));
                        break;
                    case CANCEL_ALL_DOWNLOAD:
                        // Cancelling every download reads only the accessory name, not an item id.
                        DownloadReceiverControllerImpl.this.listener.onCancelAllDownloads(DownloadActionIntent.getAccessoryName(intent));
                    default:
                        break;
                }
            }
        };

        // The same receiver is registered once for each action filter; LocalBroadcastManager
        // delivers only within this process, and one unregisterReceiver call later removes all
        // four registrations.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadReceiver, actionIntent.getIntentFilter(DownloadActionIntent.ActionType.CANCEL_DOWNLOAD));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadReceiver, actionIntent.getIntentFilter(DownloadActionIntent.ActionType.CONTINUE_DOWNLOAD));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadReceiver, actionIntent.getIntentFilter(DownloadActionIntent.ActionType.RETRY_DOWNLOAD));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadReceiver, actionIntent.getIntentFilter(DownloadActionIntent.ActionType.CANCEL_ALL_DOWNLOAD));

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadReceiverControllerImpl.this.listener.onConnectivityChanged();
            }
        };
        // Connectivity changes are system broadcasts, so this receiver is registered with the
        // context instead of LocalBroadcastManager and is unregistered there too.
        mContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void unregister() {
        // Each receiver is removed from the same manager it was registered with.
        mContext.unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
        connectivityReceiver = null;
        listener = null;
        mContext = null;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // A null intent or an intent with no action returns false before any lookup, the same as
        // any unhandled intent.
        if (intent == null || Strings.isNullOrEmpty(intent.getAction())) {
            return false;
        }
        // Both PLAY_VIDEO and PLAY_VIDEO_BUTTON reach onPlayVideo, whose four arguments are the
        // intent's file path, notification id, notification tag and notification-clear flag, in
        // that order.
        if (actionIntent.getActionType(intent.getAction()) == DownloadActionIntent.ActionType.PLAY_VIDEO ||
                actionIntent.getActionType(intent.getAction()) == DownloadActionIntent.ActionType.PLAY_VIDEO_BUTTON) {
            listener.onPlayVideo(DownloadActionIntent.getFilePath(intent),
                    DownloadActionIntent.getNotificationId(intent),
                    DownloadActionIntent.getNotificationTag(intent),
                    DownloadActionIntent.isNotificationClear(intent));
            return true;
        }
        // Any other action, including the four download actions, is left to the caller.
        return false;
    }

}
