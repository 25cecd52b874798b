/*
 * Callback-style counterpart of BaseService: it builds a Retrofit with a converter but no RxJava
 * adapter, so it fits interfaces that return Call, and it reports every failure through a
 * FailureListener. Transport failures go through handleFailure, and non-success responses go
 * through handleResponse, which parses the error body with the same Retrofit.
 */
package com.samsung.android.matecommon.model.logic.services;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseSvcClient {
    private Retrofit.Builder retrofitBuilder;
    Retrofit retrofit;

    BaseSvcClient(HttpClientProvider clientFactory, String baseUrl) {
        this(clientFactory, baseUrl, GsonConverterFactory.create());
    }

    private BaseSvcClient(HttpClientProvider clientFactory, String baseUrl, Converter.Factory converterFactory) {
        retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(converterFactory).client(clientFactory.createClient());
        retrofit = retrofitBuilder.build();
    }

    /**
     * Used when no response arrived: the listener gets status -2, error code -1 and a null body,
     * and t may be null.
     */
    static void handleFailure(String TAG,
                              ServiceCallbacks.FailureListener listener,
                              Throwable t) {
        Logger2.debug("SvcClient", "handleOnFailure");
        if (t != null) {
            Logger2.error("SvcClient", t.toString());
        }
        listener.onFailure(TAG,
                -2, -1L, null);
    }

    /**
     * Passes the raw HTTP status together with the code and message parsed from the error body; an
     * unreadable body gives the fields of an empty ErrorBody.
     */
    final void handleResponse(String TAG,
                              Response response,
                              ServiceCallbacks.FailureListener listener) {
        ErrorBody errorBody = this.parseErrorBody(response.errorBody());
        listener.onFailure(TAG,
                response.raw().code(), errorBody.errorCode, errorBody.errorMessage);
    }

    public final ErrorBody parseErrorBody(ResponseBody errorBody) {
        Converter<ResponseBody, ErrorBody> baseErrorBodyConverter =
                this.retrofit.nextResponseBodyConverter(null, ErrorBody.class, new Annotation[0]);
        ErrorBody errorBody1;
        try {
            return baseErrorBodyConverter.convert(errorBody);
        } catch (IOException e) {
            Logger2.error("SvcClient", e.toString());
            errorBody1 = new ErrorBody();
        }

        return errorBody1;
    }
}
