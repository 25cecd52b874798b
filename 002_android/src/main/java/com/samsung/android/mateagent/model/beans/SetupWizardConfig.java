/*
 * Parses setup wizard JSON through Gson into a welcome screen with one background image and an
 * update screen with a counted list of backgrounds. Every URL field is tagged DownloadUrl, and
 * missing keys leave null objects.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;

public class SetupWizardConfig {
    @SerializedName("setupwizard")
    public SetupScreens setupWizard;

    public static final class SetupScreens {
        @SerializedName("welcomescreen")
        public WelcomeScreen welcomeScreen;
        @SerializedName("updatescreen")
        public BackgroundList updateScreen;
    }

    public static final class BackgroundList {
        @SerializedName("count")
        public int count;
        @SerializedName("backgrounds")
        public BackgroundMedia[] backgrounds;

        /**
         * Both imageUrl and videoUrl are tagged, and either may be null when its key is absent.
         */
        public static final class BackgroundMedia {
            @DownloadUrl
            @SerializedName("imageurl")
            public String imageUrl;
            @DownloadUrl
            @SerializedName("videourl")
            public String videoUrl;
        }
    }

    public static final class WelcomeScreen {
        @SerializedName("background")
        public WelcomeBackground background;

        public static final class WelcomeBackground {
            @DownloadUrl
            @SerializedName("imageurl")
            public String imageUrl;
        }
    }
}
