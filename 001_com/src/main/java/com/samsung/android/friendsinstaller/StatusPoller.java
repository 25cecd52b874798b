/*
 * Checks whether the companion agent package is installed, and tells it that installation
 * finished. If the package is present and fewer than three retries have run, it sends an explicit
 * INSTALL_COMPLETE broadcast carrying the accessory's values. Otherwise it increments
 * pendingProgress and posts retryRunnable on the activity's handler after 3 seconds. Once three
 * retries have been used, it cancels pending retries and finishes the installer.
 */
package com.samsung.android.friendsinstaller;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.friendsinstaller.common.AccessoryData;

final class StatusPoller implements Runnable {
    final InstallerActivity activity;

    StatusPoller(InstallerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // pendingProgress acts as the retry counter. After three retries, even an installed agent
        // is not notified.
        if (InstallerActivity.checkPackageInstalled(this.activity.getApplicationContext(), "com.samsung.android.mateagent")
                && this.activity.pendingProgress < 3) {
            Log.d("activity_installer", "sendBroadcastForComplete()");
            Intent intent = new Intent();
            intent.setAction("friends.intent.action.INSTALL_COMPLETE");
            intent.putExtra("Serial Number", AccessoryData.InternalState.getTag(this.activity.accessory.state));
            intent.putExtra("Service ID", AccessoryData.InternalState.getRequestCode(this.activity.accessory.state));
            intent.putExtra("Service Type", AccessoryData.InternalState.getRevision(this.activity.accessory.state));
            // Setting an explicit component delivers the broadcast only to that receiver class.
            intent.setComponent(new ComponentName("com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentBroadcastReceiver"));
            this.activity.sendBroadcast(intent);
            return;
        }
        // With the counter at 0, 1 and 2, three retries are scheduled about 9 seconds in total.
        // The fourth run reaches this branch.
        if (this.activity.pendingProgress >= 3) {
            Log.w("activity_installer", "Samsung Galaxy Friends is not exist");
            this.activity.handler.removeCallbacks(this.activity.retryRunnable);
            this.activity.finishInstaller();
            return;
        }
        Log.w("activity_installer", "Samsung Galaxy Friends is not running yet");
        InstallerActivity installerActivity = this.activity;
        installerActivity.pendingProgress++;
        this.activity.handler.postDelayed(this.activity.retryRunnable, 3000);
    }
}
