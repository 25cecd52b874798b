/*
 * Runs as a scheduled job that deregisters on the server each accessory returned by
 * getPendingSetupAccessories(true), then resets its setup state locally. onStartJob reads the list
 * and starts one asynchronous deregister call per non-null accessory through a China or a global
 * client. The shared unregisterCallback handles each reply and ends the job. A stopRequested flag,
 * set by onStopJob, makes the remaining steps and callbacks return without further work.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;

import java.util.List;

/**
 * Job Service for unregistration of accessories, run by the Job Scheduler.
 */
public class UnregisterScheduler extends JobService {
    private static final String TAG = "UnregisterScheduler";

    /**
     * Reset at each start and set by onStopJob; unregisterAccessory and both callback methods
     * return early once it is true, so no database write or jobFinished follows a stop.
     */
    private boolean stopRequested = false;
    /**
     * Kept from onStartJob so the asynchronous callback can pass it to jobFinished.
     */
    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.debug(TAG, "onStartJob()");

        stopRequested = false;
        jobParameters = params;

        Logger2.debug(TAG, "unregisterAccessoryWithJobScheduler()");
        DatabaseManager dbMgr = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        List<AccessoryColumns> accessoryList = null;
        if (dbMgr != null) {
            accessoryList = dbMgr.getPendingSetupAccessories(true);
        }

        // With no database manager, no list or an empty list, the job ends at once without a reschedule.
        if (accessoryList == null || accessoryList.isEmpty()) {
            Logger2.debug(TAG, "accessoryList is null");
            jobFinished(jobParameters, false);
            return false;
        }

        // Both clients are built once per run, differ only in the final flag, and are shared by
        // all accessories; unregisterAccessory picks one per accessory.
        final SvcResourceClient clientForChinaServer = new SvcResourceClient(this, HttpServices.createDefaultService(),
                EnfRequestOption.getInstance(), true);
        final SvcResourceClient clientForGlobalServer = new SvcResourceClient(this, HttpServices.createDefaultService(),
                EnfRequestOption.getInstance(), false);
        accessoryList.stream()
                .filter(UnregisterScheduler::isAccessoryValid)
                .forEach(accessory -> unregisterAccessory(dbMgr, clientForChinaServer, clientForGlobalServer, accessory));
        // Returning true tells the scheduler the work is still running; the job ends only when the
        // callback calls jobFinished or the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.debug(TAG, "onStopJob()");
        stopRequested = true;
        // Returning true asks the scheduler to reschedule the job after it has been stopped.
        return true;
    }

    private static boolean isAccessoryValid(final AccessoryColumns accessory){
        return accessory != null;
    }

    private void unregisterAccessory(DatabaseManager dbMgr, SvcResourceClient clientForChinaServer,
                                     SvcResourceClient clientForGlobalServer, AccessoryColumns accessory) {
        // Checked per accessory, so a stop during the stream skips the deregister calls not yet
        // made.
        if (stopRequested) {
            return;
        }
        final int serviceId = accessory.mServiceId;
        final String serialNumber = accessory.mSerialNumber;
        Logger2.debug(TAG, "unregisterAccessoryWithJobScheduler():  %d %s", serviceId, serialNumber);

        // The check only selects the client; both branches then look up the server resource id for
        // this service id and serial number and deregister it with the same code 105 and callback.
        final boolean isChinaModel = SvcServerChecker.shouldConnectChinaServer(this, dbMgr, serviceId);
        if (isChinaModel) {
            SvcResourceClient deleteAccessoryForUnregisterByOrmForChina =
                    clientForChinaServer;

            String serverResourceId = dbMgr.getServerResourceId(serviceId, serialNumber);
            deleteAccessoryForUnregisterByOrmForChina
                    .deregister(serverResourceId, 105, unregisterCallback);

        } else {
            SvcResourceClient deleteAccessoryForUnregisterByOrm =
                    clientForGlobalServer;
            String serverResourceId = dbMgr.getServerResourceId(serviceId, serialNumber);
            deleteAccessoryForUnregisterByOrm
                    .deregister(serverResourceId, 105, unregisterCallback);

        }
    }


    /**
     * One listener serves every deregister call of this run, so every reply, success or failure,
     * reaches the same job parameters.
     */
    private final ServiceCallbacks.MessageListener unregisterCallback = new ServiceCallbacks.MessageListener() {

        @Override
        public void onMessage(String serialNumber) {
            Logger2.info(TAG, " :onSuccess() : " + serialNumber);
            if (stopRequested) {
                return;
            }
            DatabaseManager dbMgr = DbManagerProvider.getDbManager(AppContextHolder.getContext());
            if (dbMgr != null) {
                Logger2.info(TAG, "setSetupWizardState()");
                // The serial number handed back by the client picks the accessory whose setup
                // state is reset to NOT_COMPLETED.
                dbMgr.setSetupWizardState(serialNumber, SetupCompleteState.NOT_COMPLETED.state);
            }
            jobFinished(jobParameters, false);
        }


        @Override
        public void onFailure(String serialNumber, int responseCode, long errorCode, String errorMessage) {
            Logger2.warning(TAG, "unregisterAccessory: onError() %d %d %s", responseCode, errorCode, errorMessage);
            if (stopRequested) {
                return;
            }
            // While the device is connected a failure is only logged and the job is left running;
            // only with no connection does it end the job and ask for a reschedule.
            if (ConnectivityUtil.isConnected(AppContextHolder.getContext())) {
                return;
            }
            // reschedule the job while the network is unavailable
            jobFinished(jobParameters, true);
        }
    };
}
