/*
 * Runs one-time setup for the SDK. init2 stores the Context in both appContext and ContextHolder,
 * and registers an Android console logger with LogDispatcher. It then writes the SDK version
 * string into ServerConfig2 and logs it.
 */
package com.samsung.android.knox.sdk.kesw.core;

import android.content.Context;

import com.samsung.android.knox.sdk.kesw.context.ContextHolder;
import com.samsung.android.knox.sdk.kesw.server.ServerConfig2;
import com.samsung.android.knox.sdk.kesw.utilities.AndroidLogger;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;

public final class KeswCore {
    public static KeswCore instance = null;
    public static Context appContext;

    private KeswCore(Context context) {
        appContext = context;
    }

    public static void init2(Context context) {
        // Only the first call has any effect. Later calls, even with a different Context, keep the
        // first one and add no second logger.
        if (instance == null) {
            instance = new KeswCore(context);
            ContextHolder.getInstance().mContext = context;
            LogDispatcher.addListener(new AndroidLogger("UMC-Console-Logger"));
            LogDispatcher.info("WKES:Core", "init(): ");
            try {
                StringBuilder version = new StringBuilder("v-");
                version.append("1.0.26");
                ServerConfig2.sdkVersion = version.toString();
                LogDispatcher.info("WKES:Core", "KES SDK : " + ServerConfig2.sdkVersion);
            } catch (Exception e) {
                LogDispatcher.error("Exception", e.getMessage());
            }
        }
    }
}
