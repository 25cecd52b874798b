/*
 * Builds the pending intent that starts UpdateService with a serial number and an update type. It
 * also runs a theme refresh: the auth contents are synced locally first, and only then handed to a
 * ContentUninstaller for the given serial number.
 */
package com.samsung.android.mateagent.setup.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.setup.remove.ContentUninstaller;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class ThemeUpdater {
    public Context mContext;
    public DatabaseManager mDbManager;
    public Logger mLogUtil;

    public ThemeUpdater(Context context, Logger logger, DatabaseManager databaseManager) {
        mContext = context;
        mLogUtil = logger;
        mDbManager = databaseManager;
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT make every call share one pending intent for
     * UpdateService, and each call replaces its extras with the newest serial number and update
     * type.
     */
    public static PendingIntent createUpdatePendingIntent(Context context, String updateTheme, String serialNo) {
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        Intent in = new Intent(context, UpdateService.class);
        in.putExtra("serialNo", serialNo);
        in.putExtra("updateType", updateTheme);
        // From Android O on, the service is started through getForegroundService; older versions
        // use a plain service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return PendingIntent.getForegroundService(context, 0, in, pendingFlags);
        else
            return PendingIntent.getService(context, 0, in, pendingFlags);
    }

    public void updateTheme(int type, String serialNo) {
        UiDataAuthContents authContents = new UiDataAuthContents(this.mContext, type, null, this.mLogUtil, new PreferenceStoreImpl());
        // Any sync result other than 700 stops the refresh, and the uninstaller is never created.
        if (authContents.requestLocalSync() != 700) {
            Logger.error("UpdateTheme", "UiDataAuthContents.requestLocalSync is failed");
            return;
        }
        ContentUninstaller cleaner = new ContentUninstaller(this.mContext, this.mLogUtil, this.mDbManager, authContents, serialNo, null);
        // The cancelled flag is set on the uninstaller before startUninstall is called.
        cleaner.cancelled = true;
        cleaner.startUninstall();
    }
}
