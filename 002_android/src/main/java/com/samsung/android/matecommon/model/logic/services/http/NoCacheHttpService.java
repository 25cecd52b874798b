package com.samsung.android.matecommon.model.logic.services.http;

import com.samsung.android.matecommon.model.logic.services.HttpClientProvider;

import java.util.ArrayList;
import java.util.function.Function;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Every call to createClient builds a new derived client; the shared client underneath is reused.
 */
public final class NoCacheHttpService extends HttpClientProvider {


    public NoCacheHttpService(Function<Void, ArrayList<Interceptor>> supplier) {
        super(supplier);
    }


    /**
     * <pre>
     *
     * {@inheritDoc}
     *
     * 1. Returns a client built on the shared client that rewrites the Cache-Control header.
     *
     * </pre>
     */
    @Override
    public final OkHttpClient createClient() {
        // Each result carries the Cache-Control rewriting interceptor.
        return SecureHttpService.createClient2();
    }
}
