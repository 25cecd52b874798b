/*
 * Asks the remote service for a resource's "ctntRemain" attribute and reports the remaining time
 * in milliseconds. With a "svcCb" binder, the result reaches the caller through sendCallback with
 * code 8519939, and execute returns only whether the async request was started. Without a binder,
 * remainingTime does a blocking read and returns the bundle itself. Every response is built by
 * buildResult: responseCode 1 with the time, 10 when no time above -1 is found, 2 when the service
 * is unavailable, 8 on an IOException, and otherwise the mapped HTTP status.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks.InfoListener;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;

import java.io.IOException;

/**
 * Requests for a remaining time to expiry-date of extra data
 */
public final class ActionRequestRemainingTime extends ForwardingContext {

    /**
     * timeMilliSec and detailResponseCode are -1 whenever there is no value to report.
     */
    static Bundle buildResult(String resourceId, long timeMilliSec, int result, long detailCode, String detailMessage) {
        return new BundleBuilder().putString("resourceId", resourceId)
                .putLong("timeMilliSec", timeMilliSec)
                .putInt("responseCode", result)
                .putLong("detailResponseCode", detailCode)
                .putString("detailResponseMsg", detailMessage)
                .bundle;
    }

    @Override
    public Bundle execute(Bundle params, int serviceId, int pid) {
        if (params == null) {
            return null;
        }
        // success stays false when the service is unavailable, so the caller gets a false result
        // while the error still reaches the client through the callback.
        boolean success = false;
        Logger2.info("ActionRequestRemainingTime", "execute");

        IBinder cb = params.getBinder("svcCb"); // callback
        String resourceId = params.getString("resourceId");

        if (cb != null) {
            // The binder and resource id are read again into these locals, which the async
            // listener captures.
            IBinder callback = params.getBinder("svcCb");
            String resId = params.getString("resourceId");

            Logger2.info("ActionRequestRemainingTime",
                    "requestRemainingTime %s", Logger2.maskString(resId));

            if (!isServiceAvailable()) {
                sendCallback(callback, resId, buildResult(resId, -1, 2, -1, null));
            } else {

                SvcResourceClient sr = getFshManager();
                // The returned flag only tells whether the request was started; the time or error
                // arrives later in one of the listener methods.
                success = sr.getResInfo(resId, "ctntRemain", new InfoListener() {
                    @Override
                    public void onInfoLoaded(String resourceId, ResourceInfo attrData) {
                        long millisFromServer = ResourceInfo.getRemainingContentTime(attrData);
                        Bundle bundle;
                        // Any value above -1 counts as a result, including 0; -1 or less is
                        // reported as code 10 with "no attribute found".
                        if (millisFromServer > -1) {
                            bundle = buildResult(resourceId, millisFromServer, 1, -1, null);
                        } else {
                            bundle = buildResult(resourceId, -1, 10, -1, "no attribute found");
                        }
                        sendCallback(callback, resourceId, bundle);
                    }

                    @Override
                    public void onFailure(String resId, int result, long detailCode, String detailMessage) {
                        // The HTTP status is mapped by mapHttpStatus, while the server's detail
                        // code and message are passed through unchanged.
                        Bundle bundle = buildResult(resId, -1, mapHttpStatus(result), detailCode, detailMessage);
                        sendCallback(callback, resId, bundle);
                    }
                });
            }
            return BundleBuilder.createResult(success);
        }
        // Without a binder the caller blocks until the read finishes.
        return remainingTime(resourceId);
    }

    private Bundle remainingTime(String resourceId) {
        Logger2.info("ActionRequestRemainingTime", "remainingTime %s",
                Logger2.maskString(resourceId));

        if (!isServiceAvailable()) {
            return buildResult(resourceId, -1, 2, -1, null);
        }

        Bundle bundle = null;
        ErrorBody err = new ErrorBody();
        try {
            SvcResourceClient sr = getFshManager();
            // A null result means the read failed and err holds the HTTP status and the server
            // detail.
            ResourceInfo attrData = sr.getResInfoSync(resourceId, "ctntRemain", err);
            if (attrData != null) {
                long millis = ResourceInfo.getRemainingContentTime(attrData);
                if (millis > -1) {
                    bundle = buildResult(resourceId, millis, 1, -1, null);
                } else {
                    bundle = buildResult(resourceId, -1, 10, -1, "no attribute found");
                }
            } else {
                bundle = buildResult(resourceId, -1, mapHttpStatus(err.httpStatus), err.errorCode, err.errorMessage);
            }
        } catch (IOException e) {
            Logger2.error("ActionRequestRemainingTime", e.toString());
            bundle = buildResult(resourceId, -1, 8, -1, null);
        }
        return bundle;
    }

    /**
     * Every async result of this handler is sent with code 8519939, together with the resource id.
     */
    void sendCallback(IBinder cb, String resourceId, Bundle bundle) {
        getBroadcaster().notifyClient(cb, resourceId, 8519939, bundle);
    }
}
