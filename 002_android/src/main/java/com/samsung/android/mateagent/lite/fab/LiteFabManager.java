/*
 * Starts the floating-button service for one accessory and keeps a handle to it.
 * startShortcutService first checks that the icon file decodes. It then reuses the bound
 * LiteFabService when the static shortcutShown flag is set and the service is running. Otherwise
 * it binds again, using a new ServiceConnection and an Intent that carries the icon path and the
 * accessory's service id, type and serial number. The connection callbacks set fabService when the
 * binder arrives and clear it, together with shortcutShown, on disconnect. This means fabService
 * is null between bindService and onServiceConnected.
 */
package com.samsung.android.mateagent.lite.fab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

public final class LiteFabManager {

    /**
     * Static, so every manager instance in the process shares it; it is set through
     * setShortcutShown and cleared when the service disconnects.
     */
    public static boolean shortcutShown = false;

    public Context mContext = null;
    public ServiceConnection serviceConnection = null;
    public LiteFabService fabService = null;

    public LiteFabManager(Context context) {
        mContext = context;
    }

    static void setShortcutShown(boolean show) {
        Logger2.debug("lite_LiteFabManager", "set :: " + Boolean.toString(show));

        shortcutShown = show;
    }

    public final void startShortcutService(String iconPath, AccessoryData accessoryData) {
        Logger2.debug("lite_LiteFabManager", "startLiteShortcutService");
        if (mContext == null) {
            Logger2.error("lite_LiteFabManager", "Arguments can not be null");
            return;
        }

        // The bitmap is used only for this check, so a missing or unreadable icon stops here
        // before any binding happens.
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        if (bitmap == null) {
            Logger2.error("lite_LiteFabManager", "Image file is null");
            return;
        }

        // Reuse needs the flag, a running LiteFabService and a connected fabService; if any of
        // these is missing, the code falls through and binds again.
        if (shortcutShown) {
            boolean alive = PackageUtil.isServiceRunning(mContext, LiteFabService.class.getName());
            if (alive) {
                if (fabService != null) {
                    Logger2.debug("lite_LiteFabManager", "shortcut service already exist");
                    fabService.show();
                    return;
                }
            }
        }

        // Unbinds the previous connection before the field is replaced, so this manager never
        // holds more than one binding.
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection);
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger2.info("lite_LiteFabManager", "onServiceConnected - name: " + name.toString());
                LiteFabService.LocalBinder binder = (LiteFabService.LocalBinder) service;
                fabService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger2.info("lite_LiteFabManager", "onServiceDisconnected");
                fabService = null;
                shortcutShown = false;
            }
        };
        Logger2.debug("lite_LiteFabManager", "bindService" + iconPath);
        Intent shortcutServiceIntent = new Intent(mContext, LiteFabService.class);

        shortcutServiceIntent.putExtra("fab_icon_path",
            iconPath);

        shortcutServiceIntent.putExtra("svcId",
            AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        shortcutServiceIntent.putExtra("svcType", accessoryData.getServiceType());
        shortcutServiceIntent.putExtra("serialNo",
            AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        shortcutServiceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK);
        // BIND_AUTO_CREATE creates the service if needed; the service reference arrives later
        // through the connection above, not from this call.
        mContext.bindService(shortcutServiceIntent,
            serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
