/*
 * Holds one queued download: the resource and item it belongs to, where to fetch the content and
 * its thumbnail, its size, whether it has finished and whether mobile data may be used.
 * DownloadQueueData keeps a list of these and matches entries by resource id and item id.
 */
package com.samsung.android.mateagent.viewer.domain.model;

public class ContentDownloadInfo {
    private String mResourceId;
    private long mItemId;
    private int mItemType;
    /**
     * Both constructors start this at false; DownloadQueueData treats only entries with this flag
     * false as pending or active.
     */
    private boolean mCompleted;
    private String mUrl;
    private String mThumbnailUrl;
    private long mFileSize;
    /**
     * Neither constructor sets this, so it stays false until setCanUseMobileData is called;
     * DownloadQueueData.resetAllMobileDataUseOptions sets it back to false.
     */
    private boolean mUseMobileData;

    /**
     * Leaves the resource id and URLs null and the numbers 0. DownloadQueueData calls equals on
     * the resource id, so it must be set before the entry is queued.
     */
    public ContentDownloadInfo() {
        setCompleted(false);
    }

    public ContentDownloadInfo(String resourceId, long itemId, int itemType, String url,
                               String thumbUrl, long fileSize) {
        setResourceId(resourceId);
        setItemId(itemId);
        setItemType(itemType);
        setCompleted(false);
        setUrl(url);
        setThumbnailUrl(thumbUrl);
        setFileSize(fileSize);
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        this.mResourceId = resourceId;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long mItemId) {
        this.mItemId = mItemId;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public void setCompleted(boolean mCompleted) {
        this.mCompleted = mCompleted;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public boolean canUseMobileData() {
        return mUseMobileData;
    }

    public void setCanUseMobileData(boolean canUseMobileData) {
        this.mUseMobileData = canUseMobileData;
    }
}
