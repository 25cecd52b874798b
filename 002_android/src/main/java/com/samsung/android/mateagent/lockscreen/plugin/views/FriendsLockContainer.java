/*
 * Declares what a lock screen container offers: screen and backup-status constants, plus calls to
 * dismiss the keyguard with an intent, handle a location authority id, toggle blur, set the plugin
 * lock wallpaper and report user activity.
 */
package com.samsung.android.mateagent.lockscreen.plugin.views;

import android.content.Intent;

public interface FriendsLockContainer {
    int SCREEN_MAIN = 0;
    int SCREEN_SUB = 1;
    int SCREEN_BOTH = 2;
    int SEM_BACKUP_STATUS_REQUESTED = 1;
    int SEM_BACKUP_STATUS_CANCELED = 2;
    int SEM_BACKUP_STATUS_RESTORED = 3;
    int SEM_BACKUP_STATUS_FRIENDS_DEFAULT = -2;

    void requestDismissKeyguard(Intent intent);

    void locationAuthority(int locationId);

    void enableBlur(boolean flag);

    void setPluginLockWallpaper(int wallpaperType, int where, String wallpaper);

    void userActivity();
}
