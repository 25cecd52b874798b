/*
 * Makes account calls on the account host, whose test or normal URL the constructor picks once.
 * Each method builds headers from ServiceConfig with an API code and returns an RxJava source from
 * the Retrofit interface, which sends on subscription. Signing up converts agreed terms ids into a
 * request that also carries client, device, country, user and act ids read from the config.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.model.logic.services.account.RepoServiceTNP;
import com.samsung.android.matecommon.model.logic.services.account.ReqServiceTNP;
import com.samsung.android.matecommon.model.logic.services.account.SignUpRequest;
import com.samsung.android.matecommon.model.logic.services.account.SignUpResponse;
import com.samsung.android.matecommon.model.logic.services.account.TermAgreement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public final class RxSvcAccount extends BaseService {
    private final AccountApi accountApi;
    private final ServiceConfig config;
    /**
     * Selects header codes 13 and 15 instead of 12 and 14; sign-up uses 11 either way.
     */
    private boolean testMode = false;

    public RxSvcAccount(Context context, HttpClientProvider httpClientProvider, ServiceConfig config, boolean testMode) {
        super(context, httpClientProvider, testMode ? config.getAccountTestUrl() : config.getAccountUrl());
        this.accountApi = this.createApi(AccountApi.class);
        this.config = config;
        this.testMode = testMode;
    }

    public final Single<SignUpResponse> signUp(List<String> agreedTncIds) {
        return this.accountApi.signUp(this.config.buildHeaders(this.mContext, 11), this.buildSignUpRequest(agreedTncIds));
    }

    public final Completable withdraw() {
        return this.accountApi.withdrawAccount(this.config.buildHeaders(this.mContext, this.testMode ? 13 : 12));
    }

    public final Single<RepoServiceTNP> updateTnp(String serviceIds, List<ReqServiceTNP.TnpItem> tncIds) {
        return this.accountApi.updateTNP(this.config.buildHeaders(this.mContext, this.testMode ? 15 : 14), new ReqServiceTNP(serviceIds, tncIds));
    }

    private SignUpRequest buildSignUpRequest(List<String> agreedTncIds) {
        // A null list gives a request with an empty agreement list, and each id becomes one
        // TermAgreement, duplicates included.
        List tncIdList = new ArrayList();
        if (agreedTncIds != null) {
            for (String agreedTncId : agreedTncIds) {
                tncIdList.add(new TermAgreement(agreedTncId));
            }
        }

        // Device id and country code are read from the context when signUp runs, so the request
        // reflects the values current at that moment.
        return new SignUpRequest(this.config.getLanguage2(), this.config.getClientId(), this.config.getDeviceId(this.mContext), this.config.getCountryCode(this.mContext), tncIdList, this.config.getUserId(), this.config.getActId());
    }

    /**
     * Sign-up and withdrawal share one path and differ only by HTTP method.
     */
    interface AccountApi {
        @DELETE("da/v1/account/unsigned")
        Completable withdrawAccount(@HeaderMap Map<String, String> headers);

        @POST("da/v1/account/unsigned")
        Single<SignUpResponse> signUp(@HeaderMap Map<String, String> headers, @Body SignUpRequest req);

        @POST("da/v2/account/service/tnp")
        Single<RepoServiceTNP> updateTNP(@HeaderMap Map<String, String> headers, @Body ReqServiceTNP req);
    }
}
