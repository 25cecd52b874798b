/*
 * Turns stored and remote data into content for the viewer. Each method creates a fresh store,
 * starts the work on it, and returns that store as a Releasable for the caller to release. The
 * content list comes from a JSON string in preferences and is delivered synchronously through the
 * callback. Thumbnails and full images are loaded through a new GlideWrapper placed on a cloud
 * store, and the results go to the given image callback.
 */
package com.samsung.android.mateagent.viewer.data.repository;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.data.store.CloudContentDataStore;
import com.samsung.android.mateagent.viewer.data.store.ContentsCallback;
import com.samsung.android.mateagent.viewer.data.store.LocalContentDataStore;
import com.samsung.android.mateagent.viewer.presentation.GlideDynamicUrl;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.GlideWrapper;
import com.samsung.android.mateagent.viewer.support.ImageLoadCallback;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.Releasable;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;

public final class ContentDataRepository {
    public LogUtil mLogUtil;
    public DownloadStateHolder downloadStateHolder;
    public PreferenceStoreImpl preferenceStore;
    public Context mContext;

    public ContentDataRepository(LogUtil LogUtil, DownloadStateHolder localStore, PreferenceStoreImpl preferences, Context context) {
        this.mLogUtil = LogUtil;
        this.downloadStateHolder = localStore;
        this.preferenceStore = preferences;
        this.mContext = context;
    }

    /**
     * The callback runs before this returns, and only when a non-empty string is stored. Malformed
     * JSON is logged and delivered as a null ArtBook, and with nothing stored the callback is
     * never called.
     */
    public final Releasable getContents(int count, String serviceId, ContentsCallback callback) {
        Logger2.logDebug("ContentDataRepository", "getContents");
        LocalContentDataStore source = new LocalContentDataStore(this.mLogUtil, this.downloadStateHolder, this.preferenceStore);
        String data = source.mPreferences.getString("key_viewer_all_contents_info", "");

        if (!Strings.isNullOrEmpty(data)) {
            ArtBook artBook = null;
            try {
                artBook = new Gson().fromJson(data, ArtBook.class);
            } catch (JsonSyntaxException e) {
                Logger2.logDebug("LocalContentDataStore", "load contents from json error.");
            }
            callback.onContents(artBook);
        }

        return source;
    }

    public final Releasable getContentThumbnail(String url, String type, long timeMillis, int width, int height, ImageLoadCallback callbackListener) {
        Logger2.logDebug("ContentDataRepository", "getContentThumbnail");
        CloudContentDataStore source = new CloudContentDataStore(this.mLogUtil, this.mContext);
        Logger2.logDebug("CloudContentDataStore", "getContentThumbnail");
        // Each request creates its own wrapper on its own store, so releasing one returned store
        // does not touch other loads.
        source.glideWrapper = new GlideWrapper(source.mLogUtil, source.mContext);
        // The size limits come from createThumbnailOptions(width, height), and the request URL
        // object also carries type and timeMillis.
        source.glideWrapper.load(callbackListener, GlideWrapper.createThumbnailOptions(width, height),
                new GlideDynamicUrl(type, url, timeMillis, true));

        return source;
    }

    public final Releasable getImageContent(String url, String type, long timeMillis, ImageLoadCallback callbackListener) {
        Logger2.logDebug("ContentDataRepository", "getImageContent");
        CloudContentDataStore source = new CloudContentDataStore(this.mLogUtil, this.mContext);
        Logger2.logDebug("CloudContentDataStore", "getImageContent");
        source.glideWrapper = new GlideWrapper(source.mLogUtil, source.mContext);
        GlideWrapper glideWrapper = source.glideWrapper;
        // RequestOptions setters change this instance and return it, so calling them without using
        // the result still applies each setting.
        RequestOptions options = new RequestOptions();
        // RESOURCE caches the decoded image on disk rather than the downloaded bytes, which fits
        // because no transform is applied.
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        options.format(DecodeFormat.PREFER_ARGB_8888);
        options.priority(Priority.LOW);
        options.dontTransform();
        // load at the original image size
        options.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        glideWrapper.load(callbackListener, options, new GlideDynamicUrl(type, url, timeMillis, false));

        return source;
    }
}
