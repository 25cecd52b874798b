/*
 * Runs ServerRequestJob as a JobScheduler task and decides how each run ends. onStartJob goes
 * ahead only when legal terms are agreed or revoked, the device is connected, JobIdleMonitor
 * reports idle and the account is registered. Otherwise it finishes the job with a reschedule
 * through the handler. When the request finishes, onRequestFinished ends the job and, if terms are
 * agreed and not revoked, schedules the next run with the delay the job reported. Every scheduling
 * and jobFinished call goes through a handler bound to the main looper.
 */
package com.samsung.android.mateagent.scheduled.server;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.scheduled.JobIdleMonitor;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;

public class ServerRequestService extends JobService {

    private static final String TAG = "ServerRequestService";
    /**
     * Set on each onStartJob; while handler is null, sendHandlerMessage drops messages.
     */
    private JobParameters jobParameters;
    private ServerRequestHandler handler;
    private ServerRequestJob requestJob;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger2.info(TAG, "onStartJob");
        LegalAgreement legal = LegalAgreement.getInstance();
        // Without agreement the job is not run at all.
        if (!LegalAgreement.isLegalAgreed() && !LegalAgreement.isRevoked()) {
            Logger2.warn(TAG, "legal is not agreed");
            return false;
        }
        Context context = getApplicationContext();
        Logger2.init(context);
        handler = new ServerRequestHandler(context);
        jobParameters = params;

        // Without a network, or while any tracked component is active, the job is finished with a
        // reschedule. Returning true keeps it open until the handler does that.
        if (ConnectivityUtil.isConnected(getApplicationContext())
                && JobIdleMonitor.isIdle()) {
            // An unregistered account gets the invalid-DUID handling and a reschedule instead of a
            // request.
            if (!EnfAccount.isRegistered()) {
                InvalidDuidHandler duidHandler = new InvalidDuidHandler();
                duidHandler.handleInvalidDuid(0);
                duidHandler.destroy();
                sendHandlerMessage(ServerRequestHandler.MSG_RESCHEDULE_JOB, this);
                return true;
            }
            requestJob = new ServerRequestJob(context, (type, timeoutMillis) ->
                    onRequestFinished(legal, type, timeoutMillis));
            // false here means there are no stored accessories, so the job ends without any next
            // run being scheduled.
            if (!requestJob.start()) {
                Logger2.debug(TAG, "failed to start");
                Logger2.flush();
                return false;
            }
        } else {
            sendHandlerMessage(ServerRequestHandler.MSG_RESCHEDULE_JOB, this);
        }

        return true;
    }

    private void onRequestFinished(LegalAgreement legal, JobCallback.FinishedType type, long timeoutMillis) {
        // The next run is scheduled only while terms are agreed and not revoked, and
        // timeoutMillis, possibly -1, is passed on unchanged. CANCELLED_BY_SCHEDULER has no case
        // and is only logged, because onStopJob's return value decides rescheduling.
        boolean needCancel = LegalAgreement.isLegalAgreed() && !LegalAgreement.isRevoked();
        Logger2.debug(TAG, "finished %d %d %s", type.ordinal(), timeoutMillis, needCancel);
        switch (type) {
            case FINISHED:
                finishJob(false);
                if (needCancel) {
                    sendHandlerMessage(ServerRequestHandler.MSG_SCHEDULE_JOB, timeoutMillis);
                }
                break;
            case CANCELLED_TIMEOUT:
                finishJob(needCancel);
                break;
        }
        Logger2.flush();
    }

    private void sendHandlerMessage(int msgJob, Object data) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, msgJob, data));
        }
    }

    /**
     * jobFinished needs the parameters saved in onStartJob; before they exist, nothing is sent.
     */
    private void finishJob(boolean reschedule) {
        if (jobParameters != null) {
            jobFinished(jobParameters, reschedule);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.debug(TAG, "onStopJob");
        if (requestJob != null) {
            boolean needReschedule = false;
            Logger2.debug("ServerRequestJob", "cancel " + needReschedule);
            if (!requestJob.disposables.isDisposed()) {
                try {
                    requestJob.disposables.dispose();
                } catch (Throwable e) {
                    Logger2.logException("ServerRequestJob", e);
                }
            }
            requestJob.callback.finished(JobCallback.FinishedType.CANCELLED_BY_SCHEDULER, -1L);
            requestJob = null;
        }
        Logger2.flush();
        return true;
    }

    /**
     * Runs schedule and reschedule requests on the main thread. MSG_SCHEDULE_JOB carries the delay
     * as a Long, and MSG_RESCHEDULE_JOB carries the service whose job is finished with a
     * reschedule.
     */
    static final class ServerRequestHandler extends Handler {
        static final int MSG_SCHEDULE_JOB = 0;
        static final int MSG_RESCHEDULE_JOB = 1;
        private Context mContext;

        ServerRequestHandler(Context context) {
            super(Looper.getMainLooper());
            mContext = context;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCHEDULE_JOB:
                    Logger2.debug(TAG, "handleMsg MSG_SCHEDULE_JOB");
                    ServerRequestScheduler.scheduleNextJob(mContext, (Long) msg.obj);
                    break;
                case MSG_RESCHEDULE_JOB:
                    Logger2.debug(TAG, "handleMsg MSG_RESCHEDULE_JOB");
                    if (msg.obj != null && msg.obj instanceof ServerRequestService) {
                        ServerRequestService requestService = (ServerRequestService) msg.obj;
                        requestService.finishJob(true);
                    }
                    Logger2.flush();
                    break;
                default:
                    break;
            }
        }

    }

}
