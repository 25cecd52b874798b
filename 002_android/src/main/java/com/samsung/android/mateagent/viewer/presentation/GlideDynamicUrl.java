/*
 * Glide model whose cache key comes from the resource id and item id rather than the URL, so a
 * changed URL for the same item reuses the cached image.
 */
package com.samsung.android.mateagent.viewer.presentation;

import com.bumptech.glide.load.model.GlideUrl;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GlideDynamicUrl extends GlideUrl {
    private String SUFFIX;
    private String mResourceId;
    private String url;
    private long mItemId;

    public GlideDynamicUrl(String resourceId, String url, long itemId, boolean showThumbnail) {
        super(url);
        mResourceId = resourceId;
        mItemId = itemId;
        this.url = url;
        // Example: resource r and item 7 give the key r_7 for a thumbnail and r_7_orig otherwise.
        SUFFIX = showThumbnail ? "" : "_orig";
    }

    @Override
    public final String getCacheKey() {
        Logger2.l("GlideDynamicUrl", "getCacheKey: " + mResourceId + "_" + mItemId + SUFFIX);
        return mResourceId + "_" + mItemId + SUFFIX;
    }

    @Override
    public final String toString() {
        return url;
    }
}
