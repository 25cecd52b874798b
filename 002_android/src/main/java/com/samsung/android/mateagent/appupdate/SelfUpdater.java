/*
 * Updater for the agent's own package. Remote version, update-stream and download requests go to
 * the UpdateService2 under that fixed name, and installed state is read through the context from
 * AppContextHolder. checkUpdate instead runs a LoadingInvoker aimed at the same package and maps
 * its events onto the ResultCallback: success gives true, cancel or error gives false, and start
 * and progress are ignored. installApp has no effect.
 */
package com.samsung.android.mateagent.appupdate;

import android.content.Context;

import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public final class SelfUpdater implements AppUpdater {

    private UpdateService2 updateService;
    private final Context mContext;
    private final Logger mLogUtil = new Logger();

    public SelfUpdater (Context context, UpdateService2 service) {
        this.mContext = context;
        this.updateService = service;
    }

    @Override
    public final void requestUpdate(Consumer<AppVersionResponse> successconsumer, Consumer<Throwable> errorconsumer) {
        updateService.requestUpdate("com.samsung.android.mateagent", successconsumer, errorconsumer);
    }

    @Override
    public final Observable<AppVersionResponse> observeUpdate() {
        return updateService.observeUpdate("com.samsung.android.mateagent");
    }

    @Override
    public final void requestDownloadInfo(Consumer<AppUpdateResult> successconsumer, Consumer<Throwable> errorconsumer) {
        updateService.requestDownloadInfo("com.samsung.android.mateagent", successconsumer, errorconsumer);
    }
    @Override
    public final int getVersionCode() {
        return PackageUtil.getVersionCode(AppContextHolder.getContext(), "com.samsung.android.mateagent");
    }

    @Override
    public final boolean isInstalled() {
        // Uses PackageUtil.isInstalled, a different helper from the isPackageInstalled called by
        // the other updaters.
        return PackageUtil.isInstalled(AppContextHolder.getContext(), "com.samsung.android.mateagent");
    }

    @Override
    public final void installApp(String apkPath, ResultCallback callback) {
        // do nothing
    }

    @Override
    public final void checkUpdate(final ResultCallback callback) {
        // Each terminal event checks callback for null first, so checkUpdate may be called with no
        // callback.
        ContentLoadingCallback loadingCallback = new ContentLoadingCallback() {
            @Override
            public final void onStart(int code, String msg) {

            }

            @Override
            public final void onCancelled(int progress) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public final void onSuccess(int version) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public final void onError(int loadingType, int totalCount) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public final void onProgress(int loadingType, int totalCount) {

            }
        };

        // A new invoker is made on each call. Its listener is assigned before start so the loading
        // run reports to loadingCallback, and setTarget gets only the package name, with the other
        // two arguments null.
        LoadingInvoker invoker = new LoadingInvoker(mContext, null);
        invoker.listener = loadingCallback;
        invoker.setTarget("com.samsung.android.mateagent", null, null);
        invoker.start();
    }

    @Override
    public final void dispose() {
        updateService.dispose();
    }
}
