/*
 * Runs an app update check through AppUpdater in two steps and reports one boolean to
 * UpdateCallback.onAppResult. execute calls requestUpdate: a response leads to checkUpdate with
 * this object as the ResultCallback, whose onResult forwards the final outcome, and a failure
 * skips the second step and reports false directly.
 */
package com.samsung.android.mateagent.setup.update.task;

import com.samsung.android.mateagent.appupdate.AppUpdater;
import com.samsung.android.mateagent.appupdate.ResultCallback;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

public final class AppUpdateChecker implements ResultCallback {
    private final AppUpdater checker;
    private final Logger mLogUtil;
    private final UpdateCallback callback;

    public AppUpdateChecker(Logger logUtil, AppUpdater checker, UpdateCallback updateCallback) {
        mLogUtil = logUtil;
        this.checker = checker;
        this.callback = updateCallback;
    }

    private void onUpdateInfo(AppVersionResponse response) throws Exception {
        // The response is not inspected; any successful response moves on to checkUpdate.
        handleVersionResult2(true);
    }

    private void onUpdateCheckFailed(Throwable throwable) throws Exception {
        handleVersionResult2(false);
    }

    public final void execute() {
        checker.requestUpdate(this::onUpdateInfo, this::onUpdateCheckFailed);
    }

    private void handleVersionResult2(boolean updatable) {
        Logger.info("fupdate_ContentApp", "handleVersionResult() updatable " + updatable);
        if (updatable) {
            // AppUpdater reports the outcome of checkUpdate back through onResult below.
            checker.checkUpdate(this);
        } else {
            onResult(false);
        }

    }

    @Override
    public final void onResult(boolean result) {
        Logger.info("fupdate_ContentApp", "onResultApp() result " + result);

        // Without a callback, the result is only logged.
        if (callback != null) {
            callback.onAppResult(result);
        }
    }
}
