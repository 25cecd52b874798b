/*
 * Starts SplashActivity for one accessory. It passes the accessory's service id, service type and
 * serial number as the extras "svcId", "svcType" and "serialNo". The service id is also logged.
 */
package com.samsung.android.mateagent.lite;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.lite.presentation.splash.SplashActivity;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;

public class LiteLauncher {
    private final Context mContext;
    private final Logger mLogUtil;

    /**
     * Package-private; LiteUxManager builds the single instance with the application context.
     */
    LiteLauncher(Context context, Logger logUtil) {
        mContext = context;
        mLogUtil = logUtil;
    }

    public final void launch(final AccessoryData ad) {
        Logger.verbose("lite_LiteLauncher", "launch %d", AccessoryData.InternalState.getServiceId(ad.internalState));
        Intent i = new Intent(mContext, SplashActivity.class);
        // NEW_TASK is required because the context may be a non-Activity context, such as the
        // application context LiteUxManager passes. SINGLE_TOP reuses a SplashActivity already at
        // the top instead of stacking another.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("svcId", AccessoryData.InternalState.getServiceId(ad.internalState));
        i.putExtra("svcType", ad.getServiceType());
        i.putExtra("serialNo", AccessoryData.InternalState.getSerialNumber(ad.internalState));
        mContext.startActivity(i);
    }
}
