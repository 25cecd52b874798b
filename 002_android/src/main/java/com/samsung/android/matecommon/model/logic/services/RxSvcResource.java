package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.logic.services.subscription.DecryptionRequest;
import com.samsung.android.matecommon.model.logic.services.subscription.DecryptionResponse;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceItem;
import com.samsung.android.matecommon.model.logic.services.subscription.ValidationRequest;
import com.samsung.android.matecommon.model.logic.services.subscription.ValidationResponse;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Validates resource items against the resource host, whose test or normal URL is fixed at
 * construction. The request goes out only after every item has a serial number and a service id
 * that MateData accepts; otherwise no network call is made.
 */
public final class RxSvcResource extends BaseService {
    public final ResourceApi resourceApi;
    public final ServiceConfig config;

    public RxSvcResource(Context context, HttpClientProvider httpClientProvider, ServiceConfig config, boolean testMode) {
        super(context, httpClientProvider, testMode ? config.getResourceTestUrl() : config.getResourceUrl());
        this.resourceApi = this.createApi(ResourceApi.class);
        this.config = config;
    }

    /**
     * Returns null, not an error Single, for a null or empty list or for any rejected item, so
     * callers must check before subscribing; for example, two items where the second has a null
     * serial give null.
     */
    public final Single<ValidationResponse> validateResources(List<ResourceItem> itemList, int actId) {
        if (itemList != null && itemList.size() != 0) {
            for (ResourceItem item : itemList) {
                if (!MateData.isValidServiceId(item.serviceId) || item.serialNumber == null) {
                    return null;
                }
            }

            // actId is not used here; validation is always sent with action id 101
            return this.resourceApi.validation(this.config.buildHeaders(this.mContext, 2), new ValidationRequest(itemList, this.config.getClientId()), 101);
        } else {
            return null;
        }
    }

    /**
     * Both endpoints post JSON and take the act id as a query parameter; callers can reach getId
     * through the public resourceApi field.
     */
    public interface ResourceApi {
        @Headers("Content-Type: application/json")
        @POST("resource/v1/decryption")
        Single<DecryptionResponse> getId(@HeaderMap Map<String, String> headers, @Body DecryptionRequest request, @Query("actId") int actId);

        @Headers("Content-Type: application/json")
        @POST("resource/v1/isvalid")
        Single<ValidationResponse> validation(@HeaderMap Map<String, String> headers, @Body ValidationRequest request, @Query("actId") int actId);
    }
}
