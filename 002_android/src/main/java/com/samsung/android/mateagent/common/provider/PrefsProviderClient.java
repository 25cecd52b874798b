/*
 * Implements PreferenceStore by forwarding each read and write to MateProvider through
 * ContentResolver.call instead of keeping values locally. Each method maps a preference key to a
 * provider method name and sends the key plus a "default" or "value" extra in a Bundle. It then
 * reads the answer from the returned Bundle under the same key name. An exception or a missing
 * Bundle becomes a fixed fallback (false, null or -1) and is never rethrown. Keys a method does
 * not list return that fallback without contacting the provider.
 */
package com.samsung.android.mateagent.common.provider;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.mateagent.util.preference.PreferenceStore;

public final class PrefsProviderClient implements PreferenceStore {
    /**
     * Every provider call goes through this context's ContentResolver, so it must stay usable for
     * as long as this client is used.
     */
    private Context mContext;

    public PrefsProviderClient(Context context) {
        mContext = context;
    }

    @Override
    public final boolean putBoolean(String key, boolean value) {
        return false;
    }

    @Override
    public final boolean contains(String key) {
        // The provider's answer comes back as a boolean stored under the queried key itself.
        Bundle bundle;
        try {
            bundle = mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "containsKey", key, null);
        } catch (Exception e) {
            return false;
        }
        // A null Bundle from call is read as "not present" rather than failing.
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean(key);
    }

    @Override
    public final boolean putString(String key, String value) {
        // The key travels as the call's arg and the value as the "value" extra; a null value is
        // sent as is.
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        try {
            mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "putPref", key, bundle);
            // True only means the call did not throw; the provider's own result Bundle is not
            // inspected.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final String getString(String key, String defaultValue) {
        Bundle bundle = new Bundle();
        Bundle bundle2 = new Bundle();
        bundle2.putString("default", defaultValue);
        // Only these six keys reach the provider, each through its own provider method. The answer
        // is read from the returned Bundle under the key's name. A null Bundle raises
        // NullPointerException, which is caught, so every failure gives null rather than
        // defaultValue.
        switch (key) {
            case "key_service_id_json":
                try {
                    // For this key, and for the two shortcut keys below, the call's arg is
                    // defaultValue instead of key; the default also rides in the "default" extra.
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getRaw", defaultValue, bundle2).getString("key_service_id_json");
                } catch (Exception e6) {
                    return null;
                }
            case "key_activated_serial_no":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getActivatedSerialNumber", key, bundle2).getString("key_activated_serial_no");
                } catch (Exception e2) {
                    return null;
                }
            case "key_readable_wallpaper_path":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "setReadableForWallpaperPaths", key, bundle2).getString("key_readable_wallpaper_path");
                } catch (Exception e) {
                    return null;
                }
            case "key_activated_service_name":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getActivatedServiceName", key, bundle2).getString("key_activated_service_name");
                } catch (Exception e3) {
                    return null;
                }
            case "map_of_shortcut_list_":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getMapShortcutList", defaultValue, bundle2).getString("map_of_shortcut_list_");
                } catch (Exception e5) {
                    return null;
                }
            case "key_custom_shortcut_packagelist_":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getUserCustomShortcutInfo", defaultValue, bundle2).getString("key_custom_shortcut_packagelist_");
                } catch (Exception e4) {
                    return null;
                }
            // Unlisted keys return null without a provider call, whatever defaultValue was.
            default:
                return null;
        }
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        Bundle bundle = new Bundle();
        bundle.putInt("default", defaultValue);
        // Three keys are served here. A failed call, a null Bundle or any other key gives -1, so
        // the caller's defaultValue reaches only the provider, through the "default" extra.
        switch (key) {
            case "key_activated_service_id":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getActivatedServiceId", key, bundle).getInt(key);
                } catch (Exception e2) {
                    return -1;
                }
            case "key_current_weather":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getWeather", key, bundle).getInt(key);
                } catch (Exception e) {
                    return -1;
                }
            case "key_activated_service_type":
                try {
                    return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getActivatedServiceType", key, bundle).getInt(key);
                } catch (Exception e3) {
                    return -1;
                }
            default:
                return -1;
        }
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        Bundle bundle = new Bundle();
        // The provider is always sent false as the default, whatever the caller passed in defaultValue.
        bundle.putBoolean("default", false);
        // Both recognised keys send a null arg, so the provider tells them apart only by method
        // name; any other key gives false.
        if (key.equals("key_legal_pos_agree")) {
            try {
                return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "get_pos_agree", null, bundle).getBoolean("key_legal_pos_agree");
            } catch (Exception e) {
                return false;
            }
        } else if (!key.equals("key_legal_agree_on_plugin")) {
            return false;
        } else {
            try {
                return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "get_legal_agree", null, bundle).getBoolean("key_legal_agree_on_plugin");
            } catch (Exception e2) {
                return false;
            }
        }
    }

    @Override
    public final Bundle getBundle(String key, String defaultValue) {
        Bundle bundle = new Bundle();
        bundle.putString("default", defaultValue);
        // Returns the provider's whole result Bundle, not a value extracted from it. Other keys or
        // a failed call give null.
        if (key.equals("key_get_lock_ui_data")) {
            try {
                return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getLockUiData", key, bundle);
            } catch (Exception e) {
                return null;
            }
        } else if (!key.equals("key_get_wallpaper_ui_data")) {
            return null;
        } else {
            try {
                return mContext.getContentResolver().call(MateProvider.AUTHORITY_URI, "getWallpaperUiData", key, bundle);
            } catch (Exception e2) {
                return null;
            }
        }
    }
}
