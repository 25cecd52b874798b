/*
 * Builds asynchronous and synchronous Retrofit calls against a resource service and maps their
 * outcomes onto ServiceCallbacks listener types. The constructor uses the chinaServer flag to pick
 * the base URL once, and each call later uses the same flag to choose the header type passed to
 * urlResolver.buildHeaders. Asynchronous methods enqueue and return at once; results arrive later
 * through a listener method, through handleResponse for non-2xx codes, or through handleFailure
 * for thrown errors. getResInfoSync blocks instead and reports errors by filling an ErrorBody.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceToken;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceUpdateRequest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SvcResourceClient extends BaseSvcClient {
    public final SvcResource resourceService;
    public final ServiceConfig urlResolver;
    public final Context mContext;
    /**
     * Public and mutable, but the base URL was already fixed from its value in the constructor, so
     * changing it later only alters the header type chosen per call.
     */
    public boolean chinaServer;

    public SvcResourceClient(Context context, HttpClientProvider httpProvider,
                             ServiceConfig urlResolver, boolean chinaServer) {
        // The URL must be chosen inside the super call, before any field of this class is set:
        // true selects getResourceTestUrl and false selects getResourceUrl.
        super(httpProvider, chinaServer ? urlResolver.getResourceTestUrl() : urlResolver.getResourceUrl());
        this.mContext = context;
        // Uses the retrofit instance inherited from BaseSvcClient, so this line can only come
        // after the super call.
        this.resourceService = retrofit.create(SvcResource.class);
        this.urlResolver = urlResolver;
        this.chinaServer = chinaServer;
    }

    /**
     * Requests the resource information asynchronously.
     *
     * @return false if resourceId is null, true otherwise.
     */
    public final boolean getResInfo(final String resourceId, final String OAuth,
                                    final ServiceCallbacks.InfoListener listener) {
        // A null id returns false with no request, and the listener is never called, so callers
        // must treat false as "no callback will come".
        if (resourceId == null) return false;
        getResInfoCall(resourceId, OAuth)
                .enqueue(new Callback<ResourceInfo>() {
                    @Override
                    public void onResponse(Call<ResourceInfo> call,Response<ResourceInfo> response) {
                        if (response.isSuccessful()) {
                            listener.onInfoLoaded(resourceId, response.body());
                        } else {
                            handleResponse(resourceId, response, listener);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResourceInfo> call, Throwable throwable) {
                        handleFailure(resourceId, listener, throwable);
                    }
                });
        return true;
    }

    /**
     * Requests the resource information synchronously.
     * On failure the parsed error and the status code are passed to errorBody.
     *
     * @return the resource information, or null if it could not be loaded.
     */
    public final ResourceInfo getResInfoSync(final String resourceId, final String OAuth,
                                             final ErrorBody errorBody) throws IOException {
        // If either argument is null, this returns null without a request and leaves errorBody
        // untouched, so a null result alone does not show that the server was asked.
        if (resourceId == null || errorBody == null) return null;

        // execute() blocks the calling thread and throws IOException on network errors, so this
        // must not run on the Android main thread.
        final Response<ResourceInfo> response = getResInfoCall(resourceId, OAuth).execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            // Stores the parsed error together with the HTTP status code, for example 404, before
            // null is returned.
            errorBody.setError(parseErrorBody(response.errorBody()), response.code());
        }

        return null;
    }

    private Call<ResourceInfo> getResInfoCall(final String
                                                     resourceId, final String OAuth) {
        // Info requests use header type 6 on the China path and 5 otherwise; the token, update and
        // deregister calls use 8 and 7 instead.
        int uriType = chinaServer ? 6 : 5;
        return resourceService.requestGetResInfo(urlResolver.buildHeaders(mContext, uriType),
                resourceId, OAuth);
    }

    /**
     * Requests a token for the resource.
     */
    public Call<ResourceToken> requestToken(String resourceId) {
        // Returns an unsent call; the caller must enqueue or execute it, for example with a
        // ResourceTokenCallback.
        int uriType = chinaServer ? 8 : 7;
        return resourceService.requestResToken(urlResolver.buildHeaders(mContext, uriType),
                resourceId);
    }

    /**
     * Builds the call but does not send it. A null content becomes a single space, so the request
     * body always holds a non-null string. The value 105 is passed to the service method
     * unchanged.
     */
    public Call<Void> requestUpdateRes(String resourceId, String content) {
        int uriType = chinaServer ? 8 : 7;
        return resourceService.requestUpdateRes(urlResolver.buildHeaders(mContext, uriType),
                new ResourceUpdateRequest(content == null ? " " : content), resourceId, 105);
    }

    /**
     * Updates the resource asynchronously.
     *
     * @return false if resourceId is null, true otherwise.
     */
    public final boolean updateResource(final String resourceId, String mDeviceToken,
                                        final ServiceCallbacks.ErrorListener listener) {
        // A null id returns false with no request and no callback.
        if (resourceId == null) return false;

        // The device token becomes the update content, so a null token still sends a request
        // carrying a single space.
        Call<Void> callback = requestUpdateRes(resourceId, mDeviceToken);
        callback.enqueue(new Callback<Void>() {
            @Override

            public void onResponse(Call<Void> call,Response<Void> response) {
                Logger2.debug("SvcClientResource", "onResponse");
                if (response.isSuccessful()) {
                    listener.onError(resourceId);
                } else {
                    handleResponse(resourceId, response, listener);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                handleFailure(resourceId, listener, throwable);
            }
        });

        return true;
    }

    /**
     * Deregisters the resource for the given service.
     *
     * @return false if resourceId is null, true otherwise.
     */
    public final boolean deregister(final String resourceId, int serviceId,
                                    final ServiceCallbacks.MessageListener listener) {
        if (resourceId == null) {
            Logger2.info("SvcClientResource", "unregister not required");
            return false;
        }

        // Deregistration uses the same header types as the token and update calls.
        int uriType = chinaServer ? 8 : 7;
        Call<Void> callback = resourceService.requestDeregister(urlResolver.buildHeaders(mContext, uriType),
                resourceId, serviceId);
        callback.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,Response<Void> response) {
                Logger2.debug("SvcClientResource", "onResponse");
                if (response.isSuccessful()) {
                    listener.onMessage(resourceId);
                } else {
                    handleResponse(resourceId, response, listener);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                handleFailure(null, listener, throwable);
            }
        });

        return true;
    }

}
