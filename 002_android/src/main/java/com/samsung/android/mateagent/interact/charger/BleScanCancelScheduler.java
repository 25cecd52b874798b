/*
 * Schedules and cancels one deferred job that runs BleScanCancelService at least 16 seconds later.
 * Both methods address the job by the fixed id JOB_ID. Scheduling again replaces any job pending
 * under that id. Cancelling removes the job only if it still targets BleScanCancelService.
 */
package com.samsung.android.mateagent.interact.charger;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.matecommon.library.util.Logger2;

public final class BleScanCancelScheduler {

    private static final String TAG = "BleScanCancelScheduler";
    /**
     * 16 * 1000 = 16000 ms is the shortest delay before the job may run.
     */
    private static final long MIN_LATENCY_MILLIS = 16 * 1000;
    private static final int JOB_ID = 2006;

    public static void scheduleCancelJob(Context serviceContext) {
        Logger2.info(TAG, "scheduleJob");
        JobScheduler scheduler = (JobScheduler) (serviceContext.getSystemService(Context.JOB_SCHEDULER_SERVICE));
        if (scheduler == null) {
            Logger2.error(TAG, "scheduleJob Failed to get Job Scheduler");
            return;
        }
        ComponentName serviceName = new ComponentName(serviceContext, BleScanCancelService.class);
        // The job is persisted, so it survives a reboot. The platform requires the boot-completed
        // permission for persisted jobs.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceName)
                .setMinimumLatency(MIN_LATENCY_MILLIS)
                .setPersisted(true)
                .build();
        scheduler.schedule(jobInfo);
    }

    public static void cancelScheduledJob(Context serviceContext) {
        Logger2.info(TAG, "cancelJob");
        JobScheduler scheduler = (JobScheduler) (serviceContext.getSystemService(Context.JOB_SCHEDULER_SERVICE));
        if (scheduler == null) {
            Logger2.error(TAG, "cancelJob Failed to get Job Scheduler");
            return;
        }

        JobInfo pendingJob = scheduler.getPendingJob(JOB_ID);
        // All of this app's jobs share one id space, so the service class is checked first.
        // Without that check, an unrelated job that reuses the id would be cancelled.
        if (pendingJob != null && pendingJob.getService().getClassName().equals(BleScanCancelService.class.getName())) {
            Logger2.info(TAG, "There is BLE Scan cancel job. cancel it.");
            scheduler.cancel(JOB_ID);
        }
    }
}
