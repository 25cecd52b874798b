/*
 * Drives one app's download and install. startDownload hands a PackageInfo2 to a PackageDownloader
 * task whose events return through DownloadCallback; on success, that callback checks space and
 * signature and starts an ApkInstaller, whose result comes back through PackageInstalledCallback.
 * Both callbacks read this object's listener and context, and report each stage to the
 * InstallProgressListener given at construction.
 */
package com.samsung.android.friendsinstaller.b;

import android.content.Context;
import android.util.Log;

import com.samsung.android.friendsinstaller.download.DownloadListener;
import com.samsung.android.friendsinstaller.download.PackageDownloader;
import com.samsung.android.friendsinstaller.download.PackageInfo2;

import java.text.DecimalFormat;
import java.util.Objects;

public final class AppInstaller {
    private final DownloadListener downloadListener = new DownloadCallback(this);
    final InstallListener installListener = new PackageInstalledCallback(this);
    final InstallProgressListener listener;
    Context context;

    public AppInstaller(InstallProgressListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public final void startDownload(PackageInfo2 packageInfo) {
        Log.d("PackageInstaller", "startDownload");
        startApkDownload2(packageInfo, this.downloadListener);
    }

    private void startApkDownload2(PackageInfo2 pi, DownloadListener callback) {
        Log.v("PackageInstaller", "startApkDownload()");
        new PackageDownloader(callback, context).execute(pi);
    }

    /**
     * Picks the unit index as floor(log base 1024 of size) and divides by that power of 1024; for
     * example "1536" gives index 1 and 1536/1024 = 1.5, so "1.5 KB", while exactly "0" skips the
     * logarithm and yields "0 bytes".
     */
    public static String formatSize(String size) {
        String desc;
        Double dnumber = Double.parseDouble(size);
        String[] dsUnits = new String[]{"bytes", "KB", "MB", "GB", "TB", "PB"};
        int dividerCnt = 0;
        if (!Objects.equals(size, "0")) {
            dividerCnt = (int) Math.floor(Math.log(dnumber) / Math.log(1024.0));
            desc = new DecimalFormat("#,###.##").format(dnumber / Math.pow(1024.0, Math.floor(dividerCnt))) + " " + dsUnits[dividerCnt];
        } else {
            desc = "0 " + dsUnits[dividerCnt];
        }
        return desc;
    }
}
