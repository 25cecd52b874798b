/*
 * Makes the package-private StorageUtils path builder public, passing all four arguments through
 * unchanged.
 */
package com.samsung.android.mateagent.viewer.support;

public final class DownloadStateHolder {
    public static String buildFilePath(String groupHash, String videoId, long timestamp, int downloadMode) {
        return StorageUtils.buildFilePath(groupHash, videoId, timestamp, downloadMode);
    }
}
