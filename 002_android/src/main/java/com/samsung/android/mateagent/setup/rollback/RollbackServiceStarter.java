package com.samsung.android.mateagent.setup.rollback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Starts RollbackService when the setup wizard opens and stops it when the wizard ends without a
 * rollback to do. A failed setup starts the service itself, with the rollback extras.
 */
public final class RollbackServiceStarter {
    private static final String TAG = "RollbackServiceStarter";

    private RollbackServiceStarter() {
    }

    public static void startRollbackService(Context context) {
        Logger2.debug(TAG, "startRollbackService");
        Intent intent = new Intent(context, RollbackService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopRollbackService(Context context) {
        Logger2.debug(TAG, "stopRollbackService");
        context.stopService(new Intent(context, RollbackService.class));
    }
}
