/*
 * Progress snapshot for one item of a resource; the constructor zeroes the percentage and both
 * byte counts, and the package-visible fields can be updated in place.
 */
package com.samsung.android.mateagent.viewer.download;

final class ProgressInfo {
    String resourceId;
    long itemId;
    int progress;
    long downloadedBytes;
    long totalBytes;

    public ProgressInfo(String resourceId, long itemId) {
        this.resourceId = resourceId;
        this.itemId = itemId;
        this.progress = 0;
        this.downloadedBytes = 0;
        this.totalBytes = 0;
    }
}
