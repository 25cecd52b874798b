/*
 * Concrete Content that is also a data-binding observable, holding an item's identifiers and up to
 * three logic objects. Whether it is an art book depends only on mediaLogic being non-null, and
 * clicks, thumbnail loading and load checks branch on that. The video methods call videoLogic
 * without null checks, so they work only on content built with video logic. The click path also
 * needs that logic to be a VideoLogic.
 */
package com.samsung.android.mateagent.viewer.presentation.model;

import android.widget.ImageView;

import androidx.databinding.BaseObservable;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ArtBookLogicContract;
import com.samsung.android.mateagent.viewer.presentation.model.logic.DownloadCallback;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ThumbnailLogicContract;
import com.samsung.android.mateagent.viewer.presentation.model.logic.VideoLogic;
import com.samsung.android.matecommon.library.util.Logger2;

public final class DefaultContent extends BaseObservable implements Content {
    /**
     * Set by the list adapter on each bind, so it holds the most recent cell index for this item.
     */
    public int position;
    /**
     * Art book logic; a non-null value marks this content as an art book, and dispose clears it.
     */
    public ArtBookLogicContract mediaLogic;
    public ThumbnailLogicContract thumbnailLogic;
    public BaseVideoLogic videoLogic;
    private String title;
    private long mItemId;
    private int mItemType;
    private String mResourceId;
    private long timestamp;

    public DefaultContent() {
        title = "title";
    }

    /**
     * Disposes and nulls the art book and thumbnail logic. Afterwards isArtBook is false,
     * loadThumbnail does nothing and isThumbnailLoaded returns true. Video logic is left to
     * releaseVideo.
     */
    @Override
    public void dispose() {
        Logger2.info("Content", "dispose");

        if (mediaLogic != null) {
            mediaLogic.dispose();
            mediaLogic = null;
        }

        if (thumbnailLogic != null) {
            thumbnailLogic.dispose();
            thumbnailLogic = null;
        }
    }

    @Override
    public long getItemId() {
        return mItemId;
    }

    @Override
    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    @Override
    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    @Override
    public String getResourceId() {
        return mResourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long millis) {
        timestamp = millis;
    }

    @Override
    public void setThumbnailLogic(ThumbnailLogicContract thumbnailLogic) {
        this.thumbnailLogic = thumbnailLogic;
    }

    @Override
    public void setMediaLogic(ArtBookLogicContract mediaLogic) {
        this.mediaLogic = mediaLogic;
    }

    @Override
    public void setVideoLogic(BaseVideoLogic videoLogic) {
        this.videoLogic = videoLogic;
    }

    @Override
    public ThumbnailLogicContract getLogic() {
        return thumbnailLogic;
    }

    /**
     * Calls the callback once, synchronously, and does not keep it: art book content gets
     * onArtBook, and other content gets the method matching its download status.
     */
    @Override
    public void setClickCallback(final ClickCallback callback) {
        Logger2.debug("Content", "onClick");

        if (isArtBook()) {
            callback.onArtBook();
            return;
        }

        // The cast requires videoLogic to be a VideoLogic, as ContentFactory creates it; a status
        // outside the four cases calls nothing.
        VideoLogic videoLogic = (VideoLogic) this.videoLogic;
        switch (videoLogic.getStatus()) {
            case DOWNLOAD_NEEDED: callback.onVideoDownloadNeeded();   break;
            case DOWNLOADING:     callback.onVideoDownloading();      break;
            case DOWNLOADED:      callback.onVideoDownloaded();       break;
            case DOWNLOAD_PAUSED: callback.onVideoDownloadPaused();   break;
        }
    }

    /**
     * Both logic objects may load into the same view; the thumbnail logic is asked first, then the
     * media logic.
     */
    @Override
    public void loadThumbnail(ImageView imageView) {
        if (thumbnailLogic != null) {
            thumbnailLogic.loadImage(imageView);
        }

        if (mediaLogic != null) {
            mediaLogic.loadImage(imageView);
        }
    }

    @Override
    public boolean isThumbnailLoaded() {
        // No thumbnail logic, for example after dispose, counts as loaded.
        return thumbnailLogic == null || thumbnailLogic.isThumbnailLoaded();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isArtBook() {
        return mediaLogic != null;
    }

    @Override
    public boolean hasVideoLogic() {
        return videoLogic != null;
    }

    @Override
    public void setVideoListener(DownloadCallback videoListener) {
        this.videoLogic.updateDownloadStatus(videoListener);
    }

    /**
     * Marks the download as in progress before recording the progress value, so the status and
     * progress agree.
     */
    @Override
    public void startDownloadProgress(int progress) {
        this.videoLogic.setStatus(BaseVideoLogic.Status.DOWNLOADING);
        this.videoLogic.setDownloadProgress(progress);
    }

    @Override
    public void resetVideo() {
        this.videoLogic.setDownloadCompleted();
    }

    /**
     * Valid only for art book content that has not been disposed, since mediaLogic is read without
     * a null check.
     */
    @Override
    public boolean isLoaded() {
        return mediaLogic.isDownloadComplete();
    }

    /**
     * Start and pause here set the video logic's status directly.
     */
    @Override
    public void startDownload() {
        videoLogic.setStatus(BaseVideoLogic.Status.DOWNLOADING);
    }

    @Override
    public void pauseDownload() {
        videoLogic.setStatus(BaseVideoLogic.Status.DOWNLOAD_PAUSED);
    }

    @Override
    public boolean isDownloadNeeded() {
        return videoLogic.isDownloadNeeded();
    }

    @Override
    public boolean isDownloading() {
        return videoLogic.isDownloading();
    }

    @Override
    public boolean isDownloaded() {
        return videoLogic.isDownloaded();
    }

    @Override
    public boolean isDownloadPaused() {
        return videoLogic.isDownloadPaused();
    }

    @Override
    public BaseVideoLogic.Status getDownloadStatus() {
        return videoLogic.getStatus();
    }

    @Override
    public BaseVideoLogic.PlayType getPlayType() {
        return videoLogic.play();
    }

    @Override
    public ContentDownloadInfo getDownloadInfo() {
        return videoLogic.getDownloadInfo();
    }

    @Override
    public void releaseVideo() {
        videoLogic.releaseVideo();
    }

    @Override
    public void cancelDownload() {
        videoLogic.onCanceled();
    }
}
