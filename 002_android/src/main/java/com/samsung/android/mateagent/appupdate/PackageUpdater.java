package com.samsung.android.mateagent.appupdate;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.services.appupdate.DownloadInfo;
import com.samsung.android.matecommon.model.logic.services.appupdate.VersionInfo;

import io.reactivex.b.d;
import io.reactivex.j;

/**
 * Generic updater for any package named at construction; fields are public and can be reassigned
 * after creation.
 */
public final class PackageUpdater implements AppUpdater {

    public UpdateService2 updateService;
    public String mPackageName;
    public PackageUpdater(String packageName, UpdateService2 service) {
        this.updateService = service;
        this.mPackageName = packageName;
    }

    @Override
    public final void requestUpdate(d<VersionInfo> successconsumer, d<Throwable> errorconsumer) {
        updateService.requestUpdate(mPackageName, successconsumer, errorconsumer);
    }

    @Override
    public final void installApp(String apkPath, ResultCallback callback) {
        // do nothing
    }

    @Override
    public final j<VersionInfo> observeUpdate() {
        return updateService.observeUpdate(mPackageName);
    }

    @Override
    public final void requestDownloadInfo(d<DownloadInfo> successconsumer, d<Throwable> errorconsumer) {
        updateService.requestDownloadInfo(mPackageName, successconsumer, errorconsumer);
    }

    /**
     * Does nothing, so the callback is never called.
     */
    @Override
    public final void checkUpdate(final ResultCallback callback) {
        // not implemented
    }


    @Override
    public final int getVersionCode() {
        return PackageUtil.getVersionCode(AppContextHolder.getContext(), mPackageName);
    }

    @Override
    public final boolean isInstalled() {
        return PackageUtil.isInstalled(AppContextHolder.getContext(), mPackageName);
    }

    @Override
    public final void dispose() {
        updateService.dispose();
    }
}
