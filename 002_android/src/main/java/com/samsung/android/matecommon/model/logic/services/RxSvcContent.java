/*
 * Exposes the art book endpoints of the content host, chosen by the test flag at construction;
 * callers use contentApi directly and supply their own headers and query maps.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBookItemList;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public final class RxSvcContent extends BaseService {
    public final ContentApi contentApi;
    public final ServiceConfig config;
    public boolean testMode;

    public RxSvcContent(Context context, HttpClientProvider httpClientProvider, ServiceConfig config, boolean testMode) {
        super(context, httpClientProvider, testMode ? config.getContentTestUrl() : config.getContentUrl());
        this.contentApi = this.createApi(ContentApi.class);
        this.config = config;
        this.testMode = testMode;
    }

    public interface ContentApi {
        /**
         * The leading slash makes Retrofit resolve the path from the host root, dropping any path
         * in the base URL; wrapping the result in Response lets callers read a non-2xx status and
         * body without the Single failing.
         */
        @Headers("Content-Type: application/json")
        @GET("/content/acc/v2/content/artbook")
        Single<Response<ArtBook>> artBook(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

        @Headers("Content-Type: application/json")
        @GET("/content/acc/v2/content/artbook/{item_id}")
        Single<ArtBookItemList> artBookOfSelectedId(@Path("item_id") String itemId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
    }
}
