/*
 * Parses start screen JSON through Gson. It holds descriptive strings, several integer switches,
 * splash data, stub app names, a single start screen plus a multi_startscreen array, and Wi-Fi
 * entries. Each start screen item can carry a background image, a preview web view URL, terms and
 * privacy links and text.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;

/**
 * JSON Bean for Start screen
 */
public class StartScreenBean {
    @SerializedName("default_lang")
    public String defaultLang;
    @SerializedName("cnt_type")
    public String contentType;
    @SerializedName("svc_name")
    public String serviceName;
    @SerializedName("cp_name")
    public String providerName;
    /**
     * These switches are plain ints taken from their keys: 1 or "1" gives 1, and a missing key
     * gives 0. The bean assigns them no further meaning.
     */
    @SerializedName("use_app")
    public int useApp;
    @SerializedName("direct_install")
    public int directInstall;
    @SerializedName("use_splash")
    public int useSplash;
    @SerializedName("multi_resolution")
    public int multiResolution;
    @SerializedName("use_theme")
    public int useTheme;
    @SerializedName("splash")
    public SplashInfo splash;
    /**
     * Key matching is case-sensitive, so this camel-case key must appear exactly as stubAppInfo in
     * the JSON.
     */
    @SerializedName("stubAppInfo")
    public StartScreenName[] stubAppInfos;

    /**
     * As in AuthBean, single and multi forms come from separate keys, and either may be null.
     */
    @SerializedName("startscreen")
    public StartScreenItem startScreen;
    @SerializedName("multi_startscreen")
    public StartScreenItem[] multiStartScreens;

    /**
     * Same ssid and encpw shape as LiteUxJson.WifiConfig, but a separate class.
     */
    @SerializedName("wificonfigs")
    public WifiConfigBean[] wifiConfigs;

    public static final class SplashInfo {
        /**
         * None of the three splash strings is tagged DownloadUrl, unlike the background imageUrl
         * below.
         */
        @SerializedName("update_url")
        public String updateUrl;
        @SerializedName("color")
        public String color;
        @SerializedName("url")
        public String url;

    }

    public static final class StartScreenName {
        @SerializedName("appname")
        public String appName;
    }

    public static final class StartScreenItem {
        @SerializedName("type")
        public int type;
        @SerializedName("background")
        public StartBackground background;
        @SerializedName("preview")
        public PreviewInfo preview;
        @SerializedName("terms")
        public TermsLinks terms;
        @SerializedName("text")
        public String text;

        public static final class StartBackground {
            @DownloadUrl
            @SerializedName("imageurl")
            public String imageUrl;
        }

        public static final class TermsLinks {
            /**
             * Both links are kept as raw JsonObjects, so their inner keys are read by consuming
             * code.
             */
            @SerializedName("linkurl_tnc")
            public JsonObject termsUrl;
            @SerializedName("linkurl_pp")
            public JsonObject privacyUrl;
        }

        public static final class PreviewInfo {
            /**
             * Plain String without the DownloadUrl tag.
             */
            @SerializedName("webviewurl")
            public String webViewUrl;
        }
    }

    public static final class WifiConfigBean {
        @SerializedName("ssid")
        public String ssid;
        @SerializedName("encpw")
        public String encryptedPassword;
    }
}
