/*
 * Parses cover wallpaper JSON through Gson into one group holding a count and an array of image
 * URLs tagged DownloadUrl. The count is stored as read, apart from the array length.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.mateagent.common.uidata.DownloadUrl;

public final class CoverBean {
    @SerializedName("wallpaper")
    public CoverGroup wallpaper;

    public static final class CoverGroup {
        @SerializedName("count")
        public int count;
        @SerializedName("items")
        public CoverItem[] items;

        public static final class CoverItem {
            @DownloadUrl
            @SerializedName("imageurl")
            public String imageUrl;
        }
    }

}
