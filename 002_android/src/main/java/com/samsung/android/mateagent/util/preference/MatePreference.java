package com.samsung.android.mateagent.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.android.mateagent.util.context.AppContextHolder;

import net.grandcentrix.tray.core.ItemNotFoundException;

/**
 * The agent's main preferences: one process-wide instance over one preference file in which every
 * value is kept as a string, the typed getters parsing it back. The getters without a default
 * throw ItemNotFoundException for a key that is not stored; the *InHandler writers run on a
 * background handler thread.
 */
public final class MatePreference {
    private static final String PREFERENCE_NAME = "mate_preference";
    private static MatePreference sInstance;

    private final SharedPreferences mPreferences;
    private Handler mHandler;

    private MatePreference(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built on the first call from the context in AppContextHolder.
     */
    public static synchronized MatePreference getInstance() {
        if (sInstance == null) {
            sInstance = new MatePreference(AppContextHolder.getContext());
        }
        return sInstance;
    }

    public static MatePreference getPreferences() {
        return getInstance();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key) throws ItemNotFoundException {
        String value = mPreferences.getString(key, null);
        if (value == null) {
            throw new ItemNotFoundException("Value for Key <" + key + "> not found");
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public int getInt(String key) throws ItemNotFoundException {
        return Integer.parseInt(getString(key));
    }

    public int getInt(String key, int defaultValue) {
        String value = mPreferences.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String key, long defaultValue) {
        String value = mPreferences.getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public float getFloat(String key, float defaultValue) {
        String value = mPreferences.getString(key, null);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    public boolean getBoolean(String key) throws ItemNotFoundException {
        return Boolean.parseBoolean(getString(key));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = mPreferences.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Stores the value (a null value removes the key); true once the write is committed.
     */
    public boolean put(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    public boolean putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean putLong(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean putBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public void putBooleanInHandler(String key, boolean value) {
        getHandler().post(() -> putBoolean(key, value));
    }

    public void putIntInHandler(String key, int value) {
        getHandler().post(() -> putInt(key, value));
    }

    public boolean remove(String key) {
        return mPreferences.edit().remove(key).commit();
    }

    private synchronized Handler getHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("MatePreference");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        return mHandler;
    }
}
