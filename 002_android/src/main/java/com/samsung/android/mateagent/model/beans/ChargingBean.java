/*
 * Parses charging wallpaper JSON through Gson into one wallpaper entry and a multi_wallpaper array
 * of the same type. Each ChargingItem holds integer rule, type and count values, an accessory
 * restriction string, and items whose URLs carry the DownloadUrl annotation.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;

public final class ChargingBean {
    @SerializedName("wallpaper")
    public ChargingItem wallpaper;

    @SerializedName("multi_wallpaper")
    public ChargingItem[] multiWallpapers;


    public static final class ChargingItem {
        @SerializedName("rule")
        public int rule;
        @SerializedName("type")
        public int type;
        @SerializedName("count")
        public int count;
        @SerializedName("items")
        public ChargingLabel[] items;
        /**
         * Kept as the raw string; nothing here parses its contents.
         */
        @SerializedName("accessory_restriction")
        public String accessoryRestriction;

        public static final class ChargingLabel {
            @DownloadUrl
            @SerializedName("itemurl")
            public String itemUrl;
        }
    }

}
