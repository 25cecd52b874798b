/*
 * Re-broadcasts each intent it receives, unchanged, through LocalBroadcastManager, so receivers
 * registered with this process's app-local manager get it.
 */
package com.samsung.android.mateagent.viewer.download.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.samsung.android.matecommon.library.util.Logger

class DownloadingNotificationEventReceiver : BroadcastReceiver() {
    private val mLogUtil: Logger = Logger()
    /**
     * The action and extras are kept, so local receivers must filter on the same action.
     */
    public override fun onReceive(context: Context, intent: Intent) {
        Logger.info(TAG, "onReceive()")
        // Forwards the received intent to the app-local broadcast manager
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "DownloadingNotificationEventReceiver"
    }
}
