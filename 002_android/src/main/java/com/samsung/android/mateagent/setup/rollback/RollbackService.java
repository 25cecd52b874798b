package com.samsung.android.mateagent.setup.rollback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.contentLoading.RestoreHelper;
import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Rolls back a setup that failed half way. While the wizard runs it only holds the foreground;
 * the wizard stops it when setup needs no rollback. Started with eventType 1, it undoes what the
 * failed setup applied: with feature bit 4 in rollbackFeatureTypes the theme the setup installed
 * (themePkgName) is removed, the theme saved before it is applied again and the backed-up
 * wallpaper is restored. Then it stops.
 */
public class RollbackService extends Service {
    private static final String TAG = "RollbackService";
    private static final int EVENT_ROLLBACK = 1;

    private ThemePlatformProxy themeProxy;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));

        if (intent == null || intent.getIntExtra("eventType", 0) != EVENT_ROLLBACK) {
            Logger2.debug(TAG, "waiting for the setup wizard");
            return START_NOT_STICKY;
        }

        AccessoryData accessoryData = intent.getParcelableExtra("accessoryData");
        long rollbackFeatureTypes = intent.getLongExtra("rollbackFeatureTypes", 0L);
        String themePkgName = intent.getStringExtra("themePkgName");
        Logger2.info(TAG, "rollback 0x%x features 0x%x",
                accessoryData != null ? AccessoryData.InternalState.getServiceId(accessoryData.internalState) : -1,
                rollbackFeatureTypes);

        if (!BitFlags.hasAnyBits(rollbackFeatureTypes, 4L)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        themeProxy = new ThemePlatformProxy(this, new Logger(), new ServiceConnectionListener() {
            @Override
            public void onServiceConnected() {
                rollbackTheme(themePkgName);
                stopSelf();
            }

            @Override
            public void onServiceDisconnected() {
                stopSelf();
            }

            @Override
            public void onTimeout() {
                Logger2.warn(TAG, "theme service not connected, rollback skipped");
                stopSelf();
            }
        });
        themeProxy.bindService();
        return START_NOT_STICKY;
    }

    /**
     * The theme saved before setup (RestoreHelper's restore package) goes back on; the theme setup
     * put on is then uninstalled unless it is that same package.
     */
    private void rollbackTheme(String themePkgName) {
        String restorePkgName = MatePreference.getInstance().getString(RestoreHelper.getThemeRestoreKey("themes"), null);
        if (!TextUtils.isEmpty(restorePkgName) && !restorePkgName.equals(themePkgName)) {
            Logger2.info(TAG, "apply previous theme");
            themeProxy.applyTheme("themes", restorePkgName);
        }
        if (!TextUtils.isEmpty(themePkgName) && !themePkgName.equals(restorePkgName)) {
            Logger2.info(TAG, "uninstall setup theme");
            themeProxy.uninstallTheme("themes", themePkgName);
        }
        RestoreHelper.clearWallpaperIfRestoreFailed(this);
    }

    @Override
    public void onDestroy() {
        if (themeProxy != null) {
            themeProxy.unbind();
            themeProxy = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
