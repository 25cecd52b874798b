package com.samsung.android.mateagent.appupdate;

import com.samsung.android.matecommon.model.logic.services.appupdate.DownloadInfo;
import com.samsung.android.matecommon.model.logic.services.appupdate.VersionInfo;

import io.reactivex.b.d;
import io.reactivex.j;

/**
 * Server-side update queries keyed by package name; the fetch methods return results directly
 * instead of through consumers.
 */
public interface UpdateService2 {
    void requestUpdate(String packageName, d<VersionInfo> successconsumer, d<Throwable> errorConsumer);

    void requestDownloadInfo(String packageName, d<DownloadInfo> successconsumer, d<Throwable> errorconsumer);

    j<VersionInfo> observeUpdate(String packageName);

    DownloadInfo fetchUpdateInfo(String packageName);

    DownloadInfo fetchDownloadUrl(String packageName, String gearDeviceType, String gearOsVersion);

    void dispose();
}
