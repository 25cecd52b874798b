/*
 * Declares the callback-style resource endpoints as Retrofit Call methods, which need no RxJava
 * adapter and so fit BaseSvcClient. The calls cover registering, updating, fetching tokens and
 * info, and deregistering a resource, all with JSON content type and caller-supplied headers.
 */
package com.samsung.android.matecommon.model.logic.services;

import com.samsung.android.matecommon.model.logic.services.subscription.RegisterRequest;
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceToken;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceUpdateRequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SvcResource {
    @Headers("Content-Type: application/json")
    @POST("resource/v1/register")
    Call<RegisterResponse> requestRegister(@HeaderMap Map<String, String> headers, @Body RegisterRequest req, @Query("actId") int actId);

    /**
     * Call<Void> discards the body, so success is read only from the response status.
     */
    @Headers("Content-Type: application/json")
    @PUT("resource/v1/update")
    Call<Void> requestUpdateRes(@HeaderMap Map<String, String> headers, @Body ResourceUpdateRequest req, @Query("rsrc_id") String resourceId, @Query("actId") int actId);

    @Headers("Content-Type: application/json")
    @GET("resource/v1/token")
    Call<ResourceToken> requestResToken(@HeaderMap Map<String, String> headers, @Query("rsrc_id") String resourceId);

    /**
     * The resource id goes in the path here, not in the query as it does for update, token and
     * deregister.
     */
    @Headers("Content-Type: application/json")
    @GET("resource/v1/info/{rsrc_id}")
    Call<ResourceInfo> requestGetResInfo(@HeaderMap Map<String, String> headers, @Path("rsrc_id") String resourceId, @Query("st_fltr") String stFilter);

    @Headers("Content-Type: application/json")
    @DELETE("resource/v1/deregister")
    Call<Void> requestDeregister(@HeaderMap Map<String, String> headers, @Query("rsrc_id") String resourceId, @Query("actId") int actId);
}
