/*
 * Installs and queries one fixed installer package for the AppUpdater contract. installApp hands
 * the work to a shared executor, which copies an APK bundled in the app's assets into the cache
 * directory and passes that path to the platform install helper. The helper's listener reports the
 * outcome through the ResultCallback. Version and install checks ask the package manager about the
 * same fixed package name, and update requests go to the UpdateService2 given at construction,
 * which dispose also releases.
 */
package com.samsung.android.mateagent.appupdate;

import android.content.Context;

import com.samsung.android.mateagent.common.util.FormatUtil;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public final class AppInstaller implements AppUpdater {

    private UpdateService2 updateService;
    private Context mContext;

    public AppInstaller (Context context, UpdateService2 service) {
        this.mContext = context;
        this.updateService = service;
    }
    @Override
    public final void checkUpdate(ResultCallback callback) {
        // do nothing
    }

    @Override
    public final int getVersionCode() {
        return PackageUtil.getVersionCode(mContext, "com.samsung.android.friendsinstaller");
    }

    @Override
    public final boolean isInstalled() {
        return PackageUtil.isPackageInstalled(mContext, "com.samsung.android.friendsinstaller");
    }

    @Override
    public final void installApp(final String apkPath, final ResultCallback callback) {
        // Returns at once; the result arrives later through the callback. apkPath is used only for
        // the log line, and the file installed is always the copy of the bundled asset.
        ExecutorProvider.getInstance().getExecutor().execute(() -> this.installApk(apkPath, callback));
    }

    private void installApk(String apkPath, final ResultCallback callback) {
        Logger2.info("AppInstaller", "install() %s", Logger2.mask(apkPath));
        // The copy goes to a fixed file name in the cache directory, so each install overwrites
        // the previous copy.
        String tempPath = mContext.getCacheDir() + File.separator + "com.samsung.android.friendsinstaller.apk";

        // The installer apk is bundled with the app and copied to the cache before installing
        boolean copied = FormatUtil.copyAssetToStorage2("com.samsung.android.friendsinstaller.apk", tempPath);
        if(!copied){
            Logger2.error("AppInstaller", "Failed to copy Self Installer apk");
            // On a failed copy the callback is never invoked, so a caller waiting on it gets no
            // result.
            return;
        }
        try{
            com.samsung.android.appinstall.AppInstaller appIntaller = new com.samsung.android.appinstall.AppInstaller(mContext);
            com.samsung.android.appinstall.AppInstaller.InstallResultListener listener =
                    (isSuccess, message) -> notifyInstallResult(callback, isSuccess, message);
            // The listener is added before installFromPath starts the install, so it can receive
            // that install's result.
            appIntaller.callbacks.add(listener);
            appIntaller.installFromPath(tempPath);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            Logger2.error("AppInstaller", "[catch] %s", e.toString());
        }

    }

    /**
     * Turns the helper's (success, message) pair into a ResultCallback boolean. The message is
     * only logged, and a null callback is allowed.
     */
    private static void notifyInstallResult(ResultCallback callback, boolean isSuccess, String message) {
        Logger2.info("AppInstaller", "addIMultiUserInstallerCallback result: %s, %s", isSuccess, message);
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }

    @Override
    public final void requestUpdate(Consumer<AppVersionResponse> successconsumer, Consumer<Throwable> errorconsumer) {
        updateService.requestUpdate("com.samsung.android.friendsinstaller", successconsumer, errorconsumer);
    }

    @Override
    public final Observable<AppVersionResponse> observeUpdate() {
        return null;
    }

    @Override
    public final void requestDownloadInfo(Consumer<AppUpdateResult> successconsumer, Consumer<Throwable> errorconsumer) {
        // do nothing
    }

    @Override
    public final void dispose() {
        updateService.dispose();
    }
}
