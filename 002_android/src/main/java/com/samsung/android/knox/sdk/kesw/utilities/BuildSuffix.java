/*
 * Picks a build suffix string from the build type and whether the device counts as lite.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

import android.content.Context;
import android.os.Build;

import com.samsung.android.knox.sdk.kesw.server.ServerConfig2;

public final class BuildSuffix {

    // whether the build type is "user"
    public static boolean isUserBuild = "user".equals(Build.TYPE);

    /**
     * Non-user builds always get "_eng" without running the lite check. On user builds the first
     * call fills the DeviceType cache, which needs a Context.
     */
    public static String getBuildSuffix(Context context)
    {

        if (!isUserBuild) {
            return "_eng";
        } else if (DeviceType.isSepLite(context)) {
            return "_M";
        } else {
            return "";
        }
    }
}
