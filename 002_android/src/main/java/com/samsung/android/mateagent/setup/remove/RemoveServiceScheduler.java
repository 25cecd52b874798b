/*
 * Runs a scheduled service removal for one accessory as a JobService. onStartJob reads the serial
 * number and service id from the job extras. With no network it has the main-thread handler
 * schedule a job that waits for connectivity; while another removal is running it has the handler
 * schedule a retry one minute later. Otherwise it clears the accessory's expired flag in the
 * database, queues an EventTask for accessory data marked remove-requested, and finishes the job.
 * Both reschedules use the serial number's hash as the job id, so a new job for the same accessory
 * replaces a pending one.
 */
package com.samsung.android.mateagent.setup.remove;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;

import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.event.EventTask;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.Locale;

public class RemoveServiceScheduler extends JobService {
    /**
     * Set by onStopJob; when it is true, removeServiceWithJobScheduler skips queuing the removal
     * task.
     */
    private boolean jobStopped = false;
    private JobParameters jobParams;
    private RemoveServiceHandler messageHandler;

    public boolean onStartJob(JobParameters params) {
        Logger2.i("RemoveServiceScheduler", "onStartJob()");
        EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveServiceScheduler: onStartJob"));

        jobStopped = false;
        jobParams = params;
        Context context = getApplicationContext();
        // A new handler is created on each run; the reschedule messages carry jobParams so the
        // handler reads the same extras.
        messageHandler = new RemoveServiceHandler(context);

        if (!ConnectivityUtil.isConnected(context)) {
            postJobMessage(MSG_SCHEDULE_NETWORK, jobParams);
            // Returning true tells the system the job is still running while the handler schedules
            // the follow-up job.
            return true;
        }
        if (MediatorHub.getInstance().isRemoveServiceRunning()) {
            postJobMessage(RemoveServiceScheduler.MSG_SCHEDULE_DUPLICATE, jobParams);
            return true;
        }

        PersistableBundle extras = params.getExtras();
        String serialNo = extras.getString("serialNo");
        // getInt yields 0 when the svcId extra is missing.
        int svcId = extras.getInt("svcId");

        // Reset the expired state of the accessory row before removing the service
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        Logger2.i("DbMgr", "setStateExpired : " + 0);
        ContentValues values = new ContentValues();
        values.put("state_expired", Integer.valueOf(0));
        // A row id of -1 or less means no accessory row matches this serial number, so the update
        // is skipped.
        long accessoryId = dbManager.findAccessoryRowId(dbManager.mDbWrite, serialNo);
        if (accessoryId > -1L && !dbManager.updateRow(dbManager.mDbWrite, "accessory", "_id", accessoryId, values)) {
            Logger2.e("DbMgr", "setStateExpired: failed to update table");
        }

        return removeServiceWithJobScheduler(svcId, serialNo);
    }

    private void postJobMessage(int type, Object obj) {
        if (messageHandler != null) {
            messageHandler.sendMessage(Message.obtain(messageHandler, type, obj));
        }
    }

    /**
     * Returning false asks the system not to reschedule the stopped job.
     */
    public boolean onStopJob(JobParameters params) {
        Logger2.i("RemoveServiceScheduler", "onStopJob()");

        jobStopped = true;

        return false;
    }

    private boolean removeServiceWithJobScheduler(int svcId, String serialNo) {
        Logger2.i("RemoveServiceScheduler", "removeServiceWithJobScheduler()");

        boolean hasExtras = jobParams != null && jobParams.getExtras() != null;
        if (!hasExtras) {
            Logger2.e("RemoveServiceScheduler", "No extras");
        }

        // Without extras the job is finished at once and not rescheduled.
        if (!hasExtras) {
            jobFinished(jobParams, false);
            return false;
        }

        if (!jobStopped) {
            Logger2.e("RemoveServiceScheduler", "Add event task for REMOVE SERVICE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            EventLogger.getLogger(this).log(String.format(Locale.getDefault(), "RemoveServiceScheduler: Add event task for REMOVE SERVICE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));

            AccessoryData accessoryData = new AccessoryData.AccessoryDataBuilder()
                .setServiceId(svcId)
                .setSerialNumber(serialNo)
                .build();
            // Flags the built accessory data as remove-requested before it is handed to the event
            // manager.
            if (accessoryData != null) {
                AccessoryData.InternalState.setRemoveRequested(AccessoryData.getInternalState(accessoryData), true);
            }

            EventManager.getInstance().addTask(new EventTask(accessoryData));
            // The removal itself runs through the event manager, so the job ends here without
            // being rescheduled.
            jobFinished(jobParams, false);
        }
        return true;
    }

    /**
     * Bound to the main looper, so rescheduling runs on the main thread after onStartJob has
     * returned.
     */
    static final class RemoveServiceHandler extends Handler {
        private final Context mContext;

        RemoveServiceHandler(Context context) {
            super(Looper.getMainLooper());
            mContext = context;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Every message carries the JobParameters of the run that posted it.
            JobParameters jp = (JobParameters)msg.obj;
            PersistableBundle extras = jp.getExtras();

            switch (msg.what) {
                case MSG_SCHEDULE_NETWORK:
                    Logger2.v(LOG_TAG, "handleMsg MSG_SCHEDULE_NETWORK");
                    scheduleJobForNoNetwork(mContext, extras.getInt("svcId"), extras.getString("serialNo"));
                    break;

                case MSG_SCHEDULE_DUPLICATE:
                    Logger2.v(LOG_TAG, "handleMsg MSG_SCHEDULE_DUPLICATE");
                    // Reschedules with the original extras and the serial number's hash as the id,
                    // one minute from now.
                    RemoveExpiredAccScheduler.scheduleJobWithOneMinuteDelay(mContext, extras, extras.getString("serialNo").hashCode());
                    break;
            }
        }
    }

    private static final String LOG_TAG = "RemoveServiceScheduler";

    /**
     * Message codes for the two deferred cases in onStartJob.
     */
    public static final int MSG_SCHEDULE_NETWORK = 0;
    public static final int MSG_SCHEDULE_DUPLICATE = 1;

    // Reschedules the job so that it runs once a network is available
    private static void scheduleJobForNoNetwork(Context context, int svcId, String serialNo) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("serialNo", serialNo);
            extras.putInt("svcId", svcId);

            ComponentName serviceName = new ComponentName(context, RemoveServiceScheduler.class);
            // NETWORK_TYPE_ANY makes the job wait until some network is connected, with no minimum
            // delay. The serial-hash id replaces any pending job for the same accessory.
            JobInfo build = new JobInfo.Builder(serialNo.hashCode(), serviceName)
                .setExtras(extras)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
            jobScheduler.schedule(build);
        }
        else {
            Logger2.e("RemoveExpiredAccScheduler", "scheduleJobForNoNetwork Failed to get Job Scheduler");
        }
    }
}
