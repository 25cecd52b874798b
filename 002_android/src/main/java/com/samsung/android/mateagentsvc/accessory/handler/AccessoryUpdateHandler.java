/*
 * Answers resource-token requests for a resource id. When the caller passes a callback binder, the
 * token is requested asynchronously through the resource client, and each outcome is pushed back
 * to that binder. Without a binder, the request runs synchronously and the result bundle is
 * returned directly. Both paths describe the outcome with the same six-field bundle from
 * buildResultBundle. Status 1 carries a token, 2 is used when the service is unavailable, and 8 is
 * used on an I/O error.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.ResourceTokenCallback;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceToken;

import java.io.IOException;

import retrofit2.Response;

public final class AccessoryUpdateHandler extends ForwardingContext {
    /**
     * Fields that do not apply are passed as -1 or null; for example, the unavailable case builds
     * (id, null, -1, 2, -1, null).
     */
    static Bundle buildResultBundle(String resId, String resToken, long resTokenExpiredTime, int status, long detailStatusCode, String detailStatusDesc) {
        return new BundleBuilder()
                .putString("resourceId", resId)
                .putString("resourceToken", resToken)
                .putLong("timeMilliSec", resTokenExpiredTime)
                .putInt("responseCode", status)
                .putLong("detailResponseCode", detailStatusCode)
                .putString("detailResponseMsg", detailStatusDesc)
                .bundle;
    }

    @Override
    public final Bundle execute(Bundle args, int arg2, int arg3) {
        if (args == null) {
            return null;
        }
        boolean requested = false;
        Logger2.logDebug("ActionRequestToken", "execute");
        IBinder svcCb = args.getBinder("svcCb");
        String resourceID = args.getString("resourceId");
        Bundle bundle;
        // With a callback binder the token is requested asynchronously and delivered to it;
        // otherwise it is fetched synchronously and returned.
        if (svcCb != null) {
            Logger2.logDebug("ActionRequestToken", "requestResourceToken %s", Logger2.abbreviateString(resourceID));
            // When the service is unavailable, the failure bundle goes to the callback, yet the
            // method still returns a false result because requested stays false.
            if (!this.isServiceAvailable()) {
                this.sendResult(svcCb, resourceID, buildResultBundle(resourceID, null, -1, 2, -1, null));
            } else {
                SvcResourceClient svcResourceClient = this.getFshManager();
                // onProgress delivers the token and its expiry with status 1; onFailure maps the
                // HTTP status code and forwards the server's detail code and message.
                ServiceCallbacks.ProgressListener progressListener = new ServiceCallbacks.ProgressListener() {
                    @Override
                    public final void onProgress(String resourceID, String resTokenStr, long resTokenExpiredTime) {
                        AccessoryUpdateHandler.this.sendResult(svcCb, resourceID, buildResultBundle(resourceID, resTokenStr, resTokenExpiredTime, 1, -1, null));
                    }

                    @Override
                    public final void onFailure(String resourceID, int statusCode, long detailStatusCode, String detailStatusDesc) {
                        AccessoryUpdateHandler.this.sendResult(svcCb, resourceID, buildResultBundle(resourceID, null, -1, AccessoryUpdateHandler.mapHttpStatus(statusCode), detailStatusCode, detailStatusDesc));
                    }
                };
                // A null resource id skips the request, so the caller gets a false result and the
                // listener never fires.
                if (resourceID != null) {
                    svcResourceClient.requestToken(resourceID).enqueue(new ResourceTokenCallback(svcResourceClient, progressListener, resourceID));
                    requested = true;
                }
            }
            // This result only says whether the request was queued; the token itself arrives later
            // through sendResult.
            return BundleBuilder.createResult(requested);
        } else {
            bundle = this.getResourceToken(resourceID);
        }
        return bundle;
    }

    /**
     * Runs the token call through execute(), so the caller's thread blocks until a response
     * arrives or an I/O error occurs.
     */
    private Bundle getResourceToken(String resourceId) {
        Logger2.logDebug("ActionRequestToken", "getResourceToken %s", Logger2.abbreviateString(resourceId));
        if (!this.isServiceAvailable()) {
            return buildResultBundle(resourceId, null, -1, 2, -1, null);
        }
        // errorBody is filled only for an unsuccessful HTTP response; a null resource id therefore
        // yields a failure bundle built from whatever a fresh ErrorBody holds.
        ErrorBody errorBody = new ErrorBody();
        try {
            SvcResourceClient svcResClient = this.getFshManager();
            ResourceToken resToken = null;
            if (resourceId != null) {
                Response response = svcResClient.requestToken(resourceId).execute();
                if (response.isSuccessful()) {
                    resToken = (ResourceToken) response.body();
                } else {
                    errorBody.setError(svcResClient.parseErrorBody(response.errorBody()), response.code());
                }
            }
            // A parsed token wins; otherwise the mapped HTTP status plus the server's error code
            // and message describe the failure.
            return resToken != null ? buildResultBundle(resourceId, resToken.token, resToken.expiry, 1, -1, null) : buildResultBundle(resourceId, null, -1, mapHttpStatus(errorBody.httpStatus), errorBody.errorCode, errorBody.errorMessage);
        } catch (IOException e) {
            Logger2.logWarnNoFile("ActionRequestToken", e.toString());
            // I/O failures are turned into status 8 instead of propagating to the caller.
            return buildResultBundle(resourceId, null, -1, 8, -1, null);
        }
    }

    /**
     * Every asynchronous token result reaches the caller's binder under action code 8519938,
     * tagged with its resource id.
     */
    void sendResult(IBinder svcCb, String resourceID, Bundle result) {
        this.getBroadcaster().notifyClient(svcCb, resourceID, 8519938, result);
    }
}
