/*
 * Abstract access to one version of the theme manager service. It holds the IThemeManager that
 * subclasses call and declares the queries and commands that the proxy forwards. ThemePlatformV1
 * implements all of them, V2 changes how listeners are registered, and V3 changes install and
 * apply.
 */
package com.samsung.android.mateagent.contentLoading.theme;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.theme.IThemeManager;
import com.samsung.android.theme.StatusListener;
import com.samsung.android.matecommon.library.util.Logger;

public abstract class ThemePlatform {
    Context mContext;
    private Logger mLogUtil;
    /**
     * Package-private so that the version subclasses can call the service directly.
     */
    IThemeManager service = null;

    public ThemePlatform(final Context context, final Logger util, final IThemeManager service) {
        this.mContext = context;
        this.mLogUtil = util;
        this.service = service;
    }

    /**
     * V3's applyComponent reads this field as its isSkipWallpaper flag; the V1 and V2 apply paths
     * do not read it.
     */
    public boolean skipWallpaper = false;
    public abstract boolean isContentExist2(String type, String name);

    public abstract boolean isThemeInstalled(String packageName);
    public abstract void installComponent2(String type, String packageName, Uri uri);
    public abstract String getComponent(String type);

    public abstract void uninstallComponent(String type, String packageName);
    public abstract boolean applyComponent(String type, String packageName);
    public abstract void closeService(boolean skipWallpaper);

    public abstract void registerStatusListener(StatusListener.Stub statusListener);
    public abstract void unregisterStatusListener(StatusListener.Stub statusListener);


}
