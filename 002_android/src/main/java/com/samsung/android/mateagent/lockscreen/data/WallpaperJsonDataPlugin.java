/*
 * Serves lock screen wallpaper settings from a Bundle read once, in the constructor, from the
 * preference store under a fixed key. Each public getter first checks that the bundle was loaded,
 * and otherwise returns -1, null or false. Mode, index and image paths come from the charging keys
 * when charging wallpapers exist and the battery is charging, and from the normal keys otherwise.
 * Ids, names and time items always use the normal keys. hasWallpapers reports only whether
 * charging paths are present, and the charging choice depends on it.
 */
package com.samsung.android.mateagent.lockscreen.data;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.SystemFeatureUtil;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;

/**
 *  Reads lock screen wallpaper data, including charging wallpapers, from the stored UI data bundle.
 */
public final class WallpaperJsonDataPlugin implements WallpaperDataSource {

    private Context mContext;
    private PreferenceStore mMatePreference;
    private Bundle mUiData;
    private boolean mChargingOverride;
    private Logger mLogUtil;

    /**
     * Provides a constructor for WallpaperJsonDataPlugin.
     * @param context application context
     * @param logUtil logging utility
     * @param preferenceStore represents source of the data provided
     * @param isMockPlugin not used by this plugin
     */
    public WallpaperJsonDataPlugin(Context context, Logger logUtil,
            PreferenceStore preferenceStore, boolean isMockPlugin) {
        mContext = context;
        mChargingOverride = false;
        mMatePreference = preferenceStore;
        mLogUtil = logUtil;

        // The bundle is fetched only here and never refetched, so this instance keeps whatever was
        // stored at construction. A null result is logged but not thrown, which leaves every
        // getter on its fallback value.
        mUiData = mMatePreference.getBundle("key_get_wallpaper_ui_data", "");
        if (mUiData == null) {
            Logger2.error("WallpaperJsonDataPlugin", "Fail to get UiDataAuthContents ");
        }
    }

    @Override
    public int getWallpaperMode() {
        if (!isCompleted()) {
            return -1;
        }

        // Bundle.getInt returns 0 for a missing key, so a loaded bundle without the key gives mode
        // 0 rather than -1.
        int wallpaperMode = isChargingMode()
                ? mUiData.getInt("get_wallpaper_charging_rule")
                : mUiData.getInt("get_wallpaper_rule");
        return wallpaperMode;
    }

    @Override
    public int getWallpaperIndex() {
        if (!isCompleted()) {
            return -1;
        }

        int wallpaperIndex = isChargingMode()
                ? mUiData.getInt("get_wallpaper_charging_count")
                : mUiData.getInt("get_wallpaper_count");
        return wallpaperIndex;
    }

    @Override
    public ArrayList<String> getWallpaperImages() {
        if (!isCompleted()) {
            return null;
        }

        return isChargingMode()
                ? mUiData.getStringArrayList("get_wallpaper_charging_paths")
                : mUiData.getStringArrayList("get_wallpaper_paths");
    }

    @Override
    public ArrayList<Integer> getWallpaperIds() {
        if (!isCompleted()) {
            return null;
        }

        return mUiData.getIntegerArrayList("get_wallpaper_weather_type");
    }

    @Override
    public ArrayList<String> getWallpaperNames() {
        if (!isCompleted()) {
            return null;
        }

        return mUiData.getStringArrayList("get_wallpaper_weather_time");
    }

    @Override
    public ArrayList<UiDataAuthContents.ValueFlags> getWallpaperItems() {
        if (!isCompleted()) {
            return null;
        }

        ArrayList<UiDataAuthContents.ValueFlags> items = new ArrayList<>();
        ArrayList<Integer> startTimes =
                mUiData.getIntegerArrayList("get_wallpaper_time_start_time");
        ArrayList<Integer> endTimes =
                mUiData.getIntegerArrayList("get_wallpaper_time_end_time");
        ArrayList<String> isDefaults =
                mUiData.getStringArrayList("get_wallpaper_time_is_default");

        // All three lists must be present. The loop runs over startTimes, so endTimes and
        // isDefaults must be at least as long, or get throws IndexOutOfBoundsException; for
        // example, 3 start times and 2 end times fail at i = 2.
        if (startTimes != null && endTimes != null && isDefaults != null) {
            for (int i = 0; i < startTimes.size(); i++) {
                items.add(new UiDataAuthContents.ValueFlags(isDefaults.get(i), startTimes.get(i), endTimes.get(i)));
            }
        } else {
            Logger.warn("WallpaperJsonDataPlugin", "getLockScreenWallpaperTimeInfo failed");
            return null;
        }

        return items;
    }

    @Override
    public boolean hasWallpapers() {
        if (!isCompleted()) {
            return false;
        }

        // Only the charging path list is checked, so a bundle holding normal wallpapers alone
        // still gives false.
        ArrayList<String> paths = mUiData.getStringArrayList("get_wallpaper_charging_paths");
        return paths != null && paths.size() > 0;
    }

    private boolean isChargingMode() {
        // Charging mode needs charging wallpapers, a charging battery and no override.
        // mChargingOverride is only ever false in this class.
        return hasWallpapers() &&
                SystemFeatureUtil.isBatteryCharging(mContext) && !mChargingOverride;
    }

    /**
     * Shared guard for every public getter. It fails only when the constructor's read returned
     * null, since mUiData is never reassigned.
     */
    private boolean isCompleted() {
        if (mUiData == null) {
            Logger.warn("WallpaperJsonDataPlugin", "Fail to get UiDataAuthContents");
            return false;
        }

        return true;
    }
}
