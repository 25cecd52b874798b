/*
 * Turns an install return code into the final InstallProgressListener event for AppInstaller: 1
 * means success, and any other value is forwarded as the install error.
 */
package com.samsung.android.friendsinstaller.b;

import android.util.Log;

import com.samsung.android.friendsinstaller.common.ApkFile;

final class PackageInstalledCallback implements InstallListener {
    final AppInstaller installer;

    PackageInstalledCallback(AppInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void onPackageInstalled(String packageName, int returnCode) {
        boolean success = returnCode == 1;

        if (success) {
            Log.w("PackageInstaller", "packageInstalled: success ");
            if (installer.listener != null) {
                installer.listener.onInstallSucceeded();
            }
        } else {
            Log.w("PackageInstaller", "packageInstalled: false " + returnCode);
            if (installer.listener != null) {
                installer.listener.onInstallFailed2(returnCode);
            }
        }
        // Runs on both outcomes, so the downloaded APK is removed once installation has finished
        // either way.
        ApkFile.deleteDownloadedApk(installer.context);
    }
}
