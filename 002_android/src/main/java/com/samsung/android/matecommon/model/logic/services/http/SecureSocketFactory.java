/*
 * Builds, once per process, a TLS SSLSocketFactory and an X509TrustManager that trust only the
 * system CA certificates found in the Android CA store. Either getter runs the shared init under
 * the class lock while its field is null. init fills both fields together, and any exception
 * leaves the unset ones null, which SecureHttpService turns into a NullPointerException.
 */
package com.samsung.android.matecommon.model.logic.services.http;

import com.samsung.android.matecommon.library.util.Logger2;

import java.security.KeyStore;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SecureSocketFactory {


    /**
     * Both fields are set only by init and stay null if it throws before reaching them.
     */
    private static SSLSocketFactory socketFactory;

    private static X509TrustManager trustManager;

    private static void init() {
        final String TAG = "SecureSSLSocketFactory";

        // any failure is only logged
        try {

            // prepare CAStore
            KeyStore caStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, which then receives only the
            // copied certificates.
            caStore.load(null, null);

            // copy the system CA certificates
            KeyStore systemCAStore = KeyStore.getInstance("AndroidCAStore");
            systemCAStore.load(null, null);
            Enumeration<String> enums = systemCAStore.aliases();
            while(enums.hasMoreElements()) {
                String alias = enums.nextElement();
                // Only "system:" aliases are copied, so entries under other prefixes, such as
                // user-installed certificates, are not trusted.
                if (alias.startsWith("system:")) {
                    caStore.setCertificateEntry(alias, systemCAStore.getCertificate(alias));
                }
            }

            // build TrustManager
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            Logger2.info(TAG, "defaultAlgorithm: " + defaultAlgorithm);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            trustManagerFactory.init(caStore);

            // TLS SSLSocketFactory
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; a null SecureRandom
            // means the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            socketFactory = sslContext.getSocketFactory();

            // The first X509TrustManager wins; if there is none, trustManager stays null.
            for (TrustManager trustManager0:trustManagerFactory.getTrustManagers()) {
                if (trustManager0 instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) trustManager0;
                    Logger2.info(TAG, "X509TrustManager is found");
                    break;
                }
            }

        } catch (Throwable throwable) {

            // Failures are only logged, so callers see null from the getters.
            Logger2.error(TAG, throwable.toString());
        }

    }


    public final static SSLSocketFactory getSocketFactory() {

        if (socketFactory == null) {
            synchronized (SecureSocketFactory.class) {

                if (socketFactory == null) {
                    init();
                }
            }
        }

        return socketFactory;
    }


    public final static X509TrustManager getTrustManager() {

        if (trustManager == null) {
            synchronized (SecureSocketFactory.class) {

                // init runs again whenever trustManager is null, which also rebuilds and replaces
                // socketFactory.
                if (trustManager == null) {
                    init();
                }
            }
        }

        return trustManager;
    }
}
