/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.SPluginVersions, which no
 * registry serves. The host is not rebuilt: the host's plug-in interface versions, which a plug-in reads by reflection. They are the versions this plug-in's @Requires names, as a host that accepts it has.
 */
package com.samsung.systemui.splugins;

public class SPluginVersions {
    /** Version of pluginlock.PluginLock. */
    public static final int VERSION_PLUGIN_LOCK = 3000;
    /** Version of lockstar.PluginLockStar. */
    public static final int VERSION_LOCKSTAR = 2032;
}
