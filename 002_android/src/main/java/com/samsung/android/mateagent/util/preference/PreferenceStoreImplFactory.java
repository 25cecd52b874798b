package com.samsung.android.mateagent.util.preference;

import dagger.internal.Factory;

/**
 * Dagger factory with one shared instance. Every get() builds a new PreferenceStoreImpl; all of
 * them read and write the same MatePreference store.
 */
public final class PreferenceStoreImplFactory implements Factory<PreferenceStoreImpl> {
    private static final PreferenceStoreImplFactory instance = new PreferenceStoreImplFactory();

    public static PreferenceStoreImplFactory getInstance() {
        return instance;
    }

    @Override
    public final PreferenceStoreImpl get() {
        return new PreferenceStoreImpl();
    }
}
