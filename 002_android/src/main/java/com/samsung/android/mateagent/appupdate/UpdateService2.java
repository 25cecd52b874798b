/*
 * Remote update queries by package name, in three styles. Callback methods return at once and
 * report through consumers, observeUpdate returns a stream for the caller to subscribe to, and the
 * fetch methods return an AppUpdateResult directly. dispose releases pending callback work.
 */
package com.samsung.android.mateagent.appupdate;

import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public interface UpdateService2 {
    void requestUpdate(String packageName, Consumer<AppVersionResponse> successconsumer, Consumer<Throwable> errorConsumer);

    void requestDownloadInfo(String packageName, Consumer<AppUpdateResult> successconsumer, Consumer<Throwable> errorconsumer);

    Observable<AppVersionResponse> observeUpdate(String packageName);

    AppUpdateResult fetchUpdateInfo(String packageName);

    AppUpdateResult fetchDownloadUrl(String packageName, String gearDeviceType, String gearOsVersion);

    void dispose();
}
