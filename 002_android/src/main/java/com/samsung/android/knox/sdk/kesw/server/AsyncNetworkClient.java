/*
 * Builds an OkHttp client bound to one base URL, with fixed 25-second timeouts, HTTP/1.1 only, and
 * one request builder whose JSON Accept and User-Agent headers carry into every request made from
 * it. For https base URLs the TLS socket factory is built from CertPinning trust managers. Callers
 * form full URLs with buildUrl, set them on requestBuilder and enqueue the call. They wrap their
 * AsyncResponseCallback in ResponseCallbackAdapter, which runs CloudMDMSecurity.onFinish before
 * passing the outcome on.
 */
package com.samsung.android.knox.sdk.kesw.server;

import com.samsung.android.knox.sdk.kesw.security.CertPinning;
import com.samsung.android.knox.sdk.kesw.security.CloudMDMSecurity;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class AsyncNetworkClient {
    public String baseUrl;
    public OkHttpClient client;
    public Request.Builder requestBuilder;
    public int timeoutMillis;

    public AsyncNetworkClient(String baseUrl) {
        // The one-argument form passes a zero byte to the full constructor.
        this(baseUrl, (byte) 0);
    }

    public AsyncNetworkClient(String baseUrl, byte mutualAuth) {
        SSLContext sslCon;
        this.client = null;
        this.timeoutMillis = 25000;
        LogDispatcher.debug("WKES:AsyncNetworkClient", "Base Constructor : No Mutual Auth");
        this.client = new OkHttpClient();
        if (baseUrl != null && baseUrl.startsWith("https://")) {
            try {
                sslCon = SSLContext.getInstance("TLS");
                CertPinning pinning = CertPinning.getInstance();
                // The pin source list joins the profile URLs for this base URL and the agent URLs.
                // Each part is added only when its getter returns non-null, so either may be
                // absent and the list may be empty.
                ArrayList<String> pinnsum = new ArrayList<>();
                if (ServerConfig.GatewayManagerHolder.getInstance().getProfileUrls(baseUrl) != null) {
                    pinnsum.addAll(ServerConfig.GatewayManagerHolder.getInstance().getProfileUrls(baseUrl));
                }
                if (PinningConfig.DeviceUrlManagerHolder.getInstance().getAgentUrls() != null) {
                    pinnsum.addAll(PinningConfig.DeviceUrlManagerHolder.getInstance().getAgentUrls());
                }
                // Null key managers mean no client certificate is offered. The trust decisions
                // come entirely from the pinning trust managers. The null random source lets the
                // SSLContext use its default.
                sslCon.init(null, pinning.getTrustManagers(baseUrl, pinnsum, ServerConfig.GatewayManagerHolder.getInstance().pinnedCertificates), null);
                this.client.setSslSocketFactory(sslCon.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e2) {
                e2.printStackTrace();
            }
        }
        this.client.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        // timeoutMillis is read once here, so later changes to the field do not reach an existing
        // client.
        this.client.setConnectTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS);
        this.client.setReadTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS);
        this.client.setProtocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)));
        // This builder is kept per instance, so url() and method() calls on it change the same
        // builder that later requests reuse.
        this.requestBuilder = new Request.Builder();
        this.requestBuilder.header("Accept", "application/json");
        this.requestBuilder.header("User-Agent", ServerConfig2.USER_AGENT);
        this.baseUrl = baseUrl;
    }

    String buildUrl(String path) {
        return this.baseUrl + path;
    }

    /**
     * Runs CloudMDMSecurity.onFinish first on both the failure and response paths, then hands the
     * same arguments to the wrapped callback.
     */
    public static final class ResponseCallbackAdapter implements Callback {
        public AsyncResponseCallback delegate;

        public ResponseCallbackAdapter(AsyncResponseCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onFailure(Request request, IOException e) {
            CloudMDMSecurity.onFinish();
            this.delegate.onFailure(request, e);
        }

        @Override
        public final void onResponse(Response response) throws IOException {
            CloudMDMSecurity.onFinish();
            this.delegate.onResponse(response);
        }
    }
}
