/*
 * Holds static state shared between the loading service and its callers, and launches that
 * service. startLoadingService clears the viewAdded flag and any pending listener, then packs the
 * accessory data and theme arguments into an intent. The service calls setViewAdded with true once
 * its overlay is attached and with false when it removes it. A listener set through
 * setViewAddedListener fires on the next setViewAdded call, true or false, and is then dropped.
 */
package com.samsung.android.mateagent.setup.wizard.loading;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class LoadingThemeStarter {
    private static boolean viewAdded = false;
    private static LoadingThemeStarter.ViewAddedListener viewAddedListener = null;

    public static boolean isViewAdded() {
        return viewAdded;
    }

    static void setViewAdded(boolean viewAdded) {
        Logger2.debug("LoadingThemeStarter", "set view added :: " + Boolean.toString(viewAdded));
        LoadingThemeStarter.viewAdded = viewAdded;
        if (LoadingThemeStarter.viewAddedListener != null) {
            LoadingThemeStarter.viewAddedListener.viewAdded();
            LoadingThemeStarter.viewAddedListener = null;
        }
    }

    public static void setViewAddedListener(ViewAddedListener viewAddedListener) {
        LoadingThemeStarter.viewAddedListener = viewAddedListener;
    }

    /**
     * Returns false and starts nothing when context or accessory data is null, or when both
     * themeDefaultPkg and serialNumber are null; either one alone may be null.
     */
    static boolean startLoadingService(Context context, AccessoryData accessoryData,
                                       String themeDefaultPkg, List<String> providerPkg, int mediaPlayerPosition,
                                       String serialNumber) {
        if (context == null || accessoryData == null || (themeDefaultPkg == null && serialNumber == null)) {
            Logger2.error("LoadingThemeStarter", "Arguments can not be null");
            return false;
        }
        // Reset before the launch so isViewAdded reports false until the new service adds its
        // overlay, and a stale listener cannot fire for this run.
        viewAdded = false;
        viewAddedListener = null;
        Intent intent = new Intent(context, LoadingThemeService.class);
        intent.putExtra("accessoryData", new AccessoryData(accessoryData));
        intent.putExtra("themeDefaultPkg", themeDefaultPkg);
        intent.putExtra("mediaPlayerCurrentPosition", mediaPlayerPosition);
        intent.putExtra("prevActivatedAccSerialNumber", serialNumber);
        // The pkgName extra is added only when providerPkg is given.
        if (providerPkg != null) {
            intent.putExtra("pkgName", (ArrayList<String>) providerPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Android O and later the service starts as a foreground service, which
        // LoadingThemeService satisfies by calling startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return true;
    }

    public interface ViewAddedListener {
        void viewAdded();
    }
}
