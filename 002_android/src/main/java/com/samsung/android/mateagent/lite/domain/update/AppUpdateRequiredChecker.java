/*
 * Checks with SelfUpdater on a pool executor whether an app update is available and reduces the
 * outcome to a boolean. Any response that arrives maps to true, any error maps to false, and the
 * response itself is never inspected.
 */
package com.samsung.android.mateagent.lite.domain.update;

import android.content.Context;

import com.samsung.android.mateagent.appupdate.AppUpdater;
import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import java.util.function.Consumer;

/** Check whether app update is required from server */
public class AppUpdateRequiredChecker {
    private final Logger mLogUtil;
    private final AppUpdater repository;

    public AppUpdateRequiredChecker(Context context, Logger logUtil) {
        mLogUtil = logUtil;
        repository = new SelfUpdater(context, UpdateServiceFactory.create(context));
    }

    /**
     * Returns at once; the callback is called directly from the updater's handlers, on whatever
     * thread the updater uses.
     */
    public final void load(Consumer<Boolean> callback) {
        Logger.info(TAG, "run()");
        ExecutorProvider.getInstance().getExecutor().execute(() -> requestCheck(callback));
    }

    private void requestCheck(Consumer<Boolean> callback) {
        repository.requestUpdate(
                response -> deliverResult(callback, response),
                throwable -> deliverError(callback, throwable));
    }

    /**
     * The response is ignored, so the callback receives true whenever any response arrives.
     */
    private static void deliverResult(Consumer<Boolean> callback, AppVersionResponse response) throws Exception {
        callback.accept(true);
    }

    /**
     * The throwable is dropped, so the caller cannot tell one failure from another.
     */
    private static void deliverError(Consumer<Boolean> callback, Throwable throwable) throws Exception {
        callback.accept(false);
    }

    private static final String TAG = "lite_GetAppUpdateRequired";
}
