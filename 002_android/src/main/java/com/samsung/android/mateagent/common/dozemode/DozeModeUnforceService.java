/*
 * Foreground service that stays up for ten seconds after its most recent start command and then
 * stops itself. onCreate posts the shared notification through startForeground. Each
 * onStartCommand restarts a single CountDownTimer, so repeated starts push the stop back by
 * another ten seconds. onDestroy cancels the timer and removes the notification.
 */
package com.samsung.android.mateagent.common.dozemode;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.matecommon.library.util.Logger2;

public class DozeModeUnforceService extends Service{
    private final String TAG = "DozeModeUnforceService";
    /**
     * 10 * 1000 = 10,000 ms; it is also the tick interval, so onTick has nothing to do.
     */
    private final long timeoutMillis = 10 * 1000;
    private CountDownTimer countDownTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info(TAG, "onCreate();");
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling and then starting the existing timer restarts the countdown from the full
        // timeout.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        } else {
            countDownTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
    
                @Override
                public void onFinish() {
                    stopSelf();
                }
            };
        }
        countDownTimer.start();
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy();");
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
