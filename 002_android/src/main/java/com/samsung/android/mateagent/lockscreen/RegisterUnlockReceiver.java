/*
 * Service that only registers the user-present receiver through LockScreenStarter and then stops
 * itself. From Android O it enters the foreground in onCreate, as a service started with
 * startForegroundService must, and leaves it again in onStartCommand.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.common.notification.NotificationHelper;

public class RegisterUnlockReceiver extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.logDebug("RegisterUnlockReceiver", "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(RegisterUnlockReceiver.this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.logDebug("RegisterUnlockReceiver", "onStartCommand");
        LockScreenStarter.registerUserPresentReceiver2();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the notification before stopping; START_NOT_STICKY keeps the system from
            // restarting the service if it is killed.
            stopForeground(true);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logDebug("RegisterUnlockReceiver", "onDestroy");
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
