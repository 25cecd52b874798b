/*
 * Runs a content provider whose only working entry point is call(). The CRUD overrides just return
 * zero or null. call() first admits only callers whose UID is privileged or platform-signed. It
 * then matches the method name to read or write preferences, report the lock-activated accessory's
 * service ID, serial number, name or type, check a one-time theme link, change a wallpaper file's
 * permissions, fetch weather data, or hand wallpaper, lock-screen and weather-URL requests to
 * UiDataHandler. A refused caller, an unknown method and putPref all return null, so a null result
 * alone doesn't tell them apart.
 */
package com.samsung.android.mateagent.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.CallerPermissions;
import com.samsung.android.mateagent.common.util.FilePermissions;
import com.samsung.android.mateagent.lockscreen.BackgroundComponent;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class MateProvider
    extends ContentProvider
{
    /**
     * Content URI for this provider's authority; call() itself never reads it.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.samsung.android.mateprovider");

    /**
     * Answers whether the argument equals the stored theme link, in "isvalid", which is false
     * unless the strings match exactly. The stored link is removed afterwards on every path, so
     * each stored link can be confirmed at most once: a second call with the same URL returns
     * false. A missing key raises ItemNotFoundException, which is logged and leaves the result
     * false.
     */
    private Bundle checkThemeLinkUrl(@Nullable String themeLinkUrl)
    {
        MatePreference prefInstance = MatePreference.getInstance();
        Bundle isValidUrlBundle = new Bundle();
        isValidUrlBundle.putBoolean("isvalid", false);
        try
        {
            if (prefInstance.getString("key_theme_link_url").equals(themeLinkUrl))
            {
                Logger2.debug("MateProvider", "isValidUrl() return true");
                isValidUrlBundle.putBoolean("isvalid", true);
            }
        }
        catch (ItemNotFoundException e)
        {
            Logger2.warn("MateProvider", "call() : " + e.getLocalizedMessage());
        }
        Logger2.verbose("MateProvider", "removeThemeLinkUrl()");
        // Removal runs after the comparison whether it matched, failed or threw.
        MatePreference.getInstance().remove("key_theme_link_url");
        return isValidUrlBundle;
    }
    
    /**
     * Nothing is deleted; zero rows are always reported.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    /**
     * No setup happens here; call() takes its context from getContext() on each request.
     */
    @Override
    public boolean onCreate()
    {
        return false;
    }

    /**
     * No cursor is ever returned; clients reach data only through call().
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        Logger2.debug("MateProvider", "Method = " + method + ", arg = " + arg + ", extras = " + extras);
        boolean isCallingPkgAllowedToUpdate = false;
        // Without a context the flag stays false and every method is refused.
        Context context = getContext();
        if (context != null)
        {
            int callingUid = Binder.getCallingUid();
            // Binder.getCallingUid() is the UID of the process making this IPC call. Passing
            // either CallerPermissions check admits it.
            isCallingPkgAllowedToUpdate = (CallerPermissions.isPrivilegedUid(context, callingUid)) || (CallerPermissions.isPlatformSignedUid(context, callingUid));
        }
        if (!isCallingPkgAllowedToUpdate)
        {
            Logger2.warn("MateProvider", "update() not allowed");
            return null;
        }
        // Methods are matched by exact name, top to bottom; the first match returns.
        if ("isValidUrl".equals(method)) {
            return checkThemeLinkUrl(arg);
        }
        if ("setReadableForWallpaperPaths".equals(method))
        {
            // Each branch calls getInstance so the singleton exists, holding the first context
            // seen, before any handler that reads it. The return value is dropped where it isn't
            // needed.
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "setReadableForWallpaperPaths()");
            // The path comes from the "default" key of extras. The bundle returned is always
            // empty; only the permission change on that path has an effect.
            String wallpaperPath = extras.getString("default");
            Bundle sendBundle = new Bundle();
            FilePermissions.setPermissions(wallpaperPath, true, true, false);

            return sendBundle;
        }
        if ("getActivatedServiceId".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getActivatedServiceId()");
            Bundle sendBundle = new Bundle();
            // Reports -1 when no accessory is lock-activated; otherwise it reports the service ID
            // from the accessory's internal state.
            AccessoryData accessoryData = ActivationPolicy.getLockActivatedAccessory2();
            if (accessoryData == null)
            {
                sendBundle.putInt("key_activated_service_id", -1);
            }
            else
            {
                int activatedServiceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
                sendBundle.putInt("key_activated_service_id", activatedServiceId);
            }
            return sendBundle;
        }
        if ("getActivatedSerialNumber".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getActivatedSerialNumber()");
            Bundle sendBundle = new Bundle();
            // An empty string stands for "no accessory"; otherwise the serial number comes from
            // the internal state.
            AccessoryData accessoryData = ActivationPolicy.getLockActivatedAccessory2();
            if (accessoryData == null)
            {
                sendBundle.putString("key_activated_serial_no", "");
            }
            else
            {
                String serialNo = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);
                sendBundle.putString("key_activated_serial_no", serialNo);
            }
            return sendBundle;
        }
        if ("getActivatedServiceName".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getActivatedServiceName()");
            Bundle sendBundle = new Bundle();
            // As above: an empty name when no accessory is activated.
            AccessoryData accessoryData = ActivationPolicy.getLockActivatedAccessory2();
            if (accessoryData == null)
            {
                sendBundle.putString("key_activated_service_name", "");
            }
            else
            {
                String serviceName = AccessoryData.InternalState.getServiceName(accessoryData.internalState);
                sendBundle.putString("key_activated_service_name", serviceName);
            }
            return sendBundle;
        }
        if ("getActivatedServiceType".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getActivatedServiceType()");
            Bundle sendBundle = new Bundle();
            AccessoryData accessoryData = ActivationPolicy.getLockActivatedAccessory2();
            if (accessoryData == null)
            {
                sendBundle.putInt("key_activated_service_type", -1);
            }
            else
            {
                // The type comes from the bean itself, not from InternalState; -1 means no
                // accessory.
                int serviceType = accessoryData.getServiceType();
                sendBundle.putInt("key_activated_service_type", serviceType);
            }
            return sendBundle;
        }
        if ("getRaw".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getRaw()");
            Bundle sendBundle = new Bundle();
            // arg is the preference key and the value is always returned under the fixed key
            // key_service_id_json, whatever key was read. For example, arg "foo" puts foo's value,
            // or "" if unset, under that name.
            sendBundle.putString("key_service_id_json", MatePreference.getInstance().getString(arg, ""));
            return sendBundle;
        }
        if ("getWeather".equals(method))
        {
            UiDataHandler uiDataHandler = UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getWeather()");
            Bundle sendBundle = new Bundle();
            
            // Uses the context stored in the singleton, which is the first one passed to
            // getInstance, not this call's context.
            sendBundle.putInt("key_current_weather", BackgroundComponent.updateWeather(uiDataHandler.mContext));
            return sendBundle;
        }
        if ("getUserCustomShortcutInfo".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getUserCustomShortcutInfo : " + arg);
            Bundle sendBundle = new Bundle();
            
            // Same pattern as getRaw: arg names the preference, and the result goes under a fixed
            // bundle key with "" as the default.
            sendBundle.putString("key_custom_shortcut_packagelist_", MatePreference.getInstance().getString(arg, ""));
            return sendBundle;
        }
        if ("getMapShortcutList".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "getMapShortcutList : " + arg);
            Bundle sendBundle = new Bundle();
            
            sendBundle.putString("map_of_shortcut_list_", MatePreference.getInstance().getString(arg, ""));
            return sendBundle;
        }
        if ("containsKey".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "containsKey : " + arg);
            Bundle sendBundle = new Bundle();
            
            // The result is keyed by arg itself: arg "k" yields a bundle {k: true} or {k: false}.
            sendBundle.putBoolean(arg, MatePreference.getInstance().contains(arg));
            return sendBundle;
        }
        if ("putPref".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            Logger2.info("DynamicCallHandler", "putPref : " + arg);

            // Stores extras' "value" string under the key arg and returns null, the same answer a
            // refused caller gets.
            MatePreference.getInstance().putString(arg, extras.getString("value"));
            return null;
        }
        if ("getWallpaperUiData".equals(method)) {
            // The result can be null when no accessory is activated or the local sync fails.
            return UiDataHandler.getInstance(getContext()).getWallpaperUiData(arg);
        }
        if ("getLockUiData".equals(method)) {
            return UiDataHandler.getInstance(getContext()).getLockUiData(arg);
        }
        if ("getWeatherCpURL".equals(method))
        {
            UiDataHandler.getInstance(getContext());
            // getWeatherCpUrl is static; the getInstance call here only makes sure the singleton
            // exists.
            return UiDataHandler.getWeatherCpUrl(extras);
        }
        UiDataHandler.getInstance(getContext());
        Logger2.info("DynamicCallHandler", "call() " + method);
        // Remaining names go through this switch; names it doesn't list fall out of it and get
        // null.
        switch (method) {
        case "remove_map_shortcut_list":
            String prefKey;
            if (extras != null)
            {
                // The extras value names the preference key to remove; with null extras nothing is
                // removed.
                prefKey = extras.getString("map_of_shortcut_list_");
                MatePreference.getInstance().remove(prefKey);
            }
            break;
        case "set_enabled_service_id":
            if (extras != null)
            {
                // Stores -1 when extras lack the key.
                int serviceId = extras.getInt("key_enabled_service_id", -1);
                MatePreference.getInstance().putInt("key_enabled_service_id", serviceId);
            }
            break;
        case "get_legal_agree":
            LegalAgreement legalAgreement = LegalAgreement.getInstance();
            Bundle legalAgreeOnPluginResult = new Bundle();
            // True only when an agreement instance exists, agreement is recorded and it isn't
            // revoked. Agreement and revocation are read through static methods, not through the
            // instance.
            boolean isLegalUpdated = (legalAgreement != null) && (LegalAgreement.isLegalAgreed()) && (!LegalAgreement.isRevoked());
            
            legalAgreeOnPluginResult.putBoolean("key_legal_agree_on_plugin", isLegalUpdated);
            return legalAgreeOnPluginResult;
        case "get_pos_agree":
            Bundle legalPosAgreeResult = new Bundle();
            legalPosAgreeResult.putBoolean("key_legal_pos_agree", (SettingPreferenceUtil.isLegalPosAgree()));
            return legalPosAgreeResult;
        }
        return null;
    }
}
