/*
 * Wraps one Retrofit instance per service. The constructor builds it with a body converter (Gson
 * unless a subclass passes another) and the RxJava 2 call adapter. Subclasses turn their annotated
 * interfaces into callers with createApi, and the error helpers turn failed HTTP responses into
 * ErrorBody values. The builder is kept so that createApiForUrl can rebuild the instance against
 * another base URL.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class BaseService {
    public final Context mContext;
    private Retrofit retrofit;
    private Retrofit.Builder retrofitBuilder;

    BaseService(Context context, HttpClientProvider httpClientProvider, String baseUrl) {
        this(context, httpClientProvider, baseUrl, GsonConverterFactory.create());
    }
    BaseService(Context context, HttpClientProvider httpClientProvider, String baseUrl, Converter.Factory converterFactory) {
        this.mContext = context;
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(converterFactory);
        RxJava2CallAdapterFactory rxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();
        builder.addCallAdapterFactory(rxJavaCallAdapterFactory);
        retrofitBuilder = builder.client(httpClientProvider.createClient());
        retrofit = retrofitBuilder.build();
    }

    /**
     * Gives the HTTP status of an HttpException, for example 404, and -1 for any other throwable,
     * including null.
     */
    public static long getErrorCode(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return ((HttpException) throwable).code();
        }
        return -1L;
    }

    final <T> T createApi(Class<T> service) {
        return this.retrofit.create(service);
    }

    /**
     * Repoints the shared builder and replaces the stored Retrofit, so any later createApi or
     * parseErrorBody call also uses the new URL; proxies created earlier keep the old one.
     */
    public final <T> T createApiForUrl(Class<T> service, String url) {
        this.retrofitBuilder.baseUrl(url);
        this.retrofit = this.retrofitBuilder.build();
        return this.retrofit.create(service);
    }

    public ErrorBody parseErrorBody(ResponseBody errorBody) {
        Logger2.debug("RxSvc", "parseError errorBody [%s]", errorBody);
        // Passing null as the skipped factory asks Retrofit for the first registered converter
        // that can read ErrorBody, which is the one given to the constructor.
        Converter<ResponseBody, ErrorBody> baseErrorBodyConverter = this.retrofit.nextResponseBodyConverter(null, ErrorBody.class, new Annotation[0]);
        ErrorBody errorBody1;
        try {
            return baseErrorBodyConverter.convert(errorBody);
        } catch (IOException e) {
            Logger2.error("RxSvc", e.toString());
            errorBody1 = new ErrorBody();
        }

        return errorBody1;
    }

    public ErrorBody parseThrowable(Throwable throwable) {
        Logger2.debug("RxSvc", "parseError throwable [%s]", throwable);
        // Only HTTP errors carry a response body to parse; any other throwable gives null, so
        // callers must check.
        if (throwable instanceof HttpException) {
            return this.parseErrorBody(((HttpException) throwable).response().errorBody());
        }
        return null;
    }
}
