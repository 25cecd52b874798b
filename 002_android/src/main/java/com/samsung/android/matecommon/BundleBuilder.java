/*
 * Builds Android Bundles by chaining typed put calls on one shared Bundle. It also offers a static
 * pair of methods that packs a single boolean result under a fixed key and reads it back. Each put
 * method writes into the public bundle field and returns the same builder, so callers chain their
 * calls and then read bundle directly.
 */
package com.samsung.android.matecommon;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for building {@link Bundle}
 */
public final class BundleBuilder {

    /**
     * Every put call writes to this one Bundle, and callers get it as is. A put made after a
     * caller has read it still changes what that caller holds.
     */
    public final Bundle bundle = new Bundle();

    /**
     * Creates a result bundle holding the given boolean under the key "resultBoolean".
     *
     * @param result type boolean.
     * @return resultBundle
     */
    public static Bundle createResult(boolean result) {
        // Each call makes a new Bundle, so results never share state. getResult reads the same key
        // back.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("resultBoolean", result);
        return bundle;
    }

    /**
     * Parse result from the created {@link #createResult(boolean)}.
     *
     * @param resultBundle result bundle created with {@link #createResult(boolean)}.
     * @return result data.
     */
    public static boolean getResult(Bundle resultBundle) {
        // A null bundle, or one without the key, yields false. An absent result and an explicit
        // false therefore look the same to the caller.
        return resultBundle != null && resultBundle.getBoolean("resultBoolean", false);
    }

    /**
     * The list is stored as a String array, so readers must use getStringArray for this key. A
     * null list stores a null value under the key instead of skipping it.
     */
    public final BundleBuilder putStringList(String key, List<String> value) {
        bundle.putStringArray(key,
                value != null ? value.toArray(new String[value.size()]) : null);
        return this;
    }

    public final BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public final BundleBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public final BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public final BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public final BundleBuilder putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public final BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public final BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    /**
     * Takes an ArrayList because putParcelableArrayList needs one. Readers use
     * getParcelableArrayList.
     */
    public final BundleBuilder putParcelableList(String key, ArrayList<Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }
}
