/*
 * Updater for whichever package is named at construction. Remote version, update-stream and
 * download queries are forwarded to the UpdateService2 with that name. Installed version and
 * presence are read through the context from AppContextHolder, not a context passed in. installApp
 * and checkUpdate have no effect.
 */
package com.samsung.android.mateagent.appupdate;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public final class PackageUpdater implements AppUpdater {

    /**
     * Both fields are public and mutable, so changing mPackageName redirects every later request
     * and check to another package.
     */
    public UpdateService2 updateService;
    public String mPackageName;
    public PackageUpdater(String packageName, UpdateService2 service) {
        this.updateService = service;
        this.mPackageName = packageName;
    }

    @Override
    public final void requestUpdate(Consumer<AppVersionResponse> successconsumer, Consumer<Throwable> errorconsumer) {
        updateService.requestUpdate(mPackageName, successconsumer, errorconsumer);
    }

    @Override
    public final void installApp(String apkPath, ResultCallback callback) {
        // do nothing
    }

    @Override
    public final Observable<AppVersionResponse> observeUpdate() {
        // Unlike requestUpdate, nothing is sent until the caller subscribes to the returned
        // Observable.
        return updateService.observeUpdate(mPackageName);
    }

    @Override
    public final void requestDownloadInfo(Consumer<AppUpdateResult> successconsumer, Consumer<Throwable> errorconsumer) {
        updateService.requestDownloadInfo(mPackageName, successconsumer, errorconsumer);
    }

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
        return PackageUtil.isPackageInstalled(AppContextHolder.getContext(), mPackageName);
    }

    @Override
    public final void dispose() {
        // If the same UpdateService2 is shared with other updaters, disposing it also cancels
        // their pending callback requests.
        updateService.dispose();
    }
}
