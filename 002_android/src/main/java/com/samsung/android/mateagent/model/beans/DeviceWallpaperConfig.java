/*
 * Parses device wallpaper JSON through Gson into four sections: a widget type, a single wallpaper
 * group plus a multi_wallpaper array, and a shortcut configuration with its buttons. Wallpaper
 * items may carry weather and time rules alongside their image URL, and shortcut buttons may carry
 * both a web link and an app launch description. Missing keys leave objects null and ints zero,
 * and nothing here validates or picks among the options.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;

public final class DeviceWallpaperConfig {
    @SerializedName("dtwidget")
    public DtWidgetConfig dtWidget;

    @SerializedName("wallpaper")
    public WallpaperGroup wallpaper;
    /**
     * Uses the same WallpaperGroup type as wallpaper, read from its own key. Both may be present
     * at once.
     */
    @SerializedName("multi_wallpaper")
    public WallpaperGroup[] multiWallpapers;

    @SerializedName("shortcut")
    public ShortcutConfig shortcut;

    public static final class WallpaperGroup {
        @SerializedName("type")
        public int type;
        @SerializedName("count")
        public int count;
        @SerializedName("rule")
        public int rule;
        /**
         * The array length is independent of count.
         */
        @SerializedName("items")
        public WallpaperGroupItem[] items;

        public static final class WallpaperGroupItem {
            @DownloadUrl
            @SerializedName("imageurl")
            public String imageUrl;

            /**
             * An item can hold both weather and time; nothing in the bean decides which applies.
             */
            @SerializedName("weather")
            public WallpaperWeather weather;
            @SerializedName("time")
            public WallpaperTimeSlot time;

            public static final class WallpaperWeather {
                @SerializedName("type")
                public int type;
                /**
                 * This time is a String, while WallpaperTimeSlot uses ints. A starttime of 600 or
                 * "600" parses to 600, but "06:00" makes Gson throw, whereas the same text here is
                 * accepted as is.
                 */
                @SerializedName("time")
                public String time;
            }
            public static final class WallpaperTimeSlot {
                /**
                 * Renamed from the keyword default. It stays a String beside the int start and end
                 * times.
                 */
                @SerializedName("default")
                public String defaultTime;
                @SerializedName("starttime")
                public int startTime;
                @SerializedName("endtime")
                public int endTime;
            }
        }
    }

    public static final class DtWidgetConfig {
        @SerializedName("type")
        public int type;
    }

    public static final class ShortcutConfig {
        @SerializedName("type")
        public int type;
        @SerializedName("usercustom")
        public String userCustom;
        @SerializedName("count")
        public int count;
        @SerializedName("use_uploaded_icon")
        public int useUploadedIcon;
        @SerializedName("buttons")
        public ShortcutButtonItem[] buttons;

        public static final class ShortcutButtonItem {
            @DownloadUrl
            @SerializedName("iconurl")
            public String iconUrl;
            /**
             * idx is kept as a String, so ordering by it compares text unless it is parsed first:
             * "10" sorts before "2".
             */
            @SerializedName("idx")
            public String index;
            @SerializedName("web")
            public ShortcutButtonWebLink web;
            /**
             * Both web and application can be parsed for one button regardless of this value.
             */
            @SerializedName("exectype")
            public int execType;
            @SerializedName("application")
            public ShortcutButtonAppInfo application;
            /**
             * Kept as a raw Gson JsonObject, so its inner keys are not bound here and are read by
             * whatever code consumes it.
             */
            @SerializedName("label")
            public JsonObject label;

            public static final class ShortcutButtonAppInfo {
                @SerializedName("apppkg")
                public String appPackage;
                @SerializedName("appclass")
                public String appClass;
                @SerializedName("deeplink")
                public String deepLink;
                @SerializedName("installurl")
                public String installUrl;
            }

            public static final class ShortcutButtonWebLink {
                @SerializedName("linkurl")
                public String linkUrl;
            }
        }
    }
}
