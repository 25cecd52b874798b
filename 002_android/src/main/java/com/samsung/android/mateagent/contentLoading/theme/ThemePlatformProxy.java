/*
 * Binds to the external theme manager service and chooses a ThemePlatform implementation from the
 * version the service reports. It then forwards theme queries and commands to that platform.
 * bindService starts the service and binds to it with a timeout timer; once connected, it sets
 * platform and tells the ServiceConnectionListener. Binding is delayed until two seconds after the
 * last unbind, whose time is kept in preferences. Until a connection succeeds, platform is null
 * and every forwarding method returns null or false or does nothing.
 */
package com.samsung.android.mateagent.contentLoading.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.mateagent.common.util.TimeoutTimer;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.library.util.Version;
import com.samsung.android.theme.IThemeManager;
import com.samsung.android.theme.StatusListener;

public final class ThemePlatformProxy {
    private static final String TAG = "ThemePlatformProxy";

    public Context mContext;
    private TimeoutTimer timer;
    public ThemePlatform platform = null;
    /**
     * True for the V1 and V2 platforms, false for V3.
     */
    public boolean usingLegacy;
    Logger mLogUtil;

    /**
     * Told about connect, disconnect and timeout. It may be null, and every use checks for that.
     */
    ServiceConnectionListener listener = null;

    public ThemePlatformProxy(final Context context, final Logger util, ServiceConnectionListener listener) {
        // The application context is kept so that the binding is not tied to the lifetime of a
        // shorter-lived caller context.
        mContext = context.getApplicationContext();
        mLogUtil = util;
        this.listener = listener;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, IBinder service) {
            // The connection has arrived, so the pending timeout must not fire.
            cancelTimer();

            IThemeManager manager = IThemeManager.ThemeManagerStub.asInterface(service);
            // The timer is already cancelled, so returning here means the listener gets no
            // callback at all, and platform stays as it was.
            if(manager == null) {
                Logger.error(TAG, "themeManager is null");
                return;
            }

            String wallpaperFile = "";
            try {
                // The string from getWallpaperPath is what gets parsed as the service version
                // below. Any exception ends connection handling the same way a null manager does.
                wallpaperFile = manager.getWallpaperPath();

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Logger.info(TAG, "service connected. Theme Version : " + wallpaperFile);
            Version version = new Version(wallpaperFile);
            if (version.compareTo(ThemeVersions.version5_1) < 0) {
                usingLegacy = true;
                platform = new ThemePlatformV1(mContext, mLogUtil, manager);

            } else if (version.compareTo(ThemeVersions.version8_0) < 0) {
                usingLegacy = true;
                platform = new ThemePlatformV2(mContext, mLogUtil, manager);

            } else {
                usingLegacy = false;
                platform = new ThemePlatformV3(mContext, mLogUtil, manager);
            }

            // platform is set before the listener runs, so the listener can use the forwarding
            // methods right away.
            if(listener != null) {
                listener.onServiceConnected();
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            // platform is kept on disconnect; only unbind clears it.
            cancelTimer();

            if(listener != null) {
                listener.onServiceDisconnected();
            }
        }
    };

    public final void bindService() {
        // wait until at least 2 seconds have passed since the last unbind
        long diff = 2000L - (System.currentTimeMillis() -
                MatePreference.getInstance().getLong("key_theme_unbind_time", 0L));

        // For example, if the last unbind was 500 ms ago, diff is 1500, so this method runs again
        // 1500 ms later and recomputes the delay. With no stored time, the default 0 makes diff
        // negative and binding goes ahead at once.
        if (diff > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::bindService, diff);
            return;
        }

        Logger.info(TAG, "bindThemePlatformService()");

        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.themecenter", "com.samsung.android.thememanager.ThemeManagerService");

        // Starting the service as well as binding to it keeps it running independently of this
        // binding.
        mContext.startService(intent);

        try {
            // A timer left over from an earlier bind is reused, because only cancelTimer sets it
            // back to null.
            if(timer == null) {
                timer = new TimeoutTimer(1000L, 60000L);
            }
            // onTimeout is handed to the timer as its callback. If no connection arrives first,
            // the listener's onTimeout is reached through it.
            timer.schedule(this::onTimeout);

            // A false return means the service was not found. The timer is cancelled, the
            // connection is released, and onTimeout is called directly so the listener hears of it
            // at once.
            if(!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Logger.error(TAG, "theme manager service not found!");
                cancelTimer();
                mContext.unbindService(connection);
                onTimeout(null);
            } else {
                Logger.info(TAG, "theme manager service found!");
            }


        } catch (Exception e) {
            // Exceptions from starting or binding are only logged here.
            Logger.warn(TAG, e.toString());
        }
    }

