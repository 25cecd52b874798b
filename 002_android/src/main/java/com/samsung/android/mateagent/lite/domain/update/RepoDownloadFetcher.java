/*
 * Asks SelfUpdater on a pool executor for the download information of an app update and always
 * hands the caller an AppUpdateResult. A successful result is passed through unchanged, and an
 * error is replaced by a newly constructed default AppUpdateResult.
 */
package com.samsung.android.mateagent.lite.domain.update;

import android.content.Context;

import com.samsung.android.mateagent.appupdate.AppUpdater;
import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;

import java.util.function.Consumer;

/** Fetch repository download information */
public class RepoDownloadFetcher {
    private final Logger mLogUtil;
    private final AppUpdater repository;

    public RepoDownloadFetcher(Context context, Logger logUtil) {
        mLogUtil = logUtil;
        repository = new SelfUpdater(context, UpdateServiceFactory.create(context));
    }

    /**
     * Returns at once; the callback runs later from the updater's handlers, on whatever thread the
     * updater uses.
     */
    public final void load(Consumer<AppUpdateResult> callback) {
        Logger.info(TAG, "run()");
        ExecutorProvider.getInstance().getExecutor().execute(() -> requestUpdate(callback));
    }

    private void requestUpdate(Consumer<AppUpdateResult> callback) {
        repository.requestDownloadInfo(
                result -> deliverResult(callback, result),
                throwable -> deliverError(callback, throwable));
    }

    private static void deliverResult(Consumer<AppUpdateResult> callback, AppUpdateResult result) throws Exception {
        callback.accept(result);
    }

    /**
     * The throwable is dropped, so the caller sees a default result object instead of the error.
     */
    private static void deliverError(Consumer<AppUpdateResult> callback, Throwable throwable) throws Exception {
        callback.accept(new AppUpdateResult());
    }

    private static final String TAG = "lite_GetRepoDownload";
}
