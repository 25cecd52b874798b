/*
 * Callbacks through which PackageDownloader reports progress, cancellation, and a final success or
 * a failure with a status code.
 */
package com.samsung.android.friendsinstaller.download;

public interface DownloadListener {
    void onDownloadCancelled();

    void onDownloadFailed(PackageInfo2 packageInfo, int i);

    void onDownloadProgress(int i);

    void onDownloadSucceeded(PackageInfo2 packageInfo);
}
