/*
 * Theme platform for the middle service versions. It matches V1 except that status listeners are
 * registered as observers under a string key.
 */
package com.samsung.android.mateagent.contentLoading.theme;

import android.content.Context;

import com.samsung.android.theme.IThemeManager;
import com.samsung.android.theme.StatusListener;
import com.samsung.android.matecommon.library.util.Logger;

public class ThemePlatformV2 extends ThemePlatformV1 {

    public ThemePlatformV2(final Context context, final Logger util, final IThemeManager service) {
        super(context, util, service);
    }

    @Override
    public final void registerStatusListener(StatusListener.Stub statusListener) {
        try {
            Logger.info("ThemePlatformImpl_v2", "registerStatusListener : " + statusListener.hashCode());
            // The key is the app's package name followed by the listener's hash code; for example,
            // package a.b and hash 42 give a.b42.
            String key = mContext.getPackageName() + statusListener.hashCode();
            service.addObserver(key, statusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void unregisterStatusListener(StatusListener.Stub statusListener) {
        try {
            Logger.info("ThemePlatformImpl_v2", "unregisterStatusListener : " + statusListener.hashCode());
            // The key is rebuilt the same way, so it finds the entry that register added, provided
            // the same listener object is passed. Both methods are final, so V3 uses them too.
            String key = mContext.getPackageName() + statusListener.hashCode();
            service.removeItem(key);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
