/*
 * Supplies wallpaper settings from a UiDataAuthContents that is synced once when the object is
 * built. Mode, index and image list are chosen on every call. When shouldUseCachedData() holds,
 * they come from the start-related getters; otherwise they come from the wallpaper getters. Ids,
 * names and items always come from the wallpaper side. Because the choice depends on the live
 * charging state, two calls in a row can return values from different sets.
 */
package com.samsung.android.mateagent.lockscreen.data;

import android.content.Context;

import com.samsung.android.appinstall.BuildTypeHelper;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.SystemFeatureUtil;
import com.samsung.android.mateagent.util.preference.PreferenceStore;

import java.util.ArrayList;

public final class WallpaperJsonData implements WallpaperDataSource {
    private Context mContext;

    private UiDataAuthContents mUiData;
    /**
     * Fixed at construction. When true, the getters always use the wallpaper values.
     */
    private boolean skipCache;

    /**
     * A sync result other than 700 throws only on a product-dev build. On other builds it is
     * logged, and construction carries on with whatever the sync left.
     */
    public WallpaperJsonData(Context context, int id, Logger logger, PreferenceStore pref, boolean skipCacheData) {
        this.mContext = context;
        this.skipCache = skipCacheData;
        this.mUiData = new UiDataAuthContents(context, id, null, logger, pref);
        if (this.mUiData.requestLocalSync() != 700) {
            if (BuildTypeHelper.isProductDev()) {
                throw new IllegalStateException();
            }
            Logger2.error("WallpaperJsonData", "Fail to get UiDataAuthContents");
        }
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final int getWallpaperMode() {
        // Example: with skipCache false, the device charging and two start names present, this
        // returns getShortcutLimit(); once charging stops, the same call returns
        // getWallpaperType().
        if (shouldUseCachedData()) {
            return this.mUiData.getShortcutLimit();
        }
        return this.mUiData.getWallpaperType();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final int getWallpaperIndex() {
        if (shouldUseCachedData()) {
            return this.mUiData.getStartCount();
        }
        return this.mUiData.getWallpaperCount();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final ArrayList<String> getWallpaperImages() {
        if (shouldUseCachedData()) {
            return this.mUiData.getStartNames();
        }
        return this.mUiData.getWallpaperNames();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final ArrayList<Integer> getWallpaperIds() {
        return this.mUiData.getWallpaperIds();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final ArrayList<String> getWallpaperNames() {
        // Returns the paths list from getWallpaperPaths().
        return this.mUiData.getWallpaperPaths();
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final ArrayList<UiDataAuthContents.ValueFlags> getWallpaperItems() {
        return this.mUiData.wallpaperData.getValueFlags(-1);
    }

    @Override // com.samsung.android.mateagent.lockscreen.data.WallpaperDataSource
    public final boolean hasWallpapers() {
        // True only for a non-null list with at least one entry; an empty list counts as no
        // wallpapers.
        return this.mUiData.getStartNames() != null && this.mUiData.getStartNames().size() > 0;
    }

    private boolean shouldUseCachedData() {
        // All three conditions must hold: start names are present, the battery is charging, and
        // skipCache was false at construction.
        return hasWallpapers() && SystemFeatureUtil.isBatteryCharging(this.mContext) && !this.skipCache;
    }
}
