/*
 * Schedules a one-shot JobScheduler job that runs the given JobService class. The job has a fixed
 * id, a 5-second minimum delay, and no persistence.
 */
package com.samsung.android.mateagent.common.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.concurrent.TimeUnit;

public final class BasicOperationScheduler {

    private static final String TAG = "BasicOperationScheduler";

    public static void schedule(final Context context, final Class<?> jobServiceClazz,
            final int jobID, final long delay, final boolean persisted) {
        Logger2.logInfoNoFile(TAG, "scheduleJob = " + jobServiceClazz.getName());

        final JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // getSystemService can return null here. In that case the job is dropped after an error
        // log instead of failing.
        if (jobScheduler == null) {
            Logger2.logErrorNoFile(TAG, "scheduleJob Failed to get Job Scheduler");
            return;
        }

        final ComponentName acc =
                new ComponentName(context, jobServiceClazz);

        final int basicOperationJobId = 2007; // fixed job id, the jobID argument is not used

        // JobScheduler replaces a pending job that has the same id, so repeated calls keep at most
        // one pending job for 2007. The job is not persisted, so it is lost on reboot.
        final JobInfo jobInfo = new JobInfo.Builder(basicOperationJobId, acc)
                .setMinimumLatency(TimeUnit.SECONDS.toMillis(5))
                .setPersisted(false).build();

        jobScheduler.schedule(jobInfo);
    }
}
