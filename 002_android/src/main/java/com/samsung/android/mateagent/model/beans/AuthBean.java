/*
 * Parses a JSON document through Gson into plain public fields, each bound to the JSON key named
 * in its SerializedName annotation. Renaming a Java field is therefore harmless, but editing an
 * annotation string changes which key is read. AuthBean groups start and goodbye screens (each as
 * one object and as an array), theme data, an app to auto-launch, apps to install, wearable items
 * and one integer flag, and nested static classes describe each section. Keys that are missing or
 * set to null leave object fields null and int fields zero, so readers must check every level
 * before dereferencing.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;
import com.samsung.android.mateagent.common.uidata.ExternalDownload;

public final class AuthBean {
    /**
     * The single startscreen object and the multi_startscreen array are read from separate keys,
     * so either, both or neither may be set. Nothing here chooses between them.
     */
    @SerializedName("startscreen")
    public StartScreenItem startScreen;

    @SerializedName("multi_startscreen")
    public StartScreenItem[] multiStartScreens;

    @SerializedName("theme")
    public ThemeInfo theme;

    /**
     * oldtheme is parsed as a counted list of entries, unlike theme, which is one ThemeInfo,
     * although both use the same pkgname, pkgurl and thname keys.
     */
    @SerializedName("oldtheme")
    public ItemSectionBean oldTheme;

    /**
     * Each group pairs an os string with its own array of themes, so the same package can appear
     * under several groups.
     */
    @SerializedName("themelist")
    public ThemeGroupBean[] themeList;

    @SerializedName("autolaunch")
    public AutoLaunchApp autoLaunch;

    @SerializedName("installapp")
    public NameSectionBean installApp;

    /**
     * Gson accepts a JSON number or a numeric string here, so 1 and "1" both give 1. A non-numeric
     * string such as "yes" makes parsing throw JsonSyntaxException, and a missing key leaves 0.
     */
    @SerializedName("scan_without_txid")
    public int scanWithoutTxid;

    @SerializedName("goodbyescreen")
    public GoodbyeScreen goodbyeScreen;

    @SerializedName("multi_goodbyescreen")
    public GoodbyeScreen[] multiGoodbyeScreens;

    @SerializedName("wearable")
    public WearableInfoBean wearable;

    /**
     * The watch and buds sections use different item shapes. Watch items carry app and package
     * download data, while buds items carry a device name, a resource code and a url.
     */
    public static final class WearableInfoBean {
        @SerializedName("watch")
        public DeviceSectionBean watch;

        @SerializedName("buds")
        public BudsSectionBean buds;

        public static final class BudsSectionBean {
            /**
             * Held exactly as read from count, apart from the length of items. Code should not
             * assume the two agree.
             */
            @SerializedName("count")
            public int count;
            /**
             * ExternalDownload marks the whole array here, whereas the image fields elsewhere
             * carry DownloadUrl on the string itself.
             */
            @ExternalDownload
            @SerializedName("items")
            public BudsItemBean[] items;

            public static final class BudsItemBean {
                @SerializedName("devicename")
                public String deviceName;
                @SerializedName("resourcecode")
                public String resourceCode;
                @SerializedName("url")
                public String url;
            }
        }

        public static final class DeviceSectionBean {
            @SerializedName("count")
            public int count;
            @SerializedName("items")
            public DeviceItemBean[] items;

            public static final class DeviceItemBean {
                @SerializedName("appname")
                public String appName;
                @SerializedName("apppkg")
                public String appPackage;
                @SerializedName("apptype")
                public int appType;
                /**
                 * default is a Java keyword, so this key lands in defaultValue. It is kept as a
                 * String, not a boolean.
                 */
                @SerializedName("default")
                public String defaultValue;
                @SerializedName("pkgsize")
                public String packageSize;
                @SerializedName("pkgurl")
                public String packageUrl;
                @SerializedName("cid")
                public String componentId;
            }
        }
    }

    /**
     * Has the same shape as StartScreenItem, a background image plus an int type, but is a
     * separate class, so changes to one do not reach the other.
     */
    public static final class GoodbyeScreen {
        @SerializedName("background")
        public ImageBean background;
        @SerializedName("type")
        public int type;
    }

    public static final class NameSectionBean {
        @SerializedName("application")
        public NameEntryBean[] applications;

        /**
         * All four strings are optional, and any may be null on a partial entry.
         */
        public static final class NameEntryBean {
            @SerializedName("apppkg")
            public String appPackage;
            @SerializedName("launchactivity")
            public String launchActivity;
            @SerializedName("fingerprint")
            public String fingerprint;
            @SerializedName("foldername")
            public String folderName;
        }
    }

    /**
     * Names the app both by package and class and by a deep link string. Both forms are parsed,
     * and none is required.
     */
    public static final class AutoLaunchApp {
        @SerializedName("appname")
        public String appName;
        @SerializedName("apppkg")
        public String appPackage;
        @SerializedName("appclass")
        public String appClass;
        @SerializedName("deeplink")
        public String deepLink;
    }

    public static final class ThemeGroupBean {
        @SerializedName("os")
        public String os;

        @SerializedName("theme")
        public ThemeItemBean[] themes;

        public static final class ThemeItemBean {
            @SerializedName("pkgname")
            public String packageName;
            @SerializedName("pkgsize")
            public String packageSize;
            @SerializedName("pkgurl")
            public String packageUrl;
            @SerializedName("thname")
            public String themeName;
            @SerializedName("revision")
            public String revision;
            @SerializedName("default")
            public String defaultValue;
        }
    }

    /**
     * The count key is bound to the field cnt, not count, so readers must use that name.
     */
    public static final class ItemSectionBean {
        @SerializedName("count")
        public int cnt;
        @SerializedName("items")
        public ItemEntryBean[] items;

        public static final class ItemEntryBean {
            @SerializedName("pkgname")
            public String packageName;
            @SerializedName("pkgurl")
            public String packageUrl;
            @SerializedName("thname")
            public String themeName;
        }
    }

    public static final class ThemeInfo {
        @SerializedName("pkgname")
        public String packageName;
        @SerializedName("pkgurl")
        public String packageUrl;
        @SerializedName("thname")
        public String themeName;
    }

    /**
     * Shared by start and goodbye screens, so a change to this class affects both.
     */
    public static final class ImageBean {
        @DownloadUrl
        @SerializedName("imageurl")
        public String imageUrl;
    }

    public static final class StartScreenItem {
        @SerializedName("background")
        public ImageBean background;
        @SerializedName("type")
        public int type;
    }
}
