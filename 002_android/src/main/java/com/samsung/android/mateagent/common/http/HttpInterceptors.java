/*
 * Builds the OkHttp interceptor chain shared by the HTTP services. In order, the chain adds a
 * user-agent interceptor, an access-token interceptor, and a body-level logging interceptor. The
 * build flavor, the build type and official-release property, and two Logger2 flags decide whether
 * the logger writes every line raw or only masked JSON or XML bodies.
 */
package com.samsung.android.mateagent.common.http;

import android.os.Build;
import android.os.SystemProperties;

import com.samsung.android.appinstall.BuildTypeHelper;
import com.samsung.android.mateagent.common.auth.AccessTokenInterceptor;
import com.samsung.android.mateagent.common.auth.EnfUserAgent;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

final class HttpInterceptors {

    /**
     * Read once when the class loads. If the property is unset, the value is "unknown", which does
     * not match "false", so such builds use masked logging.
     */
    private static String officialRelease = SystemProperties.get("ro.build.official.release", "unknown");

    static ArrayList<Interceptor> createInterceptors() {
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new EnfUserAgent());
        interceptors.add(new AccessTokenInterceptor());

        // Raw logging needs both a dev or non-official user build and verbose plus debug-property
        // logging. For example, an official user build with verbose logging on still takes the
        // masked branch.
        if ((BuildTypeHelper.isProductDev()
                || (("user".equals(Build.TYPE) && "false".equals(officialRelease)))
        ) && (Logger2.isVerboseEnabled() && Logger2.isDebugPropertySet())) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> logRaw(message));
            // Both branches log at BODY level. They differ only in which callback receives each
            // line.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptors.add(loggingInterceptor);
        } else {
            HttpLoggingInterceptor loggingInterceptor =  new HttpLoggingInterceptor(message -> logPrettyJson(message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptors.add(loggingInterceptor);
        }

        return interceptors;
    }

    private static void logRaw(String message) {
        Logger2.logVerbose("OkHttp", message);
    }

    // only bodies are logged, masked
    private static void logPrettyJson(String message) {
        // Header and request lines are dropped. Only lines that start like a JSON object or an
        // XML/HTML body are logged, with URLs masked.
        if (message.startsWith("{") || message.startsWith("<")) {
            Logger2.logVerbose("OkHttp", Logger2.maskUrls(message));
        }
    }
}
