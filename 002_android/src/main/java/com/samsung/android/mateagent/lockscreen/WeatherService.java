/*
 * Foreground service that asks WeatherUtil for a weather request each time it is started, then
 * stops itself. It enters the foreground in onCreate on every API level and leaves it, removing
 * the notification, in onDestroy.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.util.WeatherUtil;

public class WeatherService extends Service {
    private final String TAG = "WeatherService";

    public WeatherService() {
    }

    @Override
    public void onCreate() {
        Logger2.logVerbose(TAG, "onCreate");
        super.onCreate();
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(WeatherService.this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.logVerbose(TAG, "onStartCommand");
        WeatherUtil.requestWeather(getApplicationContext());
        // The service stops right after the request call returns, so anything the request
        // continues in the background runs without this service; START_NOT_STICKY prevents a
        // restart.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger2.logVerbose(TAG, "onDestroy");
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
