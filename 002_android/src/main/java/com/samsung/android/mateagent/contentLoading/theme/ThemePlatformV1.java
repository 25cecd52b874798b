/*
 * Implements the theme platform calls for the oldest service versions by calling IThemeManager
 * directly. Each call catches any exception and falls back to null, false or no action, so a
 * failure shows only as a log entry. getComponent, isContentExist2, isThemeInstalled,
 * uninstallComponent and closeService are final, so V2 and V3 share them unchanged.
 */
package com.samsung.android.mateagent.contentLoading.theme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.theme.IThemeManager;
import com.samsung.android.theme.StatusListener;
import com.samsung.android.matecommon.library.util.Logger;

public class ThemePlatformV1 extends ThemePlatform {
    public ThemePlatformV1(final Context context, final Logger util, final IThemeManager service) {
        super(context, util, service);
    }

    @Override
    public final String getComponent(String type) {
        try {
            // An empty or null name is treated the same as having no component and yields null.
            String name = service.getName(type);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean isContentExist2(String type, String name) {
        boolean isInstalled = false;

        // For themes, presence is answered by the service's isApplied rather than an install
        // check. All other types use hasValue.
        switch (type) {
            case "themes":
                try {
                    isInstalled = service.isApplied(name);

                } catch (Exception e) {
                    Logger.verbose("ThemePlatformImpl_v1", e.getLocalizedMessage());
                }

                break;

            default:
                try {
                    isInstalled = service.hasValue(type, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // The result is logged for every lookup, and a lookup that threw is logged as Not
        // Installed.
        Logger.info("ThemePlatformImpl_v1", "isContentExist() %s(%s) :: [%s]", name, type, isInstalled ? "Installed" : "Not Installed");
        return isInstalled;
    }

    @Override
    public final boolean isThemeInstalled(String packageName) {
        try {
            return service.isInstalled(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void installComponent2(final String type, String packageName, final Uri path) {
        try {
            // This version does not send packageName to the service; only type and path are
            // passed.
            service.setUri(type, path, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void uninstallComponent(final String type, String packageName) {
        try {
            // Removal goes through setValue, with the package name as the value.
            service.setValue(type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean applyComponent(final String type, final String id) {
        try {
            // Returns the service's result, or false if the call throws.
            return service.changeTheme(type, id, false,  "" , "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void registerStatusListener(StatusListener.Stub statusListener) {
        try {
            Logger.info("ThemePlatformImpl_v1", "registerStatusListener : " + statusListener.hashCode());
            // V2 and V3 replace this with keyed observer registration.
            service.registerListener(statusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterStatusListener(StatusListener.Stub statusListener) {
        try {
            Logger.info("ThemePlatformImpl_v1", "unregisterStatusListener : ", statusListener.hashCode());
            service.unregisterListener(statusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void closeService(boolean restart) {
        // Only true resets the service. The false passed by the proxy's unbind does nothing here.
        if(restart) {
            try {
                service.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
