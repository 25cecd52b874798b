/*
 * Receives the outcome of the device info request started by ContentInitializer.execute and works
 * directly on that initializer's package-private fields. On received data, it stores the state in
 * contentInfo, runs the four database updates, and reports true. A "no UI required" outcome stores
 * the state but writes nothing and reports false, and a failure reports false with only the error
 * code logged.
 */
package com.samsung.android.mateagent.setup.update.task;

import com.samsung.android.mateagent.setup.cloudinit.InitDataCallback;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.mateagent.setup.datasource.model.ServiceState;
import com.samsung.android.matecommon.library.util.Logger;

public final class ContentInitCallback implements InitDataCallback {
    final ContentInitializer initializer;

    public ContentInitCallback(ContentInitializer contentInitializer) {
        this.initializer = contentInitializer;
    }

    @Override
    public final void onDataReceived(ServiceState serviceState) {
        // The state passed here must be an InitDataState, or the cast throws. It is stored before
        // the updates because each update method reads contentInfo.
        initializer.contentInfo = (InitDataState) serviceState;
        Logger.info("fupdate_ContentInit", "onSuccess " + initializer.contentInfo);
        initializer.updatePolicyAndTerms();
        initializer.updateAccExpiredTime();
        initializer.updateContentEndTime();
        initializer.updateLocationFeature();

        // The callback is reported only after all four updates have run; a null callback means
        // nobody is told.
        UpdateCallback callback = initializer.callback;
        if (callback != null) {
            callback.onContentResult(true);
        }
    }

    @Override
    public final void onNoUiRequired(ServiceState serviceState) {
        initializer.contentInfo = (InitDataState) serviceState;
        Logger.info("fupdate_ContentInit", "onFinished " + initializer.contentInfo);

        UpdateCallback callback = initializer.callback;
        if (callback != null) {
            callback.onContentResult(false);
        }
    }

    @Override
    public final void onFailure(long errorCode) {
        Logger.info("fupdate_ContentInit", "onFailed " + errorCode);

        UpdateCallback callback = initializer.callback;
        if (callback != null) {
            callback.onContentResult(false);
        }
    }
}
