/*
 * Builds BaseDownloadMessage objects backed by DownloadMessage, setting only the type and the
 * content info.
 */
package com.samsung.android.mateagent.viewer.download.message;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

/**
 * Factory for creating download messages
 *
 */
public final class DownloadMessageFactory {

    DownloadMessageFactory() {
    }

    /**
     * All other values keep Java defaults: 0 for the numbers and null for the serial number and
     * title.
     */
    public static BaseDownloadMessage createMessage(BaseDownloadMessage.Type type, ContentDownloadInfo contentDownloadInfo) {
        BaseDownloadMessage message = new DownloadMessage();
        message.setType(type);
        message.setContentInfo(contentDownloadInfo);
        return message;
    }

    /**
     * Wraps only a resource id and an item id in a new ContentDownloadInfo; its other fields stay
     * as that class's constructor leaves them.
     */
    public BaseDownloadMessage createResourceMessage(BaseDownloadMessage.Type type, final String resourceId, final long itemId) {
        ContentDownloadInfo contentDownloadInfo = new ContentDownloadInfo();
        contentDownloadInfo.setResourceId(resourceId);
        contentDownloadInfo.setItemId(itemId);
        return createMessage(type, contentDownloadInfo);
    }
}
