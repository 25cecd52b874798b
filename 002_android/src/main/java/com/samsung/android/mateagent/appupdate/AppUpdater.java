/*
 * Common contract for one updatable package: read its installed version and state, request remote
 * version or download info through consumers or an Observable, install an APK, and release
 * resources with dispose.
 */
package com.samsung.android.mateagent.appupdate;

import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public interface AppUpdater {

    void checkUpdate(ResultCallback callback);

    int getVersionCode();

    boolean isInstalled();

    void installApp(String apkPath, ResultCallback callback);

    void requestUpdate(Consumer<AppVersionResponse> successconsumer, Consumer<Throwable> errorconsumer);

    Observable<AppVersionResponse> observeUpdate();

    void requestDownloadInfo(Consumer<AppUpdateResult> successconsumer, Consumer<Throwable> errorconsumer);

    void dispose();
}
