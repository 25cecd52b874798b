/*
 * Job that, when started, posts a message to a main-looper handler, and that handler marks boot as
 * completed on the EventManager singleton. onStartJob returns false right after posting, so the
 * job counts as finished at once while the boot work runs later on the main thread.
 */
package com.samsung.android.mateagent.common.event;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.matecommon.library.util.Logger2;

public class EventBootHandlingJobService extends JobService {
    private BootHandler bootHandler;

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.debug("EventBootHandlingJobService", "onStartJob is called");
        // A new handler is created on every job start; it holds the application context, not the
        // service.
        bootHandler = new BootHandler(getApplicationContext());
        if(bootHandler != null) {
            bootHandler.sendMessage(Message.obtain(bootHandler, BootHandler.MSG_SCHEDULE_BOOT_COMPLETE, null));
            return false;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }

    static final class BootHandler extends Handler {
        private static final int MSG_SCHEDULE_BOOT_COMPLETE = 0;
        private final Context mContext;

        private BootHandler(Context context) {
            super(Looper.getMainLooper());
            this.mContext = context;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only MSG_SCHEDULE_BOOT_COMPLETE is acted on; any other message is ignored.
            if(msg.what == MSG_SCHEDULE_BOOT_COMPLETE) {
                Logger2.debug( "EventBootHandlingJobService", "handleMsg MSG_SCHEDULE_BOOT_COMPLETE");
                EventManager.getInstance().setBootCompleted();
            }
        }

    }
}
