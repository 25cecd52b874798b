/*
 * Factory for the two HttpClientProvider instances used by the app. Both get the same interceptor
 * list from HttpInterceptors and differ only in the provider class they wrap.
 */
package com.samsung.android.mateagent.common.http;

import com.samsung.android.matecommon.model.logic.services.HttpClientProvider;
import com.samsung.android.matecommon.model.logic.services.http.NoCacheHttpService;
import com.samsung.android.matecommon.model.logic.services.http.SecureHttpService;

import java.util.ArrayList;

public final class HttpServices {
    public static HttpClientProvider createDefaultService() {
        // The lambda ignores its Void argument. Each call builds a new interceptor list, so the
        // providers share no interceptor instances.
        return new SecureHttpService(v -> buildInterceptors(v));
    }

    private static ArrayList buildInterceptors(Void v) {
        return HttpInterceptors.createInterceptors();
    }

    public static HttpClientProvider createSecondaryService() {
        return new NoCacheHttpService(v -> buildSecondaryInterceptors(v));
    }

    private static ArrayList buildSecondaryInterceptors(Void v) {
        return HttpInterceptors.createInterceptors();
    }
}
