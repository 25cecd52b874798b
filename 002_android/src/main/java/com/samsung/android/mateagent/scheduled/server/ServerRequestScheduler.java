/*
 * Schedules one persisted job under a fixed id that starts ServerRequestService after a delay, but
 * only while the legal agreement is in effect. Both public scheduling entry points go through
 * scheduleJob. It checks the agreement, deals with any pending job that has the same id, and then
 * works out the delay from test mode, the build type and a stored polling period. The remaining
 * methods query the scheduler's pending jobs or log them.
 */
package com.samsung.android.mateagent.scheduled.server;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.appinstall.BuildTypeHelper;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.logging.EventLogger;

import java.util.Locale;

public final class ServerRequestScheduler {
    private static final String TAG = "ServerRequestScheduler";

    /**
     * All scheduling uses this one id, so at most one such job is pending; scheduling again under
     * the same id replaces the earlier job.
     */
    private static final int JOB_ID_SERVER_REQUEST = 2001;

    /**
     * scheduledTime is a delay in milliseconds, not a clock time; in production a value of zero or
     * less selects the stored polling period, and a pending job is kept while agreement holds.
     */
    public static void scheduleNextJob(Context context, long scheduledTime) {
        scheduleJob(context, scheduledTime, false);
    }

    /**
     * Forces any pending job to be replaced by one due in 60,000 ms (one minute), still subject to
     * the test-mode and build rules in scheduleJob.
     */
    public static void rescheduleJob(Context context) {
        long oneMinute = 60 * 1000;
        scheduleJob(context, oneMinute, true);
    }

    private static void scheduleJob(Context context, long scheduledTime, boolean cancelPreviousIfNeeded) {
        boolean isLegalAgreed = false;

        Logger2.init(context);
        LegalAgreement.getInstance();
        // Agreement counts only when it was given and has not since been revoked.
        if (LegalAgreement.isLegalAgreed()) {
            LegalAgreement.getInstance();
            isLegalAgreed = !LegalAgreement.isRevoked();
        }

        Logger2.logD(TAG, "scheduleJob nextScheduledTime[%d] cancelPreviousIfNeeded[%s] isLegalAgreed[%s]",
                scheduledTime, cancelPreviousIfNeeded, isLegalAgreed);
        EventLogger.getLogger(context).log(String.format(Locale.getDefault(),
                "ServerRequestScheduler: scheduleJob nextScheduledTime[%d] cancelPreviousIfNeeded[%s] isLegalAgreed[%s]",
                scheduledTime, cancelPreviousIfNeeded, isLegalAgreed));


        JobScheduler jobScheduler = getJobScheduler(context);
        // Returning here skips the final flush, so the log is flushed first.
        if (jobScheduler == null) {
            Logger2.logE(TAG, "no scheduler");
            Logger2.flush();
            return;
        }

        if (Logger2.isDebugMode()) {
            logPendingJobs(jobScheduler);
        }

        // When a job is pending, agreed with cancelPreviousIfNeeded false keeps it and schedules
        // nothing; any other case cancels it, e.g. rescheduleJob cancels it and schedules anew,
        // and revoked agreement cancels it and schedules nothing.
        boolean continueWithoutCheckingPrevPending = true;
        if (jobScheduler.getPendingJob(JOB_ID_SERVER_REQUEST) != null) {
            Logger2.logW(TAG, "it already has a pending job");
            if (isLegalAgreed && !cancelPreviousIfNeeded) {
                continueWithoutCheckingPrevPending = false;
            } else {
                jobScheduler.cancel(JOB_ID_SERVER_REQUEST);
                Logger2.logI(TAG, "previous job is cancelled");
            }
        }

        if (!isLegalAgreed) {
            Logger2.logW(TAG, "failed to append a job due to disagreement of legal");
        }

        if (continueWithoutCheckingPrevPending && isLegalAgreed) {
            TestModeConfig testModeConfig = TestModeConfig.Provider.getInstance();
            if (testModeConfig != null && testModeConfig.isEnabled()) {
                // Counter values 0 to 3 force delays of 1, 5, 30 and 120 minutes; any other
                // counter keeps the passed delay.
                switch (testModeConfig.counter) {
                    case 0:
                        scheduledTime = 60 * 1000;
                        break;
                    case 1:
                        scheduledTime = 5 * 60 * 1000;
                        break;
                    case 2:
                        scheduledTime = 30 * 60 * 1000;
                        break;
                    case 3:
                        scheduledTime = 120 * 60 * 1000;
                }
            }

            if (ServerConfig.isProduction) {
                if (scheduledTime <= 0) {
                    // The stored period is in hours, falling back to 2 on dev product builds and 6
                    // otherwise when it is unset or not positive.
                    int defaultIntervalType = BuildTypeHelper.isProductDev() ? 2 : 6;
                    int intervalType = MatePreference.getInstance().getInt("policy_polling_period", defaultIntervalType);
                    int intervalTypeForProd = (intervalType <= 0) ? defaultIntervalType : intervalType;
                    // The 60L keeps the product in long arithmetic, e.g. 6 hours gives 6 * 60 * 60
                    // * 1000 = 21,600,000 ms.
                    scheduledTime = intervalTypeForProd * 60L * 60 * 1000;
                }
            } else {
                // max 30min
                scheduledTime = Math.min(scheduledTime, 30 * 60 * 1000);
            }

            Logger2.logD(TAG, "scheduledTime = [%d]", scheduledTime);
            EventLogger.getLogger(context).log(String.format(Locale.getDefault(), "ServerRequestScheduler: scheduledTime = [%d]", scheduledTime));

            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_SERVER_REQUEST,
                    new ComponentName(context, ServerRequestService.class));
            // Equal minimum latency and override deadline make the job due exactly at the delay;
            // it runs on any network and is persisted across reboots.
            builder
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(scheduledTime)
                    .setOverrideDeadline(scheduledTime)
                    .setPersisted(true);

            if (jobScheduler.schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
                Logger2.logE(TAG, "failed to append a job to scheduler");
            } else {
                Logger2.logI(TAG, "job is appended to scheduler!!");
            }
        }

        Logger2.flush();
    }

    /**
     * Reports false when no scheduler service is available.
     */
    public static boolean hasPendingJob(Context context) {
        boolean hasPendingJob = false;

        JobScheduler jobScheduler = getJobScheduler(context);
        if (jobScheduler != null) {
            hasPendingJob = (jobScheduler.getPendingJob(JOB_ID_SERVER_REQUEST) != null);
        }

        return hasPendingJob;
    }

    public static void dumpPendingJobs(Context context) {
        logPendingJobs(getJobScheduler(context));
    }

    public static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Logs each non-null pending job of the app, not only this class's job.
     */
    private static void logPendingJobs(JobScheduler jobScheduler) {
        if (jobScheduler != null) {
            jobScheduler.getAllPendingJobs().stream()
                    .filter(jobStatus -> isValidJob(jobStatus))
                    .forEach(jobStatus -> logJobInfo(jobStatus));
        }
    }

    private static boolean isValidJob(JobInfo jobStatus) {
        return jobStatus != null;
    }

    private static void logJobInfo(JobInfo jobStatus) {
        Logger2.logI(TAG, "jobStatus " + jobStatus);
    }
}
