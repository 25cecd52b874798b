/*
 * Contract for reading lock-screen wallpaper settings. WallpaperJsonData implements it and can
 * switch mode, index and images between two sets of values.
 */
package com.samsung.android.mateagent.lockscreen.data;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;

import java.util.ArrayList;

public interface WallpaperDataSource {
    public abstract int getWallpaperMode();

    int getWallpaperIndex();

    ArrayList<String> getWallpaperImages();

    ArrayList<Integer> getWallpaperIds();

    ArrayList<String> getWallpaperNames();

    ArrayList<UiDataAuthContents.ValueFlags> getWallpaperItems();

    boolean hasWallpapers();
}
