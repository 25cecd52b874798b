/*
 * Loads one image as a Bitmap through Glide and hands it to an ImageLoadCallback. load stores a
 * SimpleTarget in bitmapTarget and starts the request. On success that field is cleared before
 * onLoaded runs; on failure onError runs, then dispose cancels and drops whatever targets are
 * still held. createThumbnailOptions builds RequestOptions that callers can pass to load.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.viewer.presentation.GlideDynamicUrl;

public final class GlideWrapper {
    private static final String TAG = "GlideWrapper";
    private LogUtil mLogUtil;
    public Context mContext;
    SimpleTarget<Bitmap> bitmapTarget;
    /**
     * This class only reads and clears viewTarget; dispose releases it if another caller has set
     * it.
     */
    public Target viewTarget;

    public GlideWrapper(LogUtil logUtil, Context context) {
        this.mLogUtil = logUtil;
        this.mContext = context;
    }

    /**
     * Each held target is cleared through Glide and set to null, so a second call does nothing but
     * log.
     */
    public final void dispose() {
        Logger2.logDebug(TAG, "dispose");
        if (this.bitmapTarget != null) {
            Glide.with(this.mContext).clear(this.bitmapTarget);
            this.bitmapTarget = null;
            Logger2.logDebug(TAG, "bitmapTarget disposed");
        }
        if (this.viewTarget != null) {
            Glide.with(this.mContext).clear(this.viewTarget);
            this.viewTarget = null;
            Logger2.logDebug(TAG, "mViewTarget disposed");
        }
    }

    public void load(ImageLoadCallback imageLoadCallback, RequestOptions requestOptions, GlideDynamicUrl glideDynamicUrl) {
        // A later load replaces this reference, so dispose only reaches the most recent bitmap
        // target.
        this.bitmapTarget = new SimpleTarget() {
            @Override
            public final void onResourceReady(Object obj, Transition transition) {
                Bitmap bitmap = (Bitmap) obj;
                Logger2.logDebug(GlideWrapper.TAG, "onResourceReady");
                // The reference is dropped before the callback runs, so a dispose after delivery
                // no longer clears this finished target.
                GlideWrapper.this.bitmapTarget = null;
                imageLoadCallback.onLoaded(bitmap);
            }
        };
        Glide.with(this.mContext).asBitmap().load(glideDynamicUrl).apply(requestOptions).listener(new RequestListener() {
            @Override
            public final boolean onLoadFailed(GlideException glideException, Object obj, Target target, boolean isFirstResource) {
                Logger2.logDebug(GlideWrapper.TAG, "onLoadFailed");
                imageLoadCallback.onError();
                GlideWrapper.this.dispose();
                // Returning true tells Glide the failure is handled, so the target's own failure
                // callback is not called.
                return true;
            }

            @Override
            public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide deliver the bitmap to bitmapTarget as usual.
                return false;
            }
        }).into(this.bitmapTarget);
    }

    /**
     * Caches both source and resized data on disk and decodes to 16-bit RGB_565, which halves
     * memory against ARGB_8888. It also runs at the highest priority and fixes the output at w by
     * h pixels without any transformation.
     */
    public static RequestOptions createThumbnailOptions(int w, int h) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.format(DecodeFormat.PREFER_RGB_565);
        requestOptions.priority(Priority.IMMEDIATE);
        requestOptions.override(w, h);
        requestOptions.dontTransform();
        return requestOptions;
    }
}
