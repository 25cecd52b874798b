/*
 * Groups the callback interfaces used by the callback-style clients: each public listener extends
 * FailureListener, so any listener can be handed to BaseSvcClient's failure helpers alongside its
 * own success or progress method.
 */
package com.samsung.android.matecommon.model.logic.services;

import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;

public final class ServiceCallbacks {
    interface FailureListener {
        /**
         * statusCode is the HTTP status, or -2 when no response arrived.
         */
        void onFailure(String TAG, int statusCode, long errorCode, String responseBody);
    }

    public interface ErrorListener extends FailureListener {
        void onError(String sn);
    }

    public interface MessageListener extends FailureListener {
        void onMessage(String message);
    }

    public interface SuccessListener extends FailureListener {
        void onSuccess(RegisterResponse res);
    }

    public interface ProgressListener extends FailureListener {
        void onProgress(String sn, String productId, long progressStatus);
    }

    public interface InfoListener extends FailureListener {
        void onInfoLoaded(String TAG, ResourceInfo res);
    }
}
