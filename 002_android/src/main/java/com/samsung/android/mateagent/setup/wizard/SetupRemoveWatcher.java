/*
 * Started, never bound, service that keeps the accessory data of a setup session taken from its
 * start intent. When the user removes the app's task, it posts an ABNORMAL_TERMINATE notification
 * for service types outside isType3To5, then stops itself. It reads the bundle keys that
 * SetupTrigger writes.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.setup.SplashInfo;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;

public class SetupRemoveWatcher extends Service {
    private static final String TAG = "SetupRemoveWatcher";
    private AccessoryData mAccessoryData;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.logVerbose(TAG, "Service Started");
        // Assumes a non-null intent carrying the bundle. START_NOT_STICKY means the system does
        // not restart the service with a null intent.
        Bundle bundle = intent.getBundleExtra("accessoryDataBundle");
        // The class loader must be set before getParcelable so the AccessoryData parcel can be
        // read back.
        bundle.setClassLoader(AccessoryData.class.getClassLoader());
        mAccessoryData = bundle.getParcelable("accessoryData");
        AccessoryData.AccessoryDataBuilder.setTargetClass(mAccessoryData, SetupWizardActivity.class);
        // SplashInfo is attached only when both splash keys are present; a bundle holding just the
        // color leaves the setup state unchanged.
        if (bundle.getString("splashColor") != null && bundle.getString("splashImagePath") != null) {
            SplashInfo splashInfo = new SplashInfo();
            splashInfo.setSplashBackgroundColor(bundle.getString("splashColor"));
            splashInfo.setSplashImagePath(bundle.getString("splashImagePath"));
            AccessoryData.AccessoryDataBuilder.setSetupState(mAccessoryData, splashInfo);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logVerbose(TAG, "Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger2.logVerbose(TAG, "onTaskRemoved");
        // mAccessoryData stays null if onStartCommand never ran, and then no notification is
        // posted.
        if (mAccessoryData != null && !MateData.isType3To5(mAccessoryData.getServiceType())) {
            NotificationHelper2.notify2(NotificationType.ABNORMAL_TERMINATE, getApplicationContext(), mAccessoryData);
        }
        stopSelf();
    }
}
