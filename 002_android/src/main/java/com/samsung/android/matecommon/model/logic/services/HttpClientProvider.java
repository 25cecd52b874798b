/*
 * Supplies the OkHttpClient that each service builds its Retrofit with; the interceptor supplier
 * is kept in a static field, so the last provider constructed sets it for all of them.
 */
package com.samsung.android.matecommon.model.logic.services;

import java.util.ArrayList;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

public abstract class HttpClientProvider {
    public static Function<Void, ArrayList<Interceptor>> interceptorSupplier;

    protected HttpClientProvider(Function<Void, ArrayList<Interceptor>> interceptorSupplier) {
        HttpClientProvider.interceptorSupplier = interceptorSupplier;
    }

    public abstract OkHttpClient createClient();
}
