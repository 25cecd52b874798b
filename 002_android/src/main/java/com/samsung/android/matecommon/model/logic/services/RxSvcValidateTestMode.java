/*
 * Posts a test-mode validation request to the account host named by EnfUrl.ACCOUNT_PRE_PRD,
 * whatever the config says; callers use accountApi directly with their own headers.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.model.logic.services.account.ValidateTestModeRequest;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import io.reactivex.Completable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public final class RxSvcValidateTestMode extends BaseService {
    public final AccountApi accountApi;
    public final ServiceConfig config;

    public RxSvcValidateTestMode(Context context, HttpClientProvider httpClientProvider, ServiceConfig config) {
        super(context, httpClientProvider, EnfUrl.getBaseUrl(EnfUrl.ACCOUNT_PRE_PRD));
        this.accountApi = this.createApi(AccountApi.class);
        this.config = config;
    }

    public interface AccountApi {
        /**
         * The Completable completes on a 2xx reply and fails with HttpException otherwise, since
         * no body is read.
         */
        @POST("da/v1/app/validation")
        Completable validateTestMode(@HeaderMap Map<String, String> headers, @Body ValidateTestModeRequest req);
    }
}
