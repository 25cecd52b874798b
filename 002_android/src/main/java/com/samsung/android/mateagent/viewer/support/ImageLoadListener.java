/*
 * Glide request listener that forwards the end of a load to an ImageLoadCallback. On success the
 * callback gets null instead of the resource, so it learns only that loading finished. Both
 * methods return false, which leaves Glide to deliver the result or the failure to the target as
 * usual.
 */
package com.samsung.android.mateagent.viewer.support;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadListener implements RequestListener {
    final ImageLoadCallback callback;
    final GlideWrapper glideWrapper;

    public ImageLoadListener(GlideWrapper glideWrapper, ImageLoadCallback imageLoadCallback) {
        this.glideWrapper = glideWrapper;
        this.callback = imageLoadCallback;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        this.callback.onLoaded(null);
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException glideException, Object obj, Target target, boolean isFirstResource) {
        this.callback.onError();
        return false;
    }
}
