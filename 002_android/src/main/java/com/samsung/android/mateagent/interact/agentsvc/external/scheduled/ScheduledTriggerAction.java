/*
 * Keeps the server request job in step with accessory events and the action logged as screen-off.
 * For an attached accessory whose setup wizard is active, it reschedules the job. For the screen
 * action, it schedules a job when accessories exist and none is pending, or cancels job 2001 when
 * none exist. Without a store from the owner, nothing beyond the optional job dump happens.
 */
package com.samsung.android.mateagent.interact.agentsvc.external.scheduled;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;

import com.samsung.android.mateagent.scheduled.server.ServerConfig;
import com.samsung.android.mateagent.scheduled.server.ServerRequestScheduler;
import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.nolockscreen.NoLockScreenManager;

public final class ScheduledTriggerAction extends ActionHandler implements BundleHandler {
    private final Context mContext;

    public ScheduledTriggerAction(Context context) {
        this.mContext = context;
        register(2162690, this, new int[0]);
        register(2162689, this, new int[0]);
        legacyMode = true;
    }

    @Override
    public final Bundle execute(Bundle arg, int value, int actionId) {
        // The dump runs outside production builds or with debug logging on, before the store
        // check, so it happens even without a store.
        if (!ServerConfig.isProduction || Logger2.isDebugEnabled()) {
            ServerRequestScheduler.dumpPendingJobs(this.mContext);
        }

        DatabaseManager db = owner.getStore();
        if (db != null) {
            switch (actionId) {
                case 2162689: {
                    MateData accessory = MateDataBundles.fromBundle(arg);
                    // Needs a decoded accessory, a true "attached" flag and an active setup wizard
                    // for its service id and serial; otherwise nothing is rescheduled.
                    if (accessory != null && arg.getBoolean("attached", false) && ((db != null) && (db.isSetupWizardActive(accessory.mServiceId, accessory.serialNo)))) {
                        Logger2.debug("ScheduledTrigger", "execute for attached accessory\n%s", accessory);
                        ServerRequestScheduler.rescheduleJob(this.mContext);
                    }
                    break;
                }

                case 2162690: {
                    boolean hasAccessories = false;
                    if ((db != null) && (db.countAccessories(true) > 0)) {
                        hasAccessories = true;
                    }

                    boolean hasPending = ServerRequestScheduler.hasPendingJob(this.mContext);
                    Logger2.debug("ScheduledTrigger", "execute for screenTurnedOff: %s %s", hasPending, hasAccessories);
                    // With accessories and no pending job, the next job is scheduled with -1. With
                    // accessories and a pending job, nothing changes. Without accessories, a
                    // pending job is cancelled only if it is job 2001.
                    if (hasAccessories) {
                        if (!hasPending) {
                            ServerRequestScheduler.scheduleNextJob(this.mContext, -1L);
                        }

                    } else if (hasPending) {
                        JobScheduler jobScheduler = ServerRequestScheduler.getJobScheduler(this.mContext);
                        if ((jobScheduler != null) && (jobScheduler.getPendingJob(2001) != null)) {
                            jobScheduler.cancel(2001);
                            Logger2.debug("ServerRequestScheduler", "cancelJob");
                        }
                    }
                    break;
                }
            }

            // The no-lock-screen state is brought in line with the database after every handled
            // action, whichever branch ran.
            NoLockScreenManager.updateLockState(db);
        }

        return null;
    }
}
