package com.samsung.android.mateagent.viewer.download;

/**
 * Requests handed to VideoDownloadTask: the file dir/fileName is filled from url.
 */
final class VideoDownloader {

    private VideoDownloader() {
    }

    static final class DownloadRequest {
        public String url;
        public String dir;
        public String fileName;
        public long itemId;
        public String resourceId;

        DownloadRequest(String url, String dir, String fileName, long itemId, String resourceId) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
            this.itemId = itemId;
            this.resourceId = resourceId;
        }
    }
}