    public void unbind() {
        Logger.info(TAG, "unbindThemePlatformService()");
        if (platform != null) {
            // Passing false skips the reset that V1's closeService performs only for true.
            platform.closeService(false);
            platform = null;
        }

        cancelTimer();

        // This timestamp drives the two-second wait in bindService.
        MatePreference.getInstance().putLong("key_theme_unbind_time", System.currentTimeMillis());
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // for example on a second unbind. That exception is logged and otherwise ignored.
                mContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, e.toString());
            }
        }
    }


    public final void registerStatusListener(final StatusListener.Stub statusListener) {
        // Before a connection exists, platform is null, so the listener is silently not
        // registered.
        if (platform != null) {
            platform.registerStatusListener(statusListener);
        }
    }

    public final void unregisterStatusListener(final StatusListener.Stub statusListener) {
        if (platform != null) {
            platform.unregisterStatusListener(statusListener);
        }
    }



    /**
     * The Void parameter is unused, and the direct call from bindService passes null.
     */
    private void onTimeout(final Void aVoid) {
        if(listener != null) {
            listener.onTimeout();
        }
    }

    public final void cancelTimer() {
        // Further calls do nothing once timer is null.
        if(timer == null) {
            return;
        }

        timer.cancel();
        timer = null;
    }

    public final String getComponent(final String type) {
        return (platform != null)? platform.getComponent(type) : null;
    }

    /**
     * isApplied, isInstalled, uninstallTheme and applyTheme each just call the matching component
     * method below.
     */
    public final boolean isApplied(final String type, final String applyingId) { return isComponentApplied(type, applyingId); }

    public final boolean isComponentApplied(final String type, final String applyingId) {
        String current = getComponent(type);
        if (current != null) {
            // equals is called on applyingId, so it must not be null whenever a component is
            // currently set.
            return applyingId.equals(current);
        }
        return false;
    }

    public final boolean isInstalled(final String type, final String packageName) { return isContentExist(type, packageName); }

    public final boolean isContentExist(final String type, final String packageName) {
        return (platform != null)? platform.isContentExist2(type, packageName) : false;
    }

    public final void uninstallTheme(final String type, final String id) { uninstallComponent(type, id); }

    public final void uninstallComponent(final String type, final String id) {
        if (platform != null) {
            // closeService(true) runs before the removal, and on every platform version it resets
            // the service.
            platform.closeService(true);
            platform.uninstallComponent(type, id);
        }
    }

    public final boolean applyTheme(final String type, final String id) { return applyComponent(type, id); }

    public final boolean applyComponent(final String type, final String id) {
        if (platform != null) {
            // In retail mode, the id of a full theme is also written to a secure setting before it
            // is applied. type must not be null here, because equals is called on it.
            if (SecurityUtils.isRetailMode2(mContext) && type.equals("themes")) {
                Settings.Secure.putString(mContext.getContentResolver(), "friends_theme_pkg_name", id);
            }

            // The same reset as in uninstallComponent runs before the apply call.
            platform.closeService(true);
            return platform.applyComponent(type, id);
        } else {
            return false;
        }
    }


}
