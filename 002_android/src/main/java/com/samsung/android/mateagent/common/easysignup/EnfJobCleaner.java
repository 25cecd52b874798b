/*
 * Cancels pending JobScheduler jobs with ids 100 and 200. A job is cancelled only when its service
 * class name starts with the easysignup SDK package prefix, so other services' jobs under the same
 * ids stay scheduled.
 */
package com.samsung.android.mateagent.common.easysignup;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.samsung.android.matecommon.library.util.Logger2;

public final class EnfJobCleaner {
    private static final int[] JOB_IDS = new int[]{100, 200};

    public static void removeEnfScheduledJobs(Context context) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        for (int jobId : JOB_IDS) {
            // Null for an id with nothing pending, and that id is skipped.
            final JobInfo jobInfo = jobScheduler.getPendingJob(jobId);
            if (jobInfo != null && jobInfo.getService().getClassName().startsWith("com.samsung.android.sdk.enhancedfeatures.easysignup")) {
                jobScheduler.cancel(jobId);
                Logger2.info("RemoveEnfScheduledJobs", "removed: "  + jobInfo);
            }
        }
    }
}
