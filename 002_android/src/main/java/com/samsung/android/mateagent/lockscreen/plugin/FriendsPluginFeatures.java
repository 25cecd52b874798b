/*
 * Holds two feature flags, fixed when the class loads.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.os.Build;

public class FriendsPluginFeatures {

    public static final boolean SUPPORT_RESCUE_MODE = true;
    /**
     * True only when the platform integer read through stubs.SemMethods is at least 110100.
     */
    public static final boolean SUPPORT_ALPHA_SWIPE = stubs.SemMethods.get(0, Build.VERSION.class, "SEM_PLATFORM_INT") >= 110100;
}
