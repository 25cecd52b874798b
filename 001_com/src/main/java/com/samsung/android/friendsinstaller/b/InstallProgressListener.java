/*
 * Event sink for AppInstaller: download progress, completion or failure, then install request,
 * success or failure codes.
 */
package com.samsung.android.friendsinstaller.b;

public interface InstallProgressListener {

    void onDownloadCompleted();

    void onDownloadFailed2(int error);

    void onDownloadProgress(int progress);

    void onInstallFailed2(int error);

    void onInstallRequested();

    void onInstallSucceeded();
}
