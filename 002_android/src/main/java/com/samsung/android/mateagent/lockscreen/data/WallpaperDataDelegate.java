/*
 * Implements WallpaperDataSource by passing each method straight to the source given at
 * construction and returning its result unchanged, so callers can hold this wrapper in place of
 * the underlying source.
 */
package com.samsung.android.mateagent.lockscreen.data;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;

import java.util.ArrayList;

/**
 * Wallpaper delegate class which forwards every call to another wallpaper data source
 */
public final class WallpaperDataDelegate implements WallpaperDataSource {

    /**
     * Set once in the constructor and never reassigned; a null source makes each forwarding method
     * throw NullPointerException on first use.
     */
    private WallpaperDataSource mDelegate;

    public WallpaperDataDelegate(WallpaperDataSource dataSource) {
        mDelegate = dataSource;
    }

    @Override
    public int getWallpaperMode() {
        return mDelegate.getWallpaperMode();
    }

    @Override
    public int getWallpaperIndex() {
        return mDelegate.getWallpaperIndex();
    }

    @Override
    public ArrayList<String> getWallpaperImages() {
        return mDelegate.getWallpaperImages();
    }

    @Override
    public ArrayList<Integer> getWallpaperIds() {
        return mDelegate.getWallpaperIds();
    }

    @Override
    public ArrayList<String> getWallpaperNames() { return mDelegate.getWallpaperNames(); }

    @Override
    public ArrayList<UiDataAuthContents.ValueFlags> getWallpaperItems() { return mDelegate.getWallpaperItems(); }

    @Override
    public boolean hasWallpapers() {
        return mDelegate.hasWallpapers();
    }
}
