/*
 * Carries one package's download request and result: name, URL, expected size as a string, and
 * version, plus apkFile, message and status, which PackageDownloader fills in. The constructor
 * ignores its apkFile, message and status arguments and starts them at null, null and 0.
 */
package com.samsung.android.friendsinstaller.download;

import java.io.File;

public final class PackageInfo2 {
    public String apkSize;
    public File apkFile;
    String message;
    private String packageName;
    int status;
    String url;
    public String version;

    public PackageInfo2(String packageName, String url, String apkSize, String version, File apkFile, String message, int status) {
        this.status = 1;
        this.packageName = packageName;
        this.url = url;
        this.apkSize = apkSize;
        this.version = version;
        this.apkFile = null;
        this.message = null;
        this.status = 0;
    }
}
