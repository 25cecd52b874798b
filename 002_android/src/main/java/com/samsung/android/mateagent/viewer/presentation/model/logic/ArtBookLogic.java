/*
 * Drives the image of one art-book item for data binding. The first loadImage call, made while
 * mUrl is empty, fetches the item's content URL through GetContentUrlUseCase and stores it. A
 * later call, made once mUrl is set, queues the item and its view in the shared loading sequence
 * taken from DomainManager. When the sequence reaches the item it calls loadCachedThumbnail, which
 * loads the bitmap for mUrl, sets it on the view, marks the download complete and starts the next
 * queued load. The updating flag is raised for each pending step and cleared on its result, and
 * observers are notified each time.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.viewer.data.store.ContentUrlCallback;
import com.samsung.android.mateagent.viewer.data.store.LoadingDataStore;
import com.samsung.android.mateagent.viewer.domain.ArtBookLoadingSequenceManager;
import com.samsung.android.mateagent.viewer.domain.usecase.ArtBookLoadingHolder;
import com.samsung.android.mateagent.viewer.domain.usecase.DomainManager;
import com.samsung.android.mateagent.viewer.domain.usecase.GetCachedThumbnailUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.StartNextLoadingUseCase;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.support.ImageLoadCallback;

import java.util.ArrayList;

public final class ArtBookLogic extends BaseObservable implements ArtBookLogicContract {
    /**
     * Content URL, empty until onUrlReady stores it; loadImage uses its emptiness to choose
     * between fetching the URL and queuing the image load.
     */
    public String mUrl;
    /**
     * Becomes true only after a thumbnail bitmap has been delivered; nothing here sets it back to
     * false.
     */
    boolean downloadComplete;
    StartNextLoadingUseCase startNextLoadingUseCase;
    private Content content;
    private ArtBookLoadingHolder loadingHolder;
    private GetContentUrlUseCase getContentUrlUseCase;
    private GetCachedThumbnailUseCase getCachedThumbnailUseCase;
    private boolean updating;

    public ArtBookLogic(Content content,
                        GetContentUrlUseCase getContentUrlUseCase,
                        GetCachedThumbnailUseCase getCachedThumbnailUseCase) {
        this.content = content;
        updating = false;
        // Both shared objects are read from the DomainManager singleton once, here, so the
        // singleton must already hold them when this object is built.
        loadingHolder = DomainManager.getInstance().loadingHolder;
        startNextLoadingUseCase = DomainManager.getInstance().startNextLoadingUseCase;
        this.getContentUrlUseCase = getContentUrlUseCase;
        this.getCachedThumbnailUseCase = getCachedThumbnailUseCase;
    }

    @Override
    public final boolean isDownloadComplete() {
        Logger2.logVerbose("ArtBookLogic", "isDownloadComplete : " + content.getItemId() + " " + downloadComplete);
        return downloadComplete;
    }

    void setUpdating(boolean updating) {
        Logger2.logVerbose("ArtBookLogic", "setUpdating : " + updating);
        this.updating = updating;
        // BaseObservable notifies registered callbacks with property id 35, so bound views see
        // each change of the flag.
        notifyPropertyChanged(35);
    }

    @Override
    public final void loadImage(final ImageView view) {
        Logger2.logVerbose("ArtBookLogic", "loadImage");
        setUpdating(true);
        // On this branch nothing is queued: a successful fetch only stores the URL and leaves
        // updating true, while a timeout or error clears it.
        if (TextUtils.isEmpty(mUrl)) {
            Logger2.logVerbose("ArtBookLogic", "getArtBookInfo");
            getContentUrlUseCase.load(content.getResourceId(), content.getItemId(), new ContentUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    setArtBookUrl(url);
                }

                @Override
                public void onTimeout() {
                    setUpdating(false);
                }

                @Override
                public void onError() {
                    setUpdating(false);
                }
            });
        } else {
            // queue the item and let the shared sequence load it in turn
            long itemId = content.getItemId();
            ArtBookLoadingSequenceManager sequenceManager = loadingHolder.sequenceManager;
            Logger2.logVerbose(ArtBookLoadingSequenceManager.TAG, "addItems itemId : " + itemId);
            // Each call appends a new entry, even for an item id already in the list, and the list
            // is created on first use.
            LoadingDataStore dataStore = sequenceManager.dataSource;
            Logger2.logVerbose("ArtBookLoadingDataStore", "addItems itemId : " + itemId);
            if (dataStore.mItems == null) {
                dataStore.mItems = new ArrayList<>();
            }
            // The method reference is the ImageLoadingStarter the sequence calls for this entry,
            // so the load uses this object's URL and use case at the moment it runs.
            dataStore.mItems.add(new LoadableItem(itemId, view, this::loadCachedThumbnail));
            Logger2.logVerbose("ArtBookLoadingDataStore",
                    "addItems mLoadingList size : " + dataStore.mItems.size());
            sequenceManager.startLoading();
        }
    }

    @Override
    public final void dispose() {
        Logger2.logVerbose("ArtBookLogic", "dispose()");
        // Both use cases are disposed and then nulled, so the null check in loadCachedThumbnail
        // can tell that this object has been released.
        if (getContentUrlUseCase != null) {
            getContentUrlUseCase.dispose();
            getContentUrlUseCase = null;
        }

        if (getCachedThumbnailUseCase != null) {
            getCachedThumbnailUseCase.dispose();
            getCachedThumbnailUseCase = null;
        }
    }

    private void setArtBookUrl(String url) {
        Logger2.logVerbose("ArtBookLogic", "setArtBookUrl : " + url);
        mUrl = url;
        // Notifies observers with property id 2 after the URL is stored.
        notifyPropertyChanged(2);
    }

    private void loadCachedThumbnail(ImageView view) {
        // Set to null by dispose while the item may still be waiting in the shared queue, so this
        // guard ends the load and clears the flag.
        if (getCachedThumbnailUseCase == null) {
            setUpdating(false);
            return;
        }
        setUpdating(true);
        getCachedThumbnailUseCase.load(
                mUrl,
                content.getResourceId(),
                content.getItemId(),
                new ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        setUpdating(false);
                        // Marked complete before the bitmap is shown and the next queued item is
                        // started, so isDownloadComplete already reads true when the sequence
                        // moves on.
                        setDownloadComplete(true);
                        view.setImageBitmap(bitmap);
                        startNextLoadingUseCase.execute();
                    }

                    @Override
                    public void onError() {
                        // Failure only clears the flag; execute is called only after a successful
                        // load.
                        setUpdating(false);
                    }
                });
    }

    private void setDownloadComplete(boolean download) {
        Logger2.logVerbose("ArtBookLogic", "setDownloadComplete : " + download);
        downloadComplete = download;
    }
}
