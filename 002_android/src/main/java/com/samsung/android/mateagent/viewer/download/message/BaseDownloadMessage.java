/*
 * Contract for the download messages passed through DownloadMessengerImpl: a type says what
 * happened, and the other values describe the content and its progress.
 */
package com.samsung.android.mateagent.viewer.download.message;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

public interface BaseDownloadMessage {
    /**
     * The ordinals double as Message.what values in DownloadMessageConverter, so reordering or
     * inserting constants changes what both ends decode. In this order MSG_REGISTER_CLIENT is 0
     * and MSG_DOWNLOAD_PROGRESS is 3.
     */
    enum Type {
        /**
         * Messenger initial messages
         */
        MSG_REGISTER_CLIENT,
        MSG_UNREGISTER_CLIENT,

        /**
         * Download messages
         */
        MSG_DOWNLOAD_START,
        MSG_DOWNLOAD_PROGRESS,
        MSG_DOWNLOAD_COMPLETED,
        MSG_DOWNLOAD_CANCELED,
        MSG_DOWNLOAD_ACCEPTED,
        MSG_DOWNLOAD_STARTED,
        MSG_DOWNLOAD_PAUSED,
        MSG_DOWNLOAD_MOBILE_DATA_CONFIRMATION,
        MSG_DOWNLOAD_INSUFFICIENT_STORAGE,
        MSG_DOWNLOAD_TIMED_OUT,
        ;

    }

    void setType(Type type);

    Type getType();

    int getServiceId();

    String getSerialNumber();

    String getAccessoryTitle();

    void setContentInfo(ContentDownloadInfo contentInfo);

    ContentDownloadInfo getContentInfo();

    int getProgress();

    void setProgress(int progress);

    long getDownloadedSize();

    void setDownloadedSize(long downloadedSize);

    long getTotalSize();

    void setTotalSize(long totalSize);
}
