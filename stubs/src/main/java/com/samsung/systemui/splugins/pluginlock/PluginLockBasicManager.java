/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager, which no
 * registry serves. The host is not rebuilt: the host drives the lock screen plug-in through it, and the plug-in calls the host back through its Callback.
 */
package com.samsung.systemui.splugins.pluginlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

public interface PluginLockBasicManager {
    void setCallback(Callback callback);

    void setPanelView(ViewGroup panelView);

    void setBarState(int state);

    void reset();

    void setAllowedNumber(int allowedNumber);

    void updateWhiteWallpaperState(boolean isWhiteWallpaper);

    void setQsExpansion(float expansion);

    void onEventReceived(Bundle bundle);

    void onPluginLockModeChanged(boolean enabled);

    void onDensityOrFontScaleChanged();

    void onLockWallpaperChanged(int type);

    void onStartedGoingToSleep(boolean why);

    void onStartedWakingUp();

    void onLocaleChanged();

    void onSemBackupStatusChanged(Bundle bundle);

    void onFolderStateChanged(boolean isOpen);

    void onAodTransitionEnd();

    int getMode();

    int getServiceType();

    /** What the plug-in asks of the host. */
    interface Callback {
        void setTimeOut(boolean enabled);

        void setBiometricRecognition(boolean enabled);

        void setViewMode(int mode);

        void userActivity();

        void requestDismissKeyguard(Intent intent);

        void setPluginLockWallpaper(int which, int orientation, String wallpaper);

        /** The cover-screen form: screen is the display the wallpaper is for. */
        void setPluginWallpaper(int screen, int which, int orientation, String wallpaper);

        void setWallpaperHints(String hints);

        void setDynamicLockData(String data);

        void setRotationAllowed(boolean allowed);

        void setScreenOrientation(boolean enabled, boolean portrait);
    }
}
