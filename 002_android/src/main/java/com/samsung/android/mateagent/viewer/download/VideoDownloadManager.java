/*
 * Tracks one current video download task and the entry it belongs to. startVideoDownload makes a
 * new task current and runs it. cancelIfCurrent acts only when the requested item id equals the
 * current one: it deletes the task's file, then stops the task. stopTask detaches the listener,
 * forgets the entry and cancels the task if it has not finished.
 */
package com.samsung.android.mateagent.viewer.download;

import android.os.AsyncTask;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;

public final class VideoDownloadManager {
    /**
     * stopTask does not clear this, so currentInfo alone marks whether a download is current.
     */
    VideoDownloadTask downloadTask;
    ContentDownloadInfo currentInfo;

    VideoDownloadManager() {

    }

    /**
     * Returns true only when a still-unfinished task was cancelled. A second call returns false
     * because currentInfo is cleared here. cancel(true) also interrupts the task's thread if it is
     * running.
     */
    public final boolean stopTask() {
        if (downloadTask == null || currentInfo == null) {
            return false;
        }
        Logger2.debug("VideoDownloadManager", "stop() " + downloadTask.getStatus());
        Logger2.debug("VideoDownloadManager", "item Id-" + currentInfo.getItemId());
        downloadTask.listener = null;
        currentInfo = null;
        if (downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            Logger2.debug("VideoDownloadManager", "Download Task cancel()");
            downloadTask.cancel(true);

            return true;
        }
        return false;
    }

    public final void cancelIfCurrent(ContentDownloadInfo downloadInfo, boolean sendEvent) {
        Logger2.debug("VideoDownloadManager", "stop()");
        if (currentInfo == null) {
            return;
        }

        // Matching uses the item id alone: with current item 42, a request for 42 goes on, while a
        // request for 41 returns without effect.
        long current = currentInfo.getItemId();
        long request = downloadInfo.getItemId();
        Logger2.debug("VideoDownloadManager", "current download itemId " + current);
        Logger2.debug("VideoDownloadManager", "request download itemId " + request);

        if (current != request) {
            return;
        }
        // Deleting happens before stopTask, while downloadTask still refers to this task.
        downloadTask.deleteFile();
        stopTask();
    }

    /**
     * Starts the task for one entry; the file goes to rootPath/resourceId/itemId.mp4, the path
     * StorageUtils.buildFilePath gives for it. The new task becomes the current one.
     */
    public final void startVideoDownload(ContentDownloadInfo downloadInfo, String rootPath, DownloadEventListener listener) {
        Logger2.debug("VideoDownloadManager", "start() item Id-" + downloadInfo.getItemId());
        // Assigned before execute, so cancelIfCurrent can match this item as soon as the task
        // starts.
        currentInfo = downloadInfo;
        downloadTask = new VideoDownloadTask();
        downloadTask.listener = listener;
        // For example, rootPath /data, resourceId r1 and itemId 42 give directory /data/r1 and
        // file name 42.mp4; the item and resource ids travel with the request as well.
        downloadTask.execute(new VideoDownloader.DownloadRequest(downloadInfo.getUrl(),
                rootPath + File.separator + downloadInfo.getResourceId(),
                downloadInfo.getItemId() + ".mp4", downloadInfo.getItemId(), downloadInfo.getResourceId()));
    }

    static final class DownloadRequest2 {
        public String resourceId;
        public long itemId;
        public String url;
        public String fileName;
        public String thumbnailUrl;

        /**
         * itemId is a boxed Long that is unboxed on assignment, so passing null throws
         * NullPointerException.
         */
        DownloadRequest2(String resourceId, Long itemId, String url, String fileName, String thumbnailUrl) {
            this.resourceId = resourceId;
            this.itemId = itemId;
            this.url = url;
            this.fileName = fileName;
            this.thumbnailUrl = thumbnailUrl;
        }
    }
}
