/*
 * Holds at most one deferred intent with a type code so it can be started after the device
 * unlocks. setPendingIntent overwrites any earlier one, deletePendingIntent clears it, and
 * handlePendingIntent starts it once through startIntent and then clears it; -1 is the cleared
 * type.
 */
package com.samsung.android.mateagent.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.matecommon.library.util.Logger2;

public final class LockscreenPendingIntent {
    private static final String TAG = "LockscreenPendingIntent";

    /**
     * Starts at 0 by Java default, but with no intent stored handlePendingIntent starts nothing.
     */
    private static int pendingIntentType;
    private static Intent pendingIntent;

    public static void setPendingIntent(int intentType, Intent intent) {
        Logger2.i(TAG, "setPendingIntent: Intent Type is " + intentType);
        pendingIntentType = intentType;
        pendingIntent = intent;
    }

    public static void deletePendingIntent() {
        Logger2.i(TAG, "deletePendingIntent");
        pendingIntentType = -1;
        pendingIntent = null;
    }

    static void startIntent(Context context, int intentType, Intent intent) {
        Logger2.i(TAG, "startIntent: Intent Type is " + intentType);

        // Types 0, 1 and 100 start the intent as an activity, logging instead of throwing when
        // nothing resolves it; type 5 brings the task of the intent's package to the front; any
        // other type is ignored.
        switch (intentType) {
            case 0:
            case 1:
            case 100:
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Logger2.e(TAG, activityNotFoundException.toString());
                }

                break;
            case 5:
                String runPkg = intent.getPackage();
                AppPackageUtils.bringTaskToFront(context, runPkg);
                break;
            default:
                break;
        }
    }

    static void handlePendingIntent(Context context) {
        Logger2.i(TAG, "handlePendingIntent: Intent Type is " + pendingIntentType);

        // A null context leaves the stored intent in place for a later call; an empty slot does
        // nothing.
        if (pendingIntent == null || null == context) {
            Logger2.i(TAG, "handlePendingIntent failed.");
            return;
        }

        startIntent(context, pendingIntentType, pendingIntent);
        // Cleared after starting so the same intent is not replayed on a later unlock.
        pendingIntentType = -1;
        pendingIntent = null;
    }
}
