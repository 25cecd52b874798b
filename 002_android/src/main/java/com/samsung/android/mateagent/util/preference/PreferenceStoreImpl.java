package com.samsung.android.mateagent.util.preference;

import android.os.Bundle;

/**
 * PreferenceStore over the agent's own preferences (MatePreference), for code that runs in the
 * agent's process.
 */
public class PreferenceStoreImpl implements PreferenceStore {
    public PreferenceStoreImpl() {
    }

    public static boolean remove(String key) {
        return MatePreference.getInstance().remove(key);
    }

    @Override
    public boolean contains(String key) {
        return MatePreference.getInstance().contains(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // "key_service_id_json" asks for the raw entry named by the second argument, as
        // MateProvider's getRaw answers PrefsProviderClient for it
        if ("key_service_id_json".equals(key)) {
            return MatePreference.getInstance().getString(defaultValue, "");
        }
        return MatePreference.getInstance().getString(key, defaultValue);
    }

    @Override
    public boolean putString(String key, String value) {
        return MatePreference.getInstance().putString(key, value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return MatePreference.getInstance().getInt(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return MatePreference.getInstance().getBoolean(key, defaultValue);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return MatePreference.getInstance().putBoolean(key, value);
    }

    /**
     * The stored string under the key (or the default) in a Bundle, under that same key.
     */
    @Override
    public Bundle getBundle(String key, String defaultValue) {
        Bundle bundle = new Bundle();
        bundle.putString(key, getString(key, defaultValue));
        return bundle;
    }
}
