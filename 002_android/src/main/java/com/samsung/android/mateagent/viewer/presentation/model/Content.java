/*
 * Contract for one viewer item that puts thumbnail loading, art book media and video download
 * state behind a single type used by the list adapter.
 */
package com.samsung.android.mateagent.viewer.presentation.model;

import android.widget.ImageView;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ArtBookLogicContract;
import com.samsung.android.mateagent.viewer.presentation.model.logic.DownloadCallback;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ThumbnailLogicContract;
import com.samsung.android.matecommon.library.util.Logger2;

public interface Content {

    void cancelDownload();

    boolean isDownloadNeeded();

    boolean isDownloaded();

    /**
     * Has one method per click outcome; the defaults only log, so an implementer overrides just
     * the outcomes it handles. DefaultContent invokes at most one of them each time
     * setClickCallback is called.
     */
    interface ClickCallback {
        default void onVideoDownloadNeeded() {
            Logger2.debug("BaseContent", "onVideoDownloadedNeeded");
        }

        default void onVideoDownloading() {
            Logger2.debug("BaseContent", "onVideoDownloading");
        }

        default void onVideoDownloaded() {
            Logger2.debug("BaseContent", "onVideoDownloaded");
        }

        default void onVideoDownloadPaused() {
            Logger2.debug("BaseContent", "onVideoDownloadPaused");
        }

        default void onArtBook() {
            Logger2.debug("BaseContent", "onArtBook");
        }
    }

    long getItemId();
    void setItemId(long itemId);

    int getItemType();
    void setItemType(int itemType);

    String getResourceId();
    void setResourceId(String resourceId);

    long getTimestamp();
    void setTimestamp(long millis);

    /**
     * Returns the thumbnail logic, which the adapter sizes before binding.
     */
    ThumbnailLogicContract getLogic();

    void setThumbnailLogic(ThumbnailLogicContract thumbnailLogic);
    void setMediaLogic(ArtBookLogicContract mediaLogic);
    void setVideoLogic(BaseVideoLogic videoLogic);
    /**
     * DefaultContent dispatches to the callback at once from its current state rather than keeping
     * it.
     */
    void setClickCallback(ClickCallback callback);
    void loadThumbnail(ImageView imageView);
    boolean isThumbnailLoaded();
    void dispose();
    int getPosition();
    /**
     * True when art book media logic is present; content built by ContentFactory with that logic
     * has no video logic.
     */
    boolean isArtBook();

    boolean hasVideoLogic();
    void setVideoListener(DownloadCallback videoListener);
    void startDownloadProgress(int progress);
    void resetVideo();
    boolean isLoaded();

    void startDownload();
    void pauseDownload();

    boolean isDownloading();
    boolean isDownloadPaused();
    /**
     * The status drives both the click outcome and the accessibility label in the list.
     */
    BaseVideoLogic.Status getDownloadStatus();
    BaseVideoLogic.PlayType getPlayType();
    ContentDownloadInfo getDownloadInfo();
    void releaseVideo();
}
