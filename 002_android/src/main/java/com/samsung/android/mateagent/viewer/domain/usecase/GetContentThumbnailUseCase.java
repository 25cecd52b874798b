/*
 * Loads thumbnails in two ways. loadDefaultSize asks the repository for a thumbnail and registers
 * the returned releasable. loadInto builds a CloudContentDataStore, gives it a new GlideWrapper,
 * and has Glide load a GlideDynamicUrl model straight into the given ImageView. In both ways the
 * caller hears of the result through the ImageLoadCallback, and dispose releases what was
 * registered.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.CloudContentDataStore;
import com.samsung.android.mateagent.viewer.presentation.GlideDynamicUrl;
import com.samsung.android.mateagent.viewer.support.GlideWrapper;
import com.samsung.android.mateagent.viewer.support.ImageLoadCallback;
import com.samsung.android.mateagent.viewer.support.ImageLoadListener;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetContentThumbnailUseCase extends DisposableUseCase {

    private ContentDataRepository dataSources;

    GetContentThumbnailUseCase(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void loadDefaultSize(String urn, String urnRevision, long contentId,
                               int width, int height, ImageLoadCallback callback) {

        // The repository is asked for a 100 by 100 thumbnail here.
        addDisposable(this.dataSources.getContentThumbnail(urn, urnRevision, contentId,
                100, 100, callback));
    }

    public final void loadInto(String urn, String urnRevision, long contentId,
                               int width, int height, ImageLoadCallback callback, ImageView iv) {
        Logger2.logDebug("ContentDataRepository", "getContentThumbnail");
        CloudContentDataStore cloudDataStore = new CloudContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.mContext);
        Logger2.logDebug("CloudContentDataStore", "getContentThumbnail");
        // A new GlideWrapper is attached to this call's store, and the Glide target is kept on it
        // in viewTarget.
        cloudDataStore.glideWrapper = new GlideWrapper(cloudDataStore.mLogUtil, cloudDataStore.mContext);
        GlideWrapper glideWrapper = cloudDataStore.glideWrapper;
        // Width and height go into the Glide request options built by the wrapper's thumbnail
        // helper.
        RequestOptions options = GlideWrapper.createThumbnailOptions(width, height);
        GlideDynamicUrl model = new GlideDynamicUrl(urnRevision, urn, contentId, true);
        // Glide uses the wrapper's context, and ImageLoadListener, given the wrapper and callback,
        // passes Glide's outcome on to the caller.
        glideWrapper.viewTarget = Glide.with(glideWrapper.mContext).load(model).apply(options)
                .listener(new ImageLoadListener(glideWrapper, callback)).into(iv);
        // The store is registered last, after its wrapper holds the target, so that disposing the
        // store can reach the Glide request.
        addDisposable(cloudDataStore);
    }

}
