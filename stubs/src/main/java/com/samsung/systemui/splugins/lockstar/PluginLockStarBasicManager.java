/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.PluginLockStarBasicManager, which no
 * registry serves. The host is not rebuilt: the host drives the lock star plug-in through it, and the plug-in calls the host back through its Callback.
 */
package com.samsung.systemui.splugins.lockstar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public interface PluginLockStarBasicManager {
    void setCallback(Callback callback);

    void setPanelView(ViewGroup panelView);

    void setBarState(int state);

    void setAllowedNumber(int allowedNumber);

    void setQsExpansion(float expansion);

    void onLockWallpaperChanged(int type);

    void onLockStarModeChanged(boolean active);

    void onDensityOrFontScaleChanged();

    void onStartedGoingToSleep(boolean why);

    void onStartedWakingUp();

    void onLocaleChanged();

    ArrayList<View> getLockStarItemViews();

    void startLockStarUnlockAnimation();

    void updateWhiteWallpaperState(boolean isWhiteWallpaper);

    void reset();

    int getServiceType();

    void setLockStarView(int view);

    int getMode();

    /** What the plug-in asks of the host. */
    interface Callback {
        void setTimeOut(boolean enabled);

        void setBiometricRecognition(boolean enabled);

        void setViewMode(int mode);

        void userActivity();

        void requestDismissKeyguard(Intent intent);

        void setPluginLockWallpaper(int which, int orientation, String wallpaper);

        void setWallpaperHints(String hints, boolean update);

        void setDynamicLockData(String data);

        void setRotationAllowed(boolean allowed);
    }
}
