package com.samsung.android.mateagent.lockscreen.usecase;

import android.content.ContentResolver;
import android.os.Bundle;

import com.samsung.android.mateagent.common.provider.MateProvider;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * Base class that calls the Mate provider and retries on failure
 */
public abstract class ProviderRequestHandler<S, T> {

    private int mRetryCount;

    /**
     * Constructor of ProviderRequestHandler to initialize dependencies data
     * mRetryCount starts at 0
     */
    ProviderRequestHandler() {
        // The counter is shared by all calls on this instance, including concurrent ones.
        mRetryCount = 0;
        DependencyContainer.getInstance().injectSuper(this);
    }

    /**
     * Use to call systemUI to set provider data with action, bundle
     * @param resolver Context resolver needed to get system data
     * @param action contain action to found source at provider
     * @param bundle contain the Data needed to pass to source
     * @return Bundle data response from call() method of ContentProvider at System
     */
    protected final Bundle callProvider(ContentResolver resolver, String action, Bundle bundle) {
        Bundle result = null;

        try {
            Logger.debug("SystemUiUseCase", "call action[%s]", action);

            result = resolver.call(MateProvider.AUTHORITY_URI, action, null, bundle);
            // A success resets the retry budget for the next call.
            mRetryCount = 0;
        } catch (IllegalArgumentException ex) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.error("SystemUiUseCase", ex.toString());
            Logger.error("SystemUiUseCase", "call retry[%d]", mRetryCount);
            // Allows up to two recursive retries after the first failure, each after a 50 ms
            // pause. A third failure returns null.
            if (mRetryCount++ < 2) {
                result = callProvider(resolver, action, bundle);
            } else {
                mRetryCount = 0;
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            // An IllegalStateException is not retried; it yields an empty Bundle, not null.
            result = new Bundle();
        }
        return result;
    }
}
