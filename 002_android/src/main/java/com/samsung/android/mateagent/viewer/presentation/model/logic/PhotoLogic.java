/*
 * Holds the thumbnail state of one photo item for data binding: its URL, its thumbnail and
 * original sizes, and an updating flag whose changes observers see. setThumbnailUrl stamps the
 * time in a LoadTracker. loadImage and isThumbnailLoaded then ask the tracker whether the URL has
 * expired, and if it has, they ask the update listener to refresh all contents. Otherwise
 * loadImage hands the URL, item ids, thumbnail size and view to GetContentThumbnailUseCase and
 * clears the flag on either result.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentThumbnailUseCase;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.support.ImageLoadCallback;
import com.samsung.android.mateagent.viewer.support.LoadTracker;

public final class PhotoLogic extends BaseObservable implements ThumbnailLogicContract {
    /**
     * Starts true in the constructor, so bound views show the item as updating before any load has
     * run.
     */
    public boolean updating;
    public int thumbnailWidth;
    public int thumbnailHeight;
    private int originalWidth;
    private int originalHeight;
    private Content content;
    private LoadTracker loadTracker;
    private GetContentThumbnailUseCase getContentThumbnailUseCase;
    private String mThumbnailUrl;
    private ContentUpdateListener updateListener;

    public PhotoLogic(Content content,
                      GetContentThumbnailUseCase getContentThumbnailUseCase) {
        this.content = content;
        loadTracker = new LoadTracker();
        updating = true;
        this.getContentThumbnailUseCase = getContentThumbnailUseCase;
    }

    void setUpdating(boolean flag) {
        Logger2.logVerbose("ThumbnailLogic", "setUpdating: " + flag);
        updating = flag;
        notifyPropertyChanged(35);
    }

    @Override
    public final int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * Original dimensions are stored without notifying observers, unlike the thumbnail setters,
     * which send property ids 32 and 30.
     */
    @Override
    public final void setOriginalWidth(int width) {
        originalWidth = width;
    }

    @Override
    public final int getOriginalHeight() {
        return originalHeight;
    }

    @Override
    public final void setOriginalHeight(int height) {
        originalHeight = height;
    }

    @Override
    public final void setThumbnailWidth(int width) {
        thumbnailWidth = width;
        notifyPropertyChanged(32);
    }

    @Override
    public final void setThumbnailHeight(int height) {
        thumbnailHeight = height;
        notifyPropertyChanged(30);
    }

    @Override
    public final String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    @Override
    public final void setThumbnailUrl(String url) {
        mThumbnailUrl = url;
        // The tracker's expiry check is measured from this timestamp, so each new URL restarts it.
        loadTracker.urlTimestamp = System.currentTimeMillis();
    }

    @Override
    public final String getOriginalImageName() {
        Logger2.logVerbose("ThumbnailLogic", "getOriginalImageName");
        if (mThumbnailUrl == null || mThumbnailUrl.isEmpty()) {
            Logger2.logErrorNoFile("UrlUtil", "wrong access");
            return "";
        }

        // Strips the query, then keeps what follows the last slash: for "a/b/photo.jpg?sig=1" the
        // query starts at index 13, the last slash of "a/b/photo.jpg" is at 3, and the result is
        // "photo.jpg".
        int queryIndex = mThumbnailUrl.lastIndexOf('?');
        if (queryIndex < 0) {
            // URL without a query string
            queryIndex = mThumbnailUrl.length();
        }
        // With no slash, lastIndexOf gives -1 and the index becomes 0, so the whole string without
        // its query is returned.
        int fileNameIndex = mThumbnailUrl.substring(0, queryIndex).lastIndexOf('/') + 1;
        String filenameString = mThumbnailUrl.substring(0, queryIndex).substring(fileNameIndex > 0 ? fileNameIndex : 0);
        Logger2.logVerbose("UrlUtil", "filename : " + filenameString);
        return filenameString;
    }

    @Override
    public final void loadImage(ImageView view) {
        Logger2.logVerbose("ThumbnailLogic", "loadImage");
        // An expired URL is not loaded while a listener exists; the method returns after
        // requesting the refresh and leaves updating unchanged. Without a listener the load goes
        // ahead with the old URL.
        if (loadTracker.isUrlExpired() && updateListener != null) {
            updateListener.updateAllContents();
            return;
        }
        setUpdating(true);
        getContentThumbnailUseCase.loadInto(
                mThumbnailUrl,
                content.getResourceId(),
                content.getItemId(),
                thumbnailWidth,
                thumbnailHeight,
                new ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        setUpdating(false);
                    }

                    @Override
                    public void onError() {
                        setUpdating(false);
                    }
                },
                view);
    }

    @Override
    public final void setUpdateListener(ContentUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    public final boolean isThumbnailLoaded() {
        Logger2.logVerbose("ThumbnailLogic", "validate");
        // Reports false and requests a refresh when the URL has expired, and true otherwise,
        // without checking whether any bitmap was loaded.
        if (loadTracker.isUrlExpired()) {
            updateListener.updateAllContents();
            return false;
        }
        return true;
    }

    @Override
    public final void dispose() {
        // Must be the last call: it releases the use case and clears the content, tracker and
        // listener, which the other methods read.
        getContentThumbnailUseCase.dispose();
        getContentThumbnailUseCase = null;
        content = null;
        loadTracker = null;
        updateListener = null;
    }
}
