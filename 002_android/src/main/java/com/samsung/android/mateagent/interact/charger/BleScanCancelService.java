/*
 * Runs when the deferred cancel job fires. It stops the scan that
 * DeviceUtils.startScanToSmartThings began, then removes any job still pending under the same id.
 */
package com.samsung.android.mateagent.interact.charger;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.samsung.android.mateagent.common.util.DeviceUtils;
import com.samsung.android.matecommon.library.util.Logger2;

public class BleScanCancelService extends JobService {

    private static final String TAG = "BleScanCancelService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.info(TAG, "BleScanCancelService(ST scan stop) is started");
        DeviceUtils.stopScanToSmartThings(this);
        BleScanCancelScheduler.cancelScheduledJob(this);
        // Returning false tells the system the work finished synchronously, so jobFinished is not
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule an interrupted job.
        return false;
    }
}
