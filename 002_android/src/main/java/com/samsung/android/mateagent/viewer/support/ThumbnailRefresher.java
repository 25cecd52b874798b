/*
 * Checks for a newer app version at most once per interval and runs a callback when one is found.
 * checkNewVersion compares the stored last-check time with the interval, disposes any earlier
 * request and starts a SelfUpdater. Its result callbacks save a new check time, and dispose
 * cancels the pending request.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.mateagent.appupdate.AppUpdater;
import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.util.preference.MatePreference;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public final class ThumbnailRefresher {
    private static final String TAG = "AppVersionChecker";
    /**
     * The interval is 12 hours when EnfUrl.isPrd2() is true, otherwise 5 minutes.
     */
    private static final long checkIntervalMillis = EnfUrl.isPrd2() ? TimeUnit.HOURS.toMillis(12L) : TimeUnit.MINUTES.toMillis(5L);
    private AppUpdater pendingCheck;

    public final void dispose() {
        Logger2.logDebug(TAG, "dispose");
        if (this.pendingCheck != null) {
            this.pendingCheck.dispose();
            this.pendingCheck = null;
            Logger2.logDebug(TAG, "disposed");
        }
    }

    public final void checkNewVersion(Context context, Runnable onNewVersionAvailableRunnable) {
        Logger2.logDebug(TAG, "checkNewVersionAvailable");
        long lastCheck = MatePreference.getInstance().getLong("key_viewer_check_app_version_time", 0);
        // Example: a check saved 3 hours ago, with a 12-hour interval, returns here without
        // sending a request.
        if (System.currentTimeMillis() - lastCheck < checkIntervalMillis) {
            Logger2.logDebug(TAG, "skipped by time interval policy.");
            return;
        }
        dispose();
        this.pendingCheck = new SelfUpdater(context, UpdateServiceFactory.create(context));
        this.pendingCheck.requestUpdate(response -> {
            Logger2.logDebug(TAG, "onNewVersionAvailable " + onNewVersionAvailableRunnable);
            if (onNewVersionAvailableRunnable != null) {
                // The time is saved only when a callback exists, so without one the next call
                // checks again.
                saveCheckTime();
                // Posts the runnable to the looper of the thread running this callback rather than
                // running it inline.
                new Handler().post(onNewVersionAvailableRunnable);
            }
        }, (Consumer<Throwable>) e -> {
            Logger2.logDebug(TAG, "onNotAvailable " + e);
            // A null error counts as a finished check with no update. A real error leaves the time
            // unsaved, so the next call retries.
            if (e == null) {
                saveCheckTime();
            }
        });
    }

    private static void saveCheckTime() {
        MatePreference.getInstance().putLong("key_viewer_check_app_version_time", System.currentTimeMillis());
    }
}
