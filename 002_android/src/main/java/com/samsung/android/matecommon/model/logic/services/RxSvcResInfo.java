/*
 * Reads resource info from the resource host, choosing the test or normal URL at construction and
 * header code 6 in test mode or 5 otherwise.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;

public final class RxSvcResInfo extends BaseService {
    private final ResInfoApi resInfoApi;
    private final ServiceConfig config;
    private boolean testMode = false;

    public RxSvcResInfo(Context context, HttpClientProvider httpClientProvider, ServiceConfig config, boolean testMode) {
        super(context, httpClientProvider, testMode ? config.getResourceTestUrl() : config.getResourceUrl());
        this.resInfoApi = this.createApi(ResInfoApi.class);
        this.config = config;
        this.testMode = testMode;
    }

    public final Single<ResourceInfo> getResourceInfo() {
        // Headers are built when this method runs, not when the returned Single is subscribed.
        return this.resInfoApi.resourceInfo(this.config.buildHeaders(this.mContext, this.testMode ? 6 : 5));
    }

    interface ResInfoApi {
        @Headers("Content-Type: application/json")
        @GET("resource/v1/info")
        Single<ResourceInfo> resourceInfo(@HeaderMap Map<String, String> headers);
    }
}
