/*
 * Glide request listener that logs a failed image load together with the request's cache key, and
 * otherwise leaves loading to Glide.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.samsung.android.matecommon.library.util.Logger2;

public final class ThumbnailRequestListener implements RequestListener {
    final ContentListItem item;

    public ThumbnailRequestListener(ContentListItem item) {
        this.item = item;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        Logger2.debug("TitleToolbarPresenter", "glide.onLoadFailed: " + (e != null ? e.getMessage() : null));
        // The model is cast to GlideUrl, so this listener expects that model type.
        Logger2.debug("TitleToolbarPresenter", "glide.onLoadFailed.itemId: " + ((GlideUrl) model).getCacheKey());

        // Returning false lets Glide go on with its normal failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                   boolean isFirstResource) {
        // Returning false leaves Glide to deliver the resource to the target as usual.
        return false;
    }
}
