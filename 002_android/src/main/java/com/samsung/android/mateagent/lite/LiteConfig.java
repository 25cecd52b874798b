/*
 * Holds a context, a ContextHolder and a PreferenceStoreImpl, plus three settings and
 * build-version objects, all supplied at construction. It also has a mutable service id and state.
 * LiteUxManager builds one instance and registers it under LiteConfig.class for field injection.
 */
package com.samsung.android.mateagent.lite;

import android.content.Context;

import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys;
import com.samsung.android.mateagent.common.util.build.BuildVersionHolder;
import com.samsung.android.mateagent.common.util.build.BuildVersionInfo;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.ContextHolder;

public class LiteConfig {
    public Context mContext;
    public ContextHolder mHelper;
    /**
     * These three are private and have no accessors in this class.
     */
    private SettingPreferenceKeys mDeviceRegistry;
    private BuildVersionInfo mTaskRunner;
    private BuildVersionHolder mEventBus;
    public PreferenceStoreImpl mSettingsStore;

    /**
     * Neither is set by the constructor, so both start at 0 until a caller assigns them.
     */
    public int mServiceId;
    public int mState;

    public LiteConfig(Context mContext, ContextHolder mHelper,
        SettingPreferenceKeys mDeviceRegistry,
        BuildVersionInfo mTaskRunner,
        BuildVersionHolder mEventBus,
        PreferenceStoreImpl mSettingsStore) {
        this.mContext = mContext;
        this.mHelper = mHelper;
        this.mDeviceRegistry = mDeviceRegistry;
        this.mTaskRunner = mTaskRunner;
        this.mEventBus = mEventBus;
        this.mSettingsStore = mSettingsStore;
    }
}
