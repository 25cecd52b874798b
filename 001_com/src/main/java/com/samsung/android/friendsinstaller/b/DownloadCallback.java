/*
 * Receives PackageDownloader events for AppInstaller, forwarding progress and failure to its
 * listener and running the install checks once a download succeeds. On success it first checks
 * free space on the data partition, then validates the APK signature against the package version
 * string, and only then hands the APK path to a new ApkInstaller wired to AppInstaller's install
 * listener. Each failed check reports an install error code to the listener and deletes the
 * downloaded APK.
 */
package com.samsung.android.friendsinstaller.b;

import android.os.Environment;
import android.util.Log;

import com.samsung.android.friendsinstaller.download.DownloadListener;
import com.samsung.android.friendsinstaller.download.PackageInfo2;
import com.samsung.android.friendsinstaller.common.ApkFile;

import java.io.File;

final class DownloadCallback implements DownloadListener {
    final AppInstaller installer;

    DownloadCallback(AppInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void onDownloadProgress(int progress) {
        Log.d("PackageInstaller", "onProgressUpdate: " + progress);
        if (installer.listener != null) {
            installer.listener.onDownloadProgress(progress);
        }
    }

    @Override
    public final void onDownloadFailed(PackageInfo2 pi, int errorCode) {
        Log.w("PackageInstaller", "onDownloadFailed: " + errorCode);
        if (installer.listener != null) {
            installer.listener.onDownloadFailed2(errorCode);
        }
    }

    @Override
    public final void onDownloadSucceeded(PackageInfo2 pi) {
        Log.d("PackageInstaller", "onDownloadCompleted");
        if (installer.listener != null) {
            installer.listener.onDownloadCompleted();
        }
        AppInstaller appInstaller = installer;
        Log.v("PackageInstaller", "startInstall()");
        File file = pi.apkFile;
        // A second argument of true limits the read permission to the file's owner.
        file.setReadable(true, true);
        String path = ApkFile.getDownloadPath2(appInstaller.context);
        // The package's version field serves as the expected signature key for validateSignature2.
        String signatureKey = pi.version;
        Log.v("PackageInstaller", "local path : " + path);
        Log.v("PackageInstaller", "download path : " + file.getAbsolutePath());
        Log.v("PackageInstaller", "signature : " + signatureKey);
        long minimumSize = Long.parseLong(pi.apkSize);
        long availSize = Environment.getDataDirectory().getUsableSpace();
        Log.d("PackageInstaller", "hasAvailableSpace(): content size " + AppInstaller.formatSize(String.valueOf(minimumSize)));
        Log.d("PackageInstaller", "hasAvailableSpace(): curr space " + AppInstaller.formatSize(String.valueOf(availSize)));
        // Only free space is tested, against a fixed 500 MiB (524,288,000 bytes); the package size
        // parsed above is used just for the log lines.
        boolean hasEnough = availSize > 500 * 1024 * 1024;
        if (!hasEnough) {
            if (appInstaller.listener != null) {
                appInstaller.listener.onInstallFailed2(703);
                ApkFile.deleteDownloadedApk(appInstaller.context);
                return;
            }
            return;
        } else if (ApkFile.validateSignature2(appInstaller.context, path, signatureKey)) {
            Log.d("PackageInstaller", "ValidateSignature");
            try {
                if (appInstaller.listener != null) {
                    appInstaller.listener.onInstallRequested();
                }
                ApkInstaller installer = new ApkInstaller(appInstaller.context);
                // Routes ApkInstaller's result to PackageInstalledCallback, which reports success
                // or failure and removes the APK.
                installer.installListener = appInstaller.installListener;
                installer.install(path);
                Log.d("PackageInstaller", "install requested()");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (appInstaller.listener != null) {
                    appInstaller.listener.onInstallFailed2(817);
                    ApkFile.deleteDownloadedApk(appInstaller.context);
                    return;
                }
                return;
            }
        } else {
            Log.w("PackageInstaller", "InvalidateSignature");
            if (appInstaller.listener != null) {
                appInstaller.listener.onInstallFailed2(811);
                ApkFile.deleteDownloadedApk(appInstaller.context);
                return;
            }
            return;
        }
    }

    @Override
    public final void onDownloadCancelled() {
        Log.d("PackageInstaller", "download onCancelled");
    }
}
