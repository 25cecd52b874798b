/*
 * Retrofit callback for a register request. A successful response hands its parsed
 * RegisterResponse body to the success listener. A non-2xx response goes to the client's
 * handleResponse, and a transport failure goes to BaseSvcClient.handleFailure; both pass a null
 * resource id.
 */
package com.samsung.android.matecommon.model.logic.services;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResourceRegisterCallback implements Callback<RegisterResponse> {
	final SvcResourceClient client;
	final ServiceCallbacks.SuccessListener listener;

	public ResourceRegisterCallback(SvcResourceClient client, ServiceCallbacks.SuccessListener listener) {
		this.client = client;
		this.listener = listener;
	}

	@Override
	public void onResponse(Call<RegisterResponse> call,Response<RegisterResponse> response) {
		Logger2.debug("SvcClientResource", "onResponse");
		// isSuccessful covers status codes 200 to 299. The body may still be null, for example on
		// a 204, and is passed to onSuccess as it is.
		if (response.isSuccessful()) {
			RegisterResponse resource = response.body();

			this.listener.onSuccess(resource);
		} else {
			client.handleResponse(null, response, this.listener);
		}
	}

	@Override
	public void onFailure(Call<RegisterResponse> call, Throwable throwable) {
		BaseSvcClient.handleFailure(null, this.listener, throwable);
	}
}
