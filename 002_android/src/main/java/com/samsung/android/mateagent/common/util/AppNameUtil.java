package com.samsung.android.mateagent.common.util;

import android.content.Context;

import com.samsung.android.mateagent.R;

/**
 * The names the agent shows for itself, and the device id shown beside them.
 */
public final class AppNameUtil {
    private AppNameUtil() {
    }

    /**
     * The app name from the agent's strings, in the current language.
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_label);
    }

    /**
     * The label the system shows for the agent's application.
     */
    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo2.getDeviceId();
    }
}
