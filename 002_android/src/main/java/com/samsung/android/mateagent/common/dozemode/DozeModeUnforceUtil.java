/*
 * Stops DozeModeUnforceService only on Android O (API 26) and above; on older versions it does not
 * stop the service and just logs that the service is unnecessary there.
 */
package com.samsung.android.mateagent.common.dozemode;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.matecommon.library.util.Logger2;

public final class DozeModeUnforceUtil {

    public static void stopDozeModeUnforceService(Context context) {
        final Intent serviceIntent = new Intent(context, DozeModeUnforceService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger2.info("DozeModeUnforceUtil", "Stop Doze mode unforce service");
            context.stopService(serviceIntent);
        } else {
            Logger2.debug("DozeModeUnforceUtil", "Unnecessary DozeModeUnforceService on this OS.");
        }
    }
}
