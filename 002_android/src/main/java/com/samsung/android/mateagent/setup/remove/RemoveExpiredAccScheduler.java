/*
 * Static helpers that schedule, look up and cancel persisted JobScheduler jobs run by
 * RemoveServiceScheduler. The caller chooses the job id, and each job carries its extras bundle
 * and waits at least the given delay. The lookup and cancel helpers act only on a pending job
 * whose service is RemoveServiceScheduler, so a job with the same id but another service is left
 * alone. Each helper logs an error and does nothing, or returns false, when the scheduler service
 * is unavailable.
 */
package com.samsung.android.mateagent.setup.remove;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.format.DateUtils;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;

public final class RemoveExpiredAccScheduler {
    public static void scheduleJob(Context context, PersistableBundle bundle, int jobId, long delay) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            EventLogger.getLogger(context).log("RemoveExpiredAccScheduler: scheduleJob");

            Logger2.d("RemoveExpiredAccScheduler", "Schedule RemoveServiceScheduler : " + delay);
            ComponentName serviceName = new ComponentName(context, RemoveServiceScheduler.class);
            // setPersisted keeps the job across a device reboot. Scheduling with an id that is
            // already pending replaces that job.
            JobInfo build = new JobInfo.Builder(jobId, serviceName).setMinimumLatency(delay).setExtras(bundle).setPersisted(true).build();
            jobScheduler.schedule(build);
        }
        else {
            Logger2.e("RemoveExpiredAccScheduler", "scheduleJob Failed to get Job Scheduler");
        }
    }

    public static void cancelJob(Context context, int key) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            Logger2.d("RemoveExpiredAccScheduler", "Cancel job");
            JobInfo pendingJob = jobScheduler.getPendingJob(key);
            if (pendingJob != null && pendingJob.getService().getClassName().equals(RemoveServiceScheduler.class.getName())) {
                jobScheduler.cancel(key);
            }
        }
        else {
            Logger2.e("RemoveExpiredAccScheduler", "cancelJob Failed to get Job Scheduler");
        }
    }

    public static boolean isScheduleJobExist(Context context, int key) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            JobInfo pendingJob = jobScheduler.getPendingJob(key);
            return pendingJob != null && pendingJob.getService().getClassName().equals(RemoveServiceScheduler.class.getName());
        }
        else {
            Logger2.e("RemoveExpiredAccScheduler", "isScheduleJobExist Failed to get Job Scheduler");
            return false;
        }
    }

    /**
     * RemoveServiceScheduler uses this to retry while another removal is running, with the serial
     * number's hash as the id, so retries for one accessory replace each other.
     */
    public static void scheduleJobWithOneMinuteDelay(Context context, PersistableBundle bundle, int jobId) {
        Logger2.e("RemoveExpiredAccScheduler", "scheduleJobWithOneMinuteDelay");
        EventLogger.getLogger(context).log("RemoveExpiredAccScheduler: scheduleJobWithOneMinuteDelay");
        scheduleJob(context, bundle, jobId, DateUtils.MINUTE_IN_MILLIS);
    }
}
