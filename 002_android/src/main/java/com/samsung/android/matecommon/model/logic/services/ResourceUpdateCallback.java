/*
 * Retrofit callback for a resource update call whose response has no body. It reports to an
 * ErrorListener tagged with the resource id given at construction. Error status codes go to the
 * client's handleResponse and thrown failures go to BaseSvcClient.handleFailure.
 */
package com.samsung.android.matecommon.model.logic.services;

import com.samsung.android.matecommon.library.util.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResourceUpdateCallback implements Callback<Void> {
	final SvcResourceClient client;
	final ServiceCallbacks.ErrorListener listener;
	final String resourceId;

	public ResourceUpdateCallback(SvcResourceClient client, ServiceCallbacks.ErrorListener listener, String resourceId) {
		this.client = client;
		this.listener = listener;
		this.resourceId = resourceId;
	}

	@Override
	public void onResponse(Call<Void> call,Response<Void> response) {
		Logger2.debug("SvcClientResource", "onResponse");
		if (response.isSuccessful()) {
			listener.onError(resourceId);
		} else {
			client.handleResponse(resourceId, response, listener);
		}
	}

	@Override
	public void onFailure(Call<Void> call, Throwable throwable) {
		BaseSvcClient.handleFailure(resourceId, listener, throwable);
	}
}
