package com.samsung.android.matecommon.model.logic.services;

import java.util.ArrayList;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.u;

/**
 * Subclasses supply the OkHttpClient that every service passes to Retrofit.
 */
public abstract class HttpClientProvider {
    public static Function<Void, ArrayList<u>> interceptorSupplier;

    /**
     * The supplier is static, so constructing any provider replaces it for all providers.
     */
    protected HttpClientProvider(Function<Void, ArrayList<u>> interceptorSupplier) {
        HttpClientProvider.interceptorSupplier = interceptorSupplier;
    }

    public abstract OkHttpClient createClient();
}
