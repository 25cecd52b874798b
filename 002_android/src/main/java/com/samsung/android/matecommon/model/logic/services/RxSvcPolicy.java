/*
 * Fetches policies and terms history from the policy host. Policy requests first check service ids
 * with MateData, throwing IllegalArgumentException inside the stream so that a bad id reaches the
 * subscriber as an error. They then post a PolicyRequest with headers built for API code 1 and the
 * current country. Terms history needs only the country code.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.logic.services.policy.PolicyRequest;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class RxSvcPolicy extends BaseService {
    private final PolicyApi policyApi;
    private final ServiceConfig config;

    public RxSvcPolicy(Context context, HttpClientProvider httpClientProvider, ServiceConfig config, boolean testMode) {
        super(context, httpClientProvider, testMode ? config.getPolicyTestUrl() : config.getPolicyUrl());
        this.policyApi = this.createApi(PolicyApi.class);
        this.config = config;
    }

    /**
     * An empty list passes the check and is sent as is; a null list makes Single.just throw at
     * once.
     */
    public final Single<RepoGetPolicy> getPolicies(List<Integer> serviceIdList, List<PolicyRequest.Resource> ids, int actId) {
        // actId is not used here; the list request is always sent with action id 104
        return Single.just(serviceIdList)
                .filter(serviceIdList2 -> checkServiceIds(serviceIdList2))
                .flatMapSingle(serviceIdList1 -> fetchPolicyList(ids, 104, serviceIdList1));
    }

    /**
     * Throws rather than returning false, so the Maybe from filter never ends empty and
     * flatMapSingle never has to handle a missing value.
     */
    private static boolean checkServiceIds(List<Integer> serviceIdList) throws Exception {
        for (Integer serviceId : serviceIdList) {
            if (!MateData.isValidServiceId(serviceId)) {
                throw new IllegalArgumentException("wrong serviceIdList");
            }
        }

        return true;
    }

    private SingleSource fetchPolicyList(List<PolicyRequest.Resource> ids, int actId, List<Integer> serviceIdList1) throws Exception {
        return this.requestPolicy(new PolicyRequest(serviceIdList1, ids), actId);
    }

    /**
     * Same check-then-request flow for one id, with ids sent as a single string and the caller's
     * actId put in the query.
     */
    public final Single<RepoGetPolicy> getPolicyForService(int serviceId, String ids, int actId) {
        return Single.just(serviceId)
                .filter(id -> checkServiceId(id))
                .flatMapSingle(id2 -> fetchPolicyForService(ids, actId, id2));
    }

    private static boolean checkServiceId(Integer id) throws Exception {
        if (!MateData.isValidServiceId(id)) {
            throw new IllegalArgumentException("wrong serviceId");
        }
        return true;
    }

    private SingleSource fetchPolicyForService(String ids, int actId, Integer serviceId1) throws Exception {
        return this.requestPolicy(new PolicyRequest(serviceId1, ids), actId);
    }

    /**
     * Headers and country are read when the flatMap runs, on subscription, not when the public
     * method is called.
     */
    private Single<RepoGetPolicy> requestPolicy(PolicyRequest req, int actId) {
        return this.policyApi.policy(this.config.buildHeaders(this.mContext, 1), this.config.getCountryCode(this.mContext), actId, req);
    }

    public final Single<RepoGetTnPHistory> getTncHistory() {
        // The country code is read here, at assembly, and Single.just rejects a null value with
        // NullPointerException.
        Single countrySingle = Single.just(this.config.getCountryCode(this.mContext));
        Function<String, SingleSource> function = country -> requestTncHistory(country);
        ObjectHelper.requireNonNull(function, "mapper is null");
        // Builds the same operator that Single.flatMap would, passing the country to
        // requestTncHistory on subscription.
        return RxJavaPlugins.onAssembly(new SingleFlatMap(countrySingle, function));
    }

    private SingleSource requestTncHistory(String country) throws Exception {
        return this.policyApi.tncHistory(this.config.buildHeaders(this.mContext, 1), country);
    }

    interface PolicyApi {
        @Headers("Content-Type: application/json")
        @GET("policy/v2/tnp")
        Single<RepoGetTnPHistory> tncHistory(@HeaderMap Map<String, String> headers, @Query("country") String country);

        /**
         * Country and act id go in the query string and the service list goes in the JSON body.
         */
        @Headers("Content-Type: application/json")
        @POST("policy/v1/service")
        Single<RepoGetPolicy> policy(@HeaderMap Map<String, String> headers, @Query("country") String country, @Query("actId") int actId, @Body PolicyRequest policyRequest);
    }
}
