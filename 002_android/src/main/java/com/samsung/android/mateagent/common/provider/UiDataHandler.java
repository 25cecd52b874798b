/*
 * Process-wide singleton that builds the bundles the provider returns for wallpaper, lock-screen
 * and weather-URL requests. The wallpaper and lock methods look up the lock-activated accessory,
 * build UiDataAuthContents for its service ID and require a local sync result of 700. They then
 * copy the content settings into a bundle, turning resource file names into content URIs that the
 * system UI package is granted read access to. Any missing step yields null. The weather URL is
 * fetched by a WeatherUrlTask whose result this code waits for.
 */
package com.samsung.android.mateagent.common.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UiDataHandler
{
    /**
     * Created by the first getInstance call; every later caller gets this same object, and the
     * context they pass is ignored.
     */
    private static UiDataHandler instance;
    
    /**
     * Package-private so MateProvider can pass it on for weather updates.
     */
    Context mContext;
    
    private UiDataHandler(Context context) {
        mContext = context;
    }
    
    /**
     * Latitude and longitude default to 0 when absent. get() blocks the calling thread until the
     * task finishes. Any failure is logged and the bundle comes back without key_weather_cp_url.
     */
    public static Bundle getWeatherCpUrl(Bundle extras)
    {
        Logger2.info("DynamicCallHandler", "getWeatherCpURL()");
        Bundle dataBundle = new Bundle();
        Double latitude = extras.getDouble("weatherLat", 0);
        Double longitude = extras.getDouble("weatherLon", 0);
        try
        {
            String weatherCpUrl = (String)new WeatherUtil.WeatherUrlTask().execute(new Double[] { latitude, longitude }).get();
            dataBundle.putString("key_weather_cp_url", weatherCpUrl);
            
        }
        catch (Exception e)
        {
            Logger2.error("DynamicCallHandler", e.getLocalizedMessage());
        }
        return dataBundle;
    }
    
    /**
     * synchronized, so concurrent first calls from binder threads still create only one instance.
     */
    public static synchronized UiDataHandler getInstance(Context context)
    {
        if (instance == null) {
            instance = new UiDataHandler(context);
        }
        return instance;
    }
    
    /**
     * defaultStr is only logged. The method returns null when there is no context, no activated
     * accessory, or the sync doesn't return 700.
     */
    public final Bundle getWallpaperUiData(String defaultStr)
    {
        Logger2.info("DynamicCallHandler", "getUiWallpaperData : " + defaultStr);
        Bundle dataBundle = new Bundle();
        if (mContext == null)
        {
            Logger2.error("DynamicCallHandler", "context is null");
            return null;
        }
        AccessoryData accessoryData = ActivationPolicy.getLockActivatedAccessory2();
        if (accessoryData == null)
        {
            Logger2.error("DynamicCallHandler", "There is no activated accessory");
            return null;
        }
        // A fresh UiDataAuthContents is built and synced on every call; nothing is kept between
        // requests.
        UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(mContext, AccessoryData.InternalState.getServiceId(accessoryData.internalState), null, new Logger(), new PreferenceStoreImpl());
        // Only the result 700 lets data be read; any other value ends the request with null.
        if (uiDataAuthContents.requestLocalSync() != 700)
        {
            Logger2.error("DynamicCallHandler", "UiDataAuthContents.requestLocalSync is failed");
            return null;
        }
        dataBundle.putInt("get_wallpaper_rule", uiDataAuthContents.getWallpaperType());
        dataBundle.putInt("get_wallpaper_count", uiDataAuthContents.getWallpaperCount());
        // The bundle keys form the contract with the reader and don't always echo the getters. For
        // example, get_wallpaper_charging_rule carries getShortcutLimit() and
        // get_wallpaper_charging_count carries getStartCount().
        dataBundle.putInt("get_wallpaper_charging_rule", uiDataAuthContents.getShortcutLimit());
        dataBundle.putInt("get_wallpaper_charging_count", uiDataAuthContents.getStartCount());
        dataBundle.putStringArrayList("get_wallpaper_weather_time", uiDataAuthContents.getWallpaperPaths());
        dataBundle.putIntegerArrayList("get_wallpaper_weather_type", uiDataAuthContents.getWallpaperIds());
        
        dataBundle.putIntegerArrayList("get_wallpaper_time_start_time", uiDataAuthContents.wallpaperData.getTimeStartTimes(-1));
        dataBundle.putIntegerArrayList("get_wallpaper_time_end_time", uiDataAuthContents.wallpaperData.getTimeEndTimes(-1));
        dataBundle.putStringArrayList("get_wallpaper_time_is_default", uiDataAuthContents.wallpaperData.getTimeIsDefaults(-1));
        
        List<String> wallpaperNames = uiDataAuthContents.getWallpaperNames();
        
        // One entry per name, in the same order. A name that yields no URI adds "" so later
        // positions stay aligned.
        List<String> wallpaperPaths = new ArrayList();
        if (wallpaperNames != null)
        {
            for (String wallpaperName : wallpaperNames)
            {
                // getUri can throw IllegalArgumentException for a file outside the provider's
                // configured paths; it isn't caught here and ends the call.
                Uri uri = new ResourceFileProvider(mContext).getUri(new File(wallpaperName));
                if (uri == null)
                {
                    Logger2.info("DynamicCallHandler", "Resource URI is null on wallpaperPaths");
                    wallpaperPaths.add("");
                }
                else
                {
                    // Lets the system UI package open this URI. A grant is added on every request.
                    mContext.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    wallpaperPaths.add(uri.toString());
                }
            }
        }
        // The cast holds because the list was created as an ArrayList.
        dataBundle.putStringArrayList("get_wallpaper_paths", (ArrayList)wallpaperPaths);
        
        Logger2.info("DynamicCallHandler", "wallpaper result = %s", dataBundle.toString());
        
        // Start-screen names go through the same name-to-URI conversion and are returned as the
        // charging paths.
        List<String> startScreenNames = uiDataAuthContents.getStartNames();
        
        List<String> startScreenPaths = new ArrayList();
        if (startScreenNames != null)
        {
            for (String startScreenName : startScreenNames)
            {
                Uri uri = new ResourceFileProvider(mContext).getUri(new File(startScreenName));
                if (uri == null)
                {
                    Logger2.info("DynamicCallHandler", "Resource URI is null on charging wallpaperPaths");
                    startScreenPaths.add("");
                }
                else
                {
                    mContext.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startScreenPaths.add(uri.toString());
                }
            }
        }
        dataBundle.putStringArrayList("get_wallpaper_charging_paths", (ArrayList)startScreenPaths);
        
        Logger2.info("DynamicCallHandler", "charging wallpaper result = %s", dataBundle.toString());
        
        return dataBundle;
    }
    
    /**
     * Same gate as getWallpaperUiData: context, activated accessory, then a sync result of 700,
     * else null. defaultStr is only logged.
     */
    public final Bundle getLockUiData(String defaultStr)
    {
        Logger2.info("DynamicCallHandler", "getUiLockData : " + defaultStr);
        Bundle dataBundle = new Bundle();
        if (mContext == null)
        {
            Logger2.error("DynamicCallHandler", "context is null");
            return null;
        }
        AccessoryData accessoryData = ActivationPolicy.getLockActivatedAccessory2();
        if (accessoryData == null)
        {
            Logger2.error("DynamicCallHandler", "There is no activated accessory");
            return null;
        }
        UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(mContext, AccessoryData.InternalState.getServiceId(accessoryData.internalState), null, new Logger(), new PreferenceStoreImpl());
        if (uiDataAuthContents.requestLocalSync() != 700)
        {
            Logger2.error("DynamicCallHandler", "UiDataAuthContents.requestLocalSync is failed");
            return null;
        }
        dataBundle.putInt("get_date_time_type", uiDataAuthContents.wallpaperData.getDateTimeType());
        dataBundle.putInt("get_shortcut_type", uiDataAuthContents.wallpaperData.getShortcutType());
        dataBundle.putInt("get_shortcut_count", uiDataAuthContents.wallpaperData.getShortcutCount());
        dataBundle.putStringArrayList("get_shortcut_buttons_idx", uiDataAuthContents.wallpaperData.getShortcutButtonIndexes());
        dataBundle.putStringArrayList("get_shortcut_buttons_label", uiDataAuthContents.wallpaperData.getShortcutButtonLabels());
        dataBundle.putIntegerArrayList("get_shortcut_buttons_exectype", uiDataAuthContents.wallpaperData.getShortcutButtonExecTypes());
        dataBundle.putStringArrayList("get_shortcut_buttons_weblinkurl", uiDataAuthContents.wallpaperData.getShortcutButtonWebLinkUrls());
        dataBundle.putStringArrayList("get_shortcut_buttons_apppkg", uiDataAuthContents.wallpaperData.getShortcutButtonAppPackages());
        dataBundle.putStringArrayList("get_shortcut_buttons_appclass", uiDataAuthContents.wallpaperData.getShortcutButtonAppClasses());
        dataBundle.putStringArrayList("get_shortcut_buttons_deeplink", uiDataAuthContents.wallpaperData.getShortcutButtonDeepLinks());
        dataBundle.putStringArrayList("get_shortcut_buttons_installurl", uiDataAuthContents.wallpaperData.getShortcutButtonInstallUrls());
        dataBundle.putBoolean("get_shortcut_is_support_usercustom", uiDataAuthContents.wallpaperData.isSupportUserCustom());
        dataBundle.putBoolean("get_shortcut_is_shortcut_use_uploadedicon", uiDataAuthContents.wallpaperData.isShortcutUseUploadedIcon());
        // This key carries isStartEnabled() from the contents.
        dataBundle.putBoolean("get_shortcut_is_charging_accessory_restriction", uiDataAuthContents.isStartEnabled());
        
        List<String> shortcutIconNamesList = uiDataAuthContents.wallpaperData.getShortcutButtonIcons();
        
        List<String> shortcutIconPaths = new ArrayList();
        if (shortcutIconNamesList != null)
        {
            for (String shortcutIcon : shortcutIconNamesList) {
                // An empty name means no custom icon: "" is kept in its position, with no URI and
                // no grant.
                if (shortcutIcon.isEmpty())
                {
                    Logger2.info("DynamicCallHandler", "Shortcut icon is not custom");
                    shortcutIconPaths.add("");
                }
                else
                {
                    Uri uri = new ResourceFileProvider(mContext).getUri(new File(shortcutIcon));
                    if (uri == null)
                    {
                        Logger2.info("DynamicCallHandler", "Resource URI is null on shortcutIcons");
                        shortcutIconPaths.add("");
                    }
                    else
                    {
                        mContext.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shortcutIconPaths.add(uri.toString());
                    }
                }
            }
        }
        // One entry per icon name, in order, with "" wherever no URI was produced.
        dataBundle.putStringArrayList("get_shortcut_buttons_icon", (ArrayList)shortcutIconPaths);
        
        Logger2.info("DynamicCallHandler", "shortcut result = %s", dataBundle.toString());
        
        return dataBundle;
    }
}
