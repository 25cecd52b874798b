/*
 * Parses a content package's JSON through Gson. It covers descriptive strings, an optional
 * floating button, an intro screen, a start screen with backgrounds and shortcut buttons, and a
 * list of Wi-Fi entries. Each background and button can describe an app launch, a web link or
 * both, with an integer exectype and a mateid string beside them. Fields tagged DownloadUrl mark
 * URL strings at every depth, and missing keys leave objects null and ints zero.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;

public class LiteUxJson {
    @SerializedName("default_lang")
    public String defaultLang;
    @SerializedName("cnt_type")
    public String contentType;
    @SerializedName("svc_name")
    public String serviceName;
    /**
     * content_ver and total_size are Strings, so any numeric comparison or arithmetic on them
     * needs parsing first.
     */
    @SerializedName("content_ver")
    public String contentVersion;
    @SerializedName("cp_name")
    public String providerName;
    @SerializedName("total_size")
    public String totalSize;
    /**
     * Read apart from the fab object, so the flag and the button data can each be present without
     * the other.
     */
    @SerializedName("use_fab")
    public int useFab;
    @SerializedName("fab")
    public FabButton fab;
    @SerializedName("introscreen")
    public IntroScreenConfig introScreen;
    @SerializedName("startscreen")
    public StartScreen startScreen;
    @SerializedName("wificonfigs")
    public WifiConfig[] wifiConfigs;

    public static final class FabButton {
        @DownloadUrl
        @SerializedName("iconurl")
        public String iconUrl;
        /**
         * An int, so a fractional JSON number makes Gson throw.
         */
        @SerializedName("sequence")
        public int sequence;
    }

    public static final class IntroScreenConfig {
        /**
         * Parsed as an int with no range check; a missing key gives 0.
         */
        @SerializedName("period")
        public int period;
        @SerializedName("background")
        public IntroBackground background;

        public static final class IntroBackground {
            @SerializedName("type")
            public int type;
            @DownloadUrl
            @SerializedName("url")
            public String url;
        }
    }

    public static final class StartScreen {
        /**
         * The backgrounds array and the count key are read independently, so neither is derived
         * from the other.
         */
        @SerializedName("backgrounds")
        public StartScreenBackground[] backgrounds;
        @SerializedName("shortcut")
        public ShortcutScreen shortcut;
        @SerializedName("count")
        public int count;

        public static final class ShortcutScreen {
            /**
             * As with the outer count, this is not tied to the length of buttons.
             */
            @SerializedName("count")
            public int count;
            @SerializedName("type")
            public int type;
            @SerializedName("buttons")
            public ShortcutItem[] buttons;

            public static final class ShortcutItem {
                @DownloadUrl
                @SerializedName("iconurl")
                public String iconUrl;
                @SerializedName("application")
                public ShortcutAppLaunchInfo application;
                @SerializedName("web")
                public ShortcutLink web;
                @SerializedName("exectype")
                public int execType;
                @SerializedName("mateid")
                public String mateId;
                /**
                 * Kept as a String rather than a number.
                 */
                @SerializedName("size")
                public String size;
                /**
                 * Raw JsonObject, left unparsed for consuming code.
                 */
                @SerializedName("label")
                public JsonObject label;
                /**
                 * Both colour values are stored as unparsed strings.
                 */
                @SerializedName("buttoncolor")
                public String buttonColor;
                @SerializedName("labelcolor")
                public String labelColor;

                public static final class ShortcutAppLaunchInfo {
                    @SerializedName("apppkg")
                    public String appPackage;
                    @SerializedName("appclass")
                    public String appClass;
                    @SerializedName("deeplink")
                    public String deepLink;
                    @SerializedName("installurl")
                    public String installUrl;
                }

                public static final class ShortcutLink {
                    @SerializedName("linkurl")
                    public String linkUrl;
                }
            }
        }

        public static final class StartScreenBackground {
            @DownloadUrl
            @SerializedName("url")
            public String url;
            /**
             * Like ShortcutItem, a background may carry an app launch and a web link at once,
             * alongside exectype.
             */
            @SerializedName("application")
            public StartScreenAppLaunchInfo application;
            @SerializedName("web")
            public StartScreenWebLink web;
            @SerializedName("exectype")
            public int execType;
            @SerializedName("mateid")
            public String mateId;
            /**
             * refresh is a String, not an int, unlike type below.
             */
            @SerializedName("refresh")
            public String refresh;
            @SerializedName("type")
            public int type;

            public static final class StartScreenAppLaunchInfo {
                @SerializedName("apppkg")
                public String appPackage;
                @SerializedName("appclass")
                public String appClass;
                @SerializedName("deeplink")
                public String deepLink;
                @SerializedName("installurl")
                public String installUrl;
            }

            public static final class StartScreenWebLink {
                @SerializedName("linkurl")
                public String linkUrl;
            }
        }
    }

    /**
     * The encpw value is stored exactly as the JSON string; nothing in this bean transforms it.
     */
    public static final class WifiConfig {
        @SerializedName("ssid")
        public String ssid;
        @SerializedName("encpw")
        public String encryptedPassword;
    }

}
