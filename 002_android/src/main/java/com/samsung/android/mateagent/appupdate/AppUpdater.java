package com.samsung.android.mateagent.appupdate;

import com.samsung.android.matecommon.model.logic.services.appupdate.DownloadInfo;
import com.samsung.android.matecommon.model.logic.services.appupdate.VersionInfo;

import io.reactivex.b.d;
import io.reactivex.j;

/**
 * Contract for checking, querying and installing one package; each implementation fixes the
 * package it acts on and may leave some operations as no-ops.
 */
public interface AppUpdater {

    void checkUpdate(ResultCallback callback);

    int getVersionCode();

    boolean isInstalled();

    void installApp(String apkPath, ResultCallback callback);

    void requestUpdate(d<VersionInfo> successconsumer, d<Throwable> errorconsumer);

    j<VersionInfo> observeUpdate();

    void requestDownloadInfo(d<DownloadInfo> successconsumer, d<Throwable> errorconsumer);

    void dispose();
}
