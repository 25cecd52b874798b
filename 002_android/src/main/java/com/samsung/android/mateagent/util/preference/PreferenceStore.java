package com.samsung.android.mateagent.util.preference;

import android.os.Bundle;

/**
 * Key/value store of the agent's preferences. PreferenceStoreImpl reads and writes the agent's
 * own preferences; PrefsProviderClient reaches them from another process through MateProvider.
 */
public interface PreferenceStore {
    boolean contains(String key);

    String getString(String key, String defaultValue);

    boolean putString(String key, String value);

    int getInt(String key, int defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    boolean putBoolean(String key, boolean value);

    Bundle getBundle(String key, String defaultValue);
}
