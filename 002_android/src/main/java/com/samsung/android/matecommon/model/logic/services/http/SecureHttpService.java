/*
 * Provides OkHttp clients that all come from one lazily built, process-wide client with 15-second
 * timeouts, the TLS socket factory and trust manager from SecureSocketFactory, and any
 * interceptors from interceptorSupplier. createClient hands out that shared instance itself.
 * createClient2, which NoCacheHttpService calls, derives a new client per call that also forces a
 * no-cache Cache-Control header. getSharedClient builds the shared client on its first call.
 */
package com.samsung.android.matecommon.model.logic.services.http;

import com.samsung.android.matecommon.model.logic.services.HttpClientProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SecureHttpService extends HttpClientProvider {

    /**
     * Static, so the first build's configuration applies to every instance in the process.
     */
    private static OkHttpClient sharedClient;


    public SecureHttpService(Function<Void, ArrayList<Interceptor>> function) {
        super(function);
    }

    /**
     * <pre>
     *
     * {@inheritDoc}
     *
     * 1. Returns the shared client, created once.
     *
     * </pre>
     */
    @Override
    public final OkHttpClient createClient() {
        return getSharedClient();
    }


    // Builds a new client on top of the shared one that rewrites the Cache-Control header of each request.
    static OkHttpClient createClient2() {
        OkHttpClient client = getSharedClient();

        OkHttpClient.Builder builder = client.newBuilder();
        // newBuilder keeps the shared client's connection pool, timeouts and interceptors, and
        // this interceptor runs after them.
        builder.addInterceptor(chain -> cacheControlInterceptor(chain));

        return builder.build();
    }

    private static Response cacheControlInterceptor(Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache();
        CacheControl cacheControl = cacheBuilder.build();
        String cacheControlString = cacheControl.toString();

        // OkHttp renders a no-cache CacheControl as "no-cache", so the header is set to that value
        // and replaces any caller-set Cache-Control; the removeHeader branch runs only on an empty
        // string.
        if (cacheControlString.isEmpty()) {
            request.removeHeader("Cache-Control");
        } else {
            request.header("Cache-Control", cacheControlString);
        }
        Request cacheRequest = request.build();
        Response cacheResponse = chain.proceed(cacheRequest);

        return cacheResponse;
    }



    private static OkHttpClient getSharedClient() {
        // The outer check skips the lock once built; the inner one stops two threads from both
        // building it.
        if (sharedClient == null) { // double-checked locking
            synchronized (SecureHttpService.class) {
                if (sharedClient == null) {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Both timeouts are 15000 ms, i.e. 15 seconds.
                    builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(15000L, TimeUnit.MILLISECONDS);

                    SSLSocketFactory sslSocketFactory = SecureSocketFactory.getSocketFactory();
                    X509TrustManager trustManager = SecureSocketFactory.getTrustManager();
                    // A failed SecureSocketFactory setup yields null here, which throws and leaves
                    // sharedClient null, so the next call retries.
                    if (sslSocketFactory == null) {
                        throw new NullPointerException("sslSocketFactory == null");
                    }
                    if (trustManager == null) {
                        throw new NullPointerException("trustManager == null");
                    }
                    builder.sslSocketFactory(sslSocketFactory, trustManager);


                    // interceptors supplied by the caller, if any
                    ArrayList<Interceptor> interceptors;

                    // interceptorSupplier is read only at this first build and applied with a null
                    // argument.
                    if (interceptorSupplier != null) {
                        interceptors = interceptorSupplier.apply(null);

                    } else {
                        interceptors = new ArrayList<>();
                    }


                    for (Interceptor interceptor: interceptors) {
                        builder.addInterceptor(interceptor);
                    }

                    sharedClient = builder.build();
                }
            }
        }
        return sharedClient;
    }


}
