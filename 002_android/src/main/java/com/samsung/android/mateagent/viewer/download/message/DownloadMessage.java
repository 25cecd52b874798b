/*
 * Plain mutable holder behind BaseDownloadMessage, created by DownloadMessageFactory and by
 * DownloadMessageConverter.fromMessage.
 */
package com.samsung.android.mateagent.viewer.download.message;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

public final class DownloadMessage implements BaseDownloadMessage {
    /**
     * The interface has no setters for service id, serial number or title. fromMessage assigns
     * these public fields directly, and a message built by DownloadMessageFactory leaves them at 0
     * or null.
     */
    public Type type;
    public int mServiceId;
    public String mSerialNumber;
    public String accessoryTitle;
    public ContentDownloadInfo contentInfo;
    /**
     * Progress is stored apart from downloadedSize and totalSize; nothing here derives one value
     * from the others.
     */
    public int progress;
    public long downloadedSize;
    public long totalSize;

    @Override
    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getServiceId() {
        return mServiceId;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String getAccessoryTitle() {
        return accessoryTitle;
    }

    @Override
    public void setContentInfo(ContentDownloadInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    @Override
    public ContentDownloadInfo getContentInfo() {
        return contentInfo;
    }


    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public long getDownloadedSize() {
        return downloadedSize;
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        // Only the type is printed, and this is the text the messenger logs for each message it
        // sends.
        return "type: " + type;
    }

}
