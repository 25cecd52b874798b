package com.samsung.android.mateagent.common.util;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Keeps the CPU awake while an accessory event is worked on. setAlarm holds the wake lock for the
 * alarm's span and sets an alarm that wakes the device at its end to let the lock go, also while
 * idle. The owner releases wakeLock when it is done earlier (EventReceiverService.onDestroy, under
 * this object's lock).
 */
public class AlarmUtil {
    private static final String TAG = "AlarmUtil";

    /** An accessory was attached: its setup or update is about to start. */
    public static final int ALARM_ATTACHED = 0;
    /** An event could not be handled as asked (no data, policy error). */
    public static final int ALARM_FAILURE = 1;

    private static final long ATTACHED_SPAN_MS = 10000L;
    private static final long FAILURE_SPAN_MS = 3000L;

    public PowerManager.WakeLock wakeLock;

    private final AlarmManager.OnAlarmListener releaseListener = this::release;

    public synchronized void setAlarm(int type) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger2.error(TAG, "no context");
            return;
        }
        long span = type == ALARM_ATTACHED ? ATTACHED_SPAN_MS : FAILURE_SPAN_MS;
        Logger2.info(TAG, "setAlarm %d, %d ms", type, span);

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Logger2.error(TAG, "failed to get power manager");
                return;
            }
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // a later alarm extends the hold; one release ends it
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(span);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(releaseListener);
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + span,
                    TAG + type, releaseListener, null);
        }
    }

    private synchronized void release() {
        Logger2.info(TAG, "alarm expired");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
