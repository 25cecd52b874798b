/*
 * Theme platform for the newest service versions. Install and apply are sent as Bundle
 * configurations, and everything else is inherited from V2 and V1.
 */
package com.samsung.android.mateagent.contentLoading.theme;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.theme.IThemeManager;
import com.samsung.android.matecommon.library.util.Logger;

public final class ThemePlatformV3 extends ThemePlatformV2 {

    public ThemePlatformV3(Context context, Logger util, IThemeManager service) {
        super(context, util, service);
    }

    @Override
    public final void installComponent2(String type, String packageName, Uri path) {
        try {
            Logger.info("ThemePlatformImpl_v3", "installComponent() " + packageName + ", " + type);
            // Unlike V1, this sends the package name. A null path makes toString throw, and the
            // catch below logs that and returns without installing.
            Bundle config = new Bundle();
            config.putString("type", type);
            config.putString("path", path.toString());
            config.putString("packageName", packageName);
            config.putBoolean("isTrial", false);
            config.putString("installSource", "install_source_friends");

            service.setConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean applyComponent(String type, String id) {
        try {
            Logger.info("ThemePlatformImpl_v3", "applyComponent %s(%s)", id, type);

            // set up bundle
            Bundle config = new Bundle();
            config.putString("type", type);
            config.putString("packageName", id);
            config.putBoolean("isTrial", false);
            // The value comes from the inherited skipWallpaper field, so that field must be set
            // before applyComponent is called.
            config.putBoolean("isSkipWallpaper", skipWallpaper);
            config.putBoolean("isUserApply", false);

            // Returns the service's answer, or false if building or sending the config throws.
            return service.checkConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
