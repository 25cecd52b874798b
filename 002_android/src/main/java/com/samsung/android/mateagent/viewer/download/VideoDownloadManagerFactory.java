/*
 * Shares one stateless factory through getInstance, while get() builds a new VideoDownloadManager
 * on every call, which it can do because it is in the same package as the package-private
 * constructor.
 */
package com.samsung.android.mateagent.viewer.download;

import dagger.internal.Factory;

/**
 * Factory for VideoDownloadManager class.
 */
public final class VideoDownloadManagerFactory implements Factory<VideoDownloadManager> {
    private static final VideoDownloadManagerFactory INSTANCE = new VideoDownloadManagerFactory();

    public static VideoDownloadManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Provide a new instance of VideoDownloadManager.
     */
    @Override
    public final VideoDownloadManager get() {
        return new VideoDownloadManager();
    }
}
