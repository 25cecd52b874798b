/*
 * Retrofit callback for a resource token request. It reports the token and its expiry through a
 * progress listener, keyed by the resource id given at construction. Error status codes go to the
 * client's handleResponse and thrown failures go to BaseSvcClient.handleFailure, each tagged with
 * that same id.
 */
package com.samsung.android.matecommon.model.logic.services;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResourceTokenCallback implements Callback<ResourceToken> {
final  SvcResourceClient client;
final  ServiceCallbacks.ProgressListener listener;
final  String resourceId;

public ResourceTokenCallback(  SvcResourceClient client,  ServiceCallbacks.ProgressListener listener,  String resourceId) {
   this.client = client;
   this.listener = listener;
   this.resourceId = resourceId;
}

@Override
public void onResponse(Call<ResourceToken> call, Response<ResourceToken> response) {
    Logger2.debug("SvcClientResource", "onResponse");
    if (response.isSuccessful()) {
	// The body is dereferenced twice without a check, so every 2xx response must carry a
	// ResourceToken.
	listener.onProgress(resourceId, response.body().token, response.body().expiry);
    } else {
	client.handleResponse(resourceId, response, listener);
    }
}

@Override
public void onFailure( Call<ResourceToken> call, Throwable throwable) {
	BaseSvcClient.handleFailure(resourceId, listener, throwable);
    }
}
