/*
 * Builds per-endpoint X509 trust managers that accept a server only when its leaf public key
 * matches a pinned certificate, and fetches and caches those pinned certificates from a pinning
 * service. queryAndSaveCertificates fetches the pin list while the static cache is empty. It uses
 * a TLS connection that is itself checked against a certificate bundled in the app assets, keeps
 * the parsed JSON in the static pinnedStructure, and writes a Base64 copy to shared preferences.
 * getTrustManagers reads that cache, or the stored copy when the cache is empty. It normalizes the
 * endpoint to host:port, picks the first entry whose URL contains it, and can fall back to a
 * caller-supplied URL and certificate list. Certificates are handled as single-line PEM strings
 * throughout, because pemToX509 parses only the first line of its input.
 */
package com.samsung.android.knox.sdk.kesw.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.X509TrustManagerExtensions;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.knox.sdk.kesw.context.ContextHolder;
import com.samsung.android.knox.sdk.kesw.utilities.ChunkedLog;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;
import com.samsung.android.knox.sdk.kesw.utilities.Utils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertPinning
{
    /**
     * Asset name of the certificate that the pinning server's chain must lead to; fixed once at
     * class load by the staging check below.
     */
    public static final String mainCertFileName;
    /**
     * Shared static cache of the pin list. The query thread writes it, getTrustManagers reads it,
     * and the constructor clears it to null.
     */
    public static PinningResponseStructure pinnedStructure;
    /**
     * Lazily created singleton; getInstance is not synchronized, so two threads calling it at
     * first use could each construct one.
     */
    public static CertPinning instance;
    /**
     * Opened by the query thread when its request ends; queryPinningServer blocks on it to turn
     * the asynchronous request into a synchronous call.
     */
    public ConditionVariable queryDone = null;
    /**
     * Background thread that runs the pin request; created per query and set back to null after it
     * quits.
     */
    public HandlerThread pinThread = null;

    static {
        // Staging builds pin the pinning server to a staging certificate, other builds to the
        // production one; the China region overrides both inside the pinning trust check.
        if ( Utils.isStagingAllowed() )
            mainCertFileName = "MAIN_PINNING_SERVER_CERT_STAGE.pem";
        else
            mainCertFileName = "MAIN_PINNING_SERVER_CERT_PROD.pem";
    }

    public static String getMainCertFileName()
    {
        return mainCertFileName;
    }

    /**
     * Returns null instead of throwing when the string cannot be parsed, so callers must
     * null-check the result.
     */
    public static X509Certificate parseCertificate(final String certificateString)
    {
        return pemToX509(certificateString);
    }

    public CertPinning()
    {
        LogDispatcher.debug("WKES:Pinning", "@Pinning constructor");
        // Clearing the static cache here means any new instance discards a pin list loaded
        // earlier, forcing the next getTrustManagers to fall back to stored preferences.
        pinnedStructure = null;
    }

    public static CertPinning getInstance()
    {
        LogDispatcher.debug("WKES:Pinning", "@getInstance");
        if (CertPinning.instance == null)
            CertPinning.instance = new CertPinning();
        return CertPinning.instance;
    }

    /**
     * Returns a one-element array holding a PinnedTrustManager for the endpoint. It returns null
     * only when the endpoint matches the fallback URL list but the fallback certificate list is
     * null or empty. With no pins found at all, the manager rejects every server.
     */
    public final TrustManager[] getTrustManagers(String endpointUrl, final List<String> umcUrlList, final List<String> umcCertList)
    {
        LogDispatcher.debug("WKES:Pinning", "@getTrustManagers");
        // Uses the in-memory cache first; the preference copy is decoded on each call while the
        // cache is empty and is not written back into the static field.
        PinningResponseStructure pinnedStructure = CertPinning.pinnedStructure;
        if (pinnedStructure == null) {
            pinnedStructure = readPinnedCerts();
        }

        // Normalizes the endpoint to host:port so it can be matched against pin entries, which are
        // expected to contain that form.
        if (endpointUrl != null) {
            // Any value starting with http takes the web branch; everything else is treated as
            // FTP.
            if (endpointUrl.startsWith("http") || endpointUrl.startsWith("https")) {
                if (endpointUrl.startsWith("https://")) {
                    endpointUrl = endpointUrl.replace("https://", "");
                }
                else if (endpointUrl.startsWith("http://")) {
                    endpointUrl = endpointUrl.replace("http://", "");
                }
                // Drops any path, e.g. "h:8443/a/b" after the scheme becomes "h:8443", which keeps
                // its port, while "h/a" becomes "h" and gets ":443" appended below.
                endpointUrl = endpointUrl.split("/")[0];
                // The regex tests for a trailing colon plus digits, so only a host without an
                // explicit port gets the default.
                if (!endpointUrl.matches(".*:\\d+$")) {
                    endpointUrl += ":443";
                }
                else {
                    LogDispatcher.debug("WKES:Pinning", "server url is already with a port");
                }
            }
            else {
                if (endpointUrl.startsWith("ftps://")) {
                    endpointUrl = endpointUrl.replace("ftps://", "");
                }
                else if (endpointUrl.startsWith("ftp://")) {
                    endpointUrl = endpointUrl.replace("ftp://", "");
                }
                // Same path stripping for FTP, e.g. "h/dir" becomes "h" and then "h:21".
                endpointUrl = endpointUrl.split("/")[0];
                if (!endpointUrl.contains(":21")) {
                    endpointUrl = endpointUrl + ":21";
                }
                else {
                    LogDispatcher.debug("WKES:Pinning", "ftp server url is already with 21");
                }
            }
        }
        LogDispatcher.debug("WKES:Pinning", "@getTrustManagers - " + endpointUrl);
        List<String> pinnedCertStrings = null;
        if (pinnedStructure != null) {
            for (final ResponseData responseStructure : pinnedStructure.getData()) {
                if (responseStructure != null) {
                    // Substring match: the first entry whose URL string contains the normalized
                    // host:port wins, and its CA list is copied so later changes to the cache do
                    // not affect this manager.
                    if (responseStructure.URL != null && responseStructure.URL.contains(endpointUrl)) {
                        pinnedCertStrings = new ArrayList<String>(responseStructure.CA);
                        break;
                    }
                }
            }
        }
        else {
            LogDispatcher.debug("WKES:Pinning", "@getTrustManagers - pinned cert store has not been formed yet!");
        }
        // Fallback when the pin list has no entry for this endpoint or has not been loaded;
        // umcUrlList must be non-null here because isEmpty is called on it directly.
        if (pinnedCertStrings == null) {
            LogDispatcher.debug("WKES:Pinning", "@getTrustManagers - UMC CASE - if url is not found in the MPS response");
            // The fallback URLs must already be in normalized host:port form to match, since
            // contains compares whole strings.
            if (umcUrlList.isEmpty() || !umcUrlList.contains(endpointUrl)) {
                pinnedCertStrings = null;
            }
            else {
                if (umcCertList == null || umcCertList.isEmpty()) {
                    return null;
                }
                pinnedCertStrings = new ArrayList<String>();
                for (final String certStringRaw : umcCertList) {
                    // Restores the spaces in the PEM header and footer and removes line breaks,
                    // giving the single-line form that pemToX509 can parse.
                    final String certStringFixed = certStringRaw.replace("-----BEGINCERTIFICATE-----", "-----BEGIN CERTIFICATE-----").replace("-----ENDCERTIFICATE-----", "-----END CERTIFICATE-----").replace("\n", "");
                    pinnedCertStrings.add(certStringFixed);
                }
            }
        }
        final TrustManager[] trustManagers = new TrustManager[1];
        if (pinnedCertStrings == null) {
            LogDispatcher.info("WKES:Pinning", "@getTrustManagers - no pinned certificate found for : " + endpointUrl);
            LogDispatcher.info("WKES:Pinning", "@getTrustManagers - strict mode applied for : " + endpointUrl);
            // A null pin list makes PinnedTrustManager throw on every server check, so connections
            // to unpinned endpoints fail rather than falling back to default trust.
            trustManagers[0] = new PinnedTrustManager(endpointUrl, null);
        }
        else {
            LogDispatcher.info("WKES:Pinning", "@getTrustManagers - found pinned certificates for : " + endpointUrl);
            trustManagers[0] = new PinnedTrustManager(endpointUrl, pinnedCertStrings);
        }
        LogDispatcher.debug("WKES:Pinning", "@getTrustManagers - done");
        return trustManagers;
    }

    /**
     * Synchronized so concurrent callers do not start overlapping queries. When the cache is
     * already filled it returns true without a network call, and it returns false only when the
     * query yields nothing.
     */
    public final synchronized boolean queryAndSaveCertificates() {
        LogDispatcher.debug("WKES:Pinning", "@queryAndSaveCertificates");
        boolean queryAndSaveResult = true;
        if (CertPinning.pinnedStructure == null) {
            final PinningResponseStructure cachePin = this.queryPinningServer();
            if (cachePin != null) {
                // The save result is only logged; a received response counts as success
                this.saveCertificates(cachePin);
            }
            else {
                LogDispatcher.debug("WKES:Pinning", "@queryAndSaveCertificates - response is null!");
                queryAndSaveResult = false;
            }
        }
        LogDispatcher.debug("WKES:Pinning", "@queryAndSaveCertificates - done");
        return queryAndSaveResult;
    }

    /**
     * Fetches the pin list synchronously and returns it. It returns null when TLS setup fails, the
     * request fails or returns a non-success code, or the body cannot be deserialized.
     */
    private PinningResponseStructure queryPinningServer() {
        LogDispatcher.debug("WKES:Pinning", "@query");
        PinningResponseStructure pinnedCertStrings = null;
        // A fresh client per query, with 30 second connect and read timeouts, which bound how long
        // the caller stays blocked below.
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
        // Restricts the connection to HTTP/1.1 only.
        client.setProtocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)));
        LogDispatcher.debug("WKES:Pinning", "@query - adding interceptor");
        // Registered as a network interceptor, so it sees the request as sent on the connection,
        // after redirects are resolved.
        client.networkInterceptors().add(new LoggingInterceptor());
        // Four hosts chosen by region and staging flag, all serving the same path; the chosen URL
        // is also passed as the hostname to the trust check below.
        final String endpoint = (Utils.isChina() ? (Utils.isStagingAllowed() ? "https://stage-pinning.vendor-cn.example" : "https://pinning.vendor-cn.example")
                : (Utils.isStagingAllowed() ? "https://stage-pinning-02.vendor.example" : "https://pinning-02.vendor.example"))
                + "/service/umc/leafcert";
        LogDispatcher.info("WKES:Pinning", "@query - url : " + endpoint);
        final SSLSocketFactory sslSocketFactory;
        // Trusts the pinning server only if it chains to the bundled main pinning certificate
        final TrustManager[] trustAllCerts = { new X509TrustManager() {
            @Override
            public final X509Certificate[] getAcceptedIssuers() {
                LogDispatcher.debug("WKES:Pinning", "--getAcceptedIssuers--");
                return new X509Certificate[0];
            }

            @Override
            public final void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                LogDispatcher.debug("WKES:Pinning", "--check CLIENT Trusted--");
            }

            // Reads the bundled PEM asset, puts it as the only entry in an empty keystore, and
            // runs the platform chain check against it, so the server chain must lead to that one
            // certificate.
            @Override
            public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                LogDispatcher.debug("WKES:Pinning", "--check SERVER Trusted--");
                final Context ctx = ContextHolder.getContext();
                StringBuilder sb = new StringBuilder();
                BufferedReader r = null;
                InputStream input = null;
                try {
                    final String mainCertFileName = CertPinning.getMainCertFileName();
                    // In the China region the CN asset is used regardless of staging; otherwise
                    // the staging or production name chosen at class load applies.
                    final String certFileName = Utils.isChina() ? "MAIN_PINNING_SERVER_CERT_CN.PEM" : mainCertFileName;
                    input = ctx.getAssets().open(certFileName);
                    r = new BufferedReader(new InputStreamReader(input));
                    String line;
                    // Lines are appended without separators, so a multi-line PEM asset becomes the
                    // single line that pemToX509 expects.
                    while ((line = r.readLine()) != null) {
                        sb.append(line);
                    }
                }
                catch (Throwable th) {
                    LogDispatcher.debug("WKES:Pinning", "Caught exception while reading the MAIN PINNING SERVER CERT : " + th.getMessage());
                    th.printStackTrace();
                    throw new CertificateException("Failed to read main pinning cert");
                }
                finally {
                    if (r != null) {
                        try {
                            r.close();
                        }
                        catch (IOException ex) {}
                    }
                    if (input != null) {
                        try {
                            input.close();
                        }
                        catch (IOException ex2) {}
                    }
                }
                // A failed asset read has already thrown above, so reaching here means the whole
                // file was read.
                final String caCertificateString = sb.toString();
                final X509Certificate x509CaCertificate = CertPinning.parseCertificate(caCertificateString);
                if (x509CaCertificate == null) {
                    LogDispatcher.debug("WKES:Pinning", "Fail converting the main pem cert to X509!");
                    throw new CertificateException("Failed to convert main pem to X509!");
                }
                // An empty chain throws IllegalArgumentException rather than CertificateException.
                if (chain.length == 0) {
                    LogDispatcher.debug("WKES:Pinning", "--check SERVER Trusted-- ...... SERVER DOES NOT PROVIDE A CERTIFICATE CHAIN!");
                    throw new IllegalArgumentException("This server does not provide a certificate chain");
                }
                try {
                    LogDispatcher.debug("WKES:Pinning", "--check SERVER Trusted-- ...... performing customary SSL/TLS checks...");
                    final TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance("X509");
                    // An empty BKS keystore, made by loading from null, that holds only the
                    // bundled certificate, so the platform's system roots play no part in this
                    // check.
                    final KeyStore localKeystore = KeyStore.getInstance("BKS");
                    localKeystore.load(null, null);
                    localKeystore.setCertificateEntry("THE_MASTER_ALIAS", x509CaCertificate);
                    defaultTrustManagerFactory.init(localKeystore);
                    final TrustManager[] x509trustManagers = defaultTrustManagerFactory.getTrustManagers();
                    for (final TrustManager x509trustManagerOriginal : x509trustManagers) {
                        // Each manager from the factory must accept the chain; any exception from
                        // them is turned into a CertificateException below.
                        new X509TrustManagerExtensions((X509TrustManager)x509trustManagerOriginal).checkServerTrusted(chain, authType, endpoint);
                    }
                }
                catch (Exception ex5) {
                    ex5.printStackTrace();
                    LogDispatcher.debug("WKES:Pinning", "--check SERVER Trusted-- exception when performing customary SSL/TLS check! : " + ex5.getMessage());
                    LogDispatcher.debug("WKES:Pinning", "--check SERVER Trusted-- ...... SERVER IS NOT TRUSTED! failed customary SSL/TLS check!");
                    throw new CertificateException("Server certificate does not pass SSL/TLS check");
                }
                LogDispatcher.debug("WKES:Pinning", "--check SERVER Trusted-- ...... SERVER IS TRUSTED");
            }
        } };
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Installs the pinning trust manager as the only trust source for this client's TLS
            // connections.
            sslContext.init(null, trustAllCerts, null);
            sslSocketFactory = sslContext.getSocketFactory();
            // Hostname checking stays on alongside the custom trust manager.
            client.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
            client.setSslSocketFactory(sslSocketFactory);
        }
        catch (Throwable th2) {
            th2.printStackTrace();
            LogDispatcher.debug("WKES:Pinning", "@query - exception : " + th2.getMessage());
            return pinnedCertStrings;
        }
        // The thread is created only if absent and is quit and cleared after each query, so each
        // call starts with a new thread.
        if (this.pinThread == null) {
            this.pinThread = new HandlerThread("Pin getter");
        }
        this.pinThread.start();
        this.queryDone = new ConditionVariable(false);
        // The request runs on the handler thread while the calling thread waits on queryDone
        // below.
        new Handler(this.pinThread.getLooper()).post(new Runnable() {
            @Override
            public final void run() {
                try {
                    LogDispatcher.debug("WKES:Pinning", "@query - querying with OKHTTP....");
                    final Request request = new Request.Builder().url(endpoint).method("GET", null).build();
                    final Response response = client.newCall(request).execute();
                    if (response != null) {
                        final int code = response.code();
                        final boolean isOk = response.isSuccessful();
                        LogDispatcher.debug("WKES:Pinning", "@query - code : " + code);
                        LogDispatcher.debug("WKES:Pinning", "@query - successful? : " + isOk);
                        if (isOk) {
                            // Only a successful response body is parsed; a non-success code leaves
                            // the cache unchanged, which is null when called from
                            // queryAndSaveCertificates.
                            final String payload = response.body().string();
                            LogDispatcher.debug("WKES:Pinning", "@onSuccess - queryAndSaveCertificates");
                            LogDispatcher.debug("WKES:Pinning", "@onSuccess - deserializing....");
                            // Built with the same Gson settings as readPinnedCerts and
                            // saveCertificates so the stored JSON round-trips the same way.
                            final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().disableHtmlEscaping().create();
                            try {
                                // Writes the result straight into the static cache, which
                                // queryPinningServer reads back once the wait ends.
                                CertPinning.pinnedStructure = gson.fromJson(payload, PinningResponseStructure.class);
                            }
                            catch (Throwable throwable) {
                                LogDispatcher.debug("WKES:Pinning", "@onSuccess, got exception during deserializing object");
                                throwable.printStackTrace();
                                CertPinning.pinnedStructure = null;
                            }
                            LogDispatcher.debug("WKES:Pinning", "@onSuccess - deserializing....done");
                        }
                        else {
                            LogDispatcher.debug("WKES:Pinning", "@onFailure - queryAndSaveCertificates");
                        }
                    }
                    else {
                        LogDispatcher.debug("WKES:Pinning", "@query - Null Response !");
                    }
                }
                catch (Throwable throwable2) {
                    LogDispatcher.debug("WKES:Pinning", "@query - got exception : " + throwable2.getMessage());
                    CertPinning.pinnedStructure = null;
                    throwable2.printStackTrace();
                }
                // Reached on every path because all throwables are caught above; without this the
                // caller's block would never return.
                CertPinning.this.queryDone.open();
            }
        });
        // Blocks the calling thread until the request finishes or fails, for up to the client
        // timeouts set above.
        this.queryDone.block();
        this.pinThread.quit();
        this.pinThread = null;
        LogDispatcher.debug("WKES:Pinning", "@query - done");
        // Returns the same object held in the static cache, so saveCertificates later edits the
        // cached structure in place.
        pinnedCertStrings = CertPinning.pinnedStructure;
        return pinnedCertStrings;
    }

    /**
     * Decodes the stored copy written by saveCertificates. It returns null when nothing is stored,
     * and a malformed stored value makes Gson throw, which is not caught here.
     */
    private PinningResponseStructure readPinnedCerts() {
        LogDispatcher.debug("WKES:Pinning", "@readPinnedCerts");
        // Mode 0 is MODE_PRIVATE, so the preferences are visible to this app only.
        final SharedPreferences p = ContextHolder.getContext().getSharedPreferences("pintrust", 0);
        PinningResponseStructure storedStructure = null;
        final String base64Store = p.getString("shelf", "");
        if (!base64Store.equals("")) {
            // Flag 2 is NO_WRAP, matching the encoding used in saveCertificates.
            final byte[] rawKeyStore = Base64.decode(base64Store, 2);
            final String stringKeyStore = new String(rawKeyStore);
            if (Utils.isStagingAllowed()) {
                // Logs the full stored JSON only in staging builds.
                ChunkedLog.debugChunked("WKES:Pinning", "@readPinnedCerts : " + stringKeyStore);
            }
            final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().disableHtmlEscaping().create();
            storedStructure = gson.fromJson(stringKeyStore, PinningResponseStructure.class);
            LogDispatcher.debug("WKES:Pinning", "@readPinnedCerts - done");
        }
        else {
            LogDispatcher.debug("WKES:Pinning", "@readPinnedCerts - done. Null.");
        }
        return storedStructure;
    }

    /**
     * Flattens every CA string to one line and persists the JSON as Base64 under the key read by
     * readPinnedCerts. It returns false and stores nothing when the data list is empty.
     */
    private boolean saveCertificates(final PinningResponseStructure structure) {
        LogDispatcher.debug("WKES:Pinning", "@savePinnedCerts");
        final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().disableHtmlEscaping().create();
        boolean saveResult = false;
        final List<ResponseData> data = structure.getData();
        if (!data.isEmpty()) {
            for (final ResponseData childElement : data) {
                final ArrayList<String> tempCaList = new ArrayList<String>();
                for (final String ca : childElement.CA) {
                    // Removing line breaks lets pemToX509, which reads only the first line, see
                    // the whole certificate; this also changes the cached structure, since it is
                    // the same object.
                    final String caInfo = ca.trim().replaceAll("\n", "");
                    tempCaList.add(caInfo);
                }
                // Replaces each entry's CA list in place, so the structure that is saved and the
                // one in memory both hold the flattened strings.
                childElement.CA = tempCaList;
            }
            final String rawKeyStore = gson.toJson(structure);
            // NO_WRAP keeps the Base64 value on a single line.
            final String base64Store = Base64.encodeToString(rawKeyStore.getBytes(), 2);
            final SharedPreferences p = ContextHolder.getContext().getSharedPreferences("pintrust", 0);
            final SharedPreferences.Editor editor = p.edit();
            editor.putString("shelf", base64Store);
            // apply writes asynchronously, so saveResult reports that the write was queued, not
            // that it reached storage.
            editor.apply();
            saveResult = true;
        }
        else {
            LogDispatcher.debug("WKES:Pinning", "@savePinnedCerts - not saving since data is empty");
        }
        LogDispatcher.debug("WKES:Pinning", "@savePinnedCerts - saveResult : " + saveResult);
        return saveResult;
    }

    /**
     * Parses one PEM certificate from a string and returns null on null input or any failure,
     * never throwing.
     */
    private static X509Certificate pemToX509(final String cert) {
        LogDispatcher.debug("WKES:Pinning", "@pemToX509");
        X509Certificate cer = null;
        if (cert == null) {
            LogDispatcher.error("WKES:Pinning", "@pemToX509 - Cert String is Null!");
            return null;
        }
        try {
            final CertificateFactory fact = CertificateFactory.getInstance("X.509");
            final BufferedReader r = new BufferedReader(new StringReader(cert));
            final String beginCert = "-----BEGIN CERTIFICATE-----";
            final String endCert = "-----END CERTIFICATE-----";
            byte[] decoded = null;
            // Stored certificates are kept on a single line
            String s = r.readLine();
            // Only the first line is read. For a multi-line PEM that line is just the header,
            // which strips to an empty string, decodes to no bytes and fails to parse, so the
            // result is null.
            if (s != null) {
                if (s.startsWith(beginCert)) {
                    s = s.substring(beginCert.length());
                }
                // Everything from the end marker onward is cut, so only the Base64 body between
                // the markers is decoded.
                if (s.endsWith(endCert) || s.contains(endCert)) {
                    s = s.substring(0, s.indexOf(endCert));
                }
                // Flag 0 is the default decoder, which also accepts text that contains line
                // breaks.
                decoded = Base64.decode(s.trim(), 0);
            }
            if (decoded != null) {
                // A decoded body that is not a valid certificate throws here and is caught below,
                // giving null.
                cer = (X509Certificate)fact.generateCertificate(new ByteArrayInputStream(decoded));
                return cer;
            }
            return null;
        }
        catch (Throwable th) {
            LogDispatcher.debug("WKES:Pinning", "@pemToX509 - Exception: " + th.getMessage());
            th.printStackTrace();
            return null;
        }
    }
    

    /**
     * Trust manager bound to one endpoint. It accepts a server only if the platform's default
     * trust check passes and the leaf certificate's public key equals the key of one of the pinned
     * certificates.
     */
    public static final class PinnedTrustManager implements X509TrustManager
    {

        /**
         * Single-line PEM strings; null or empty means no server is ever accepted.
         */
        public List<String> pinnedCerts;
        /**
         * Normalized host:port, used both in log lines and as the hostname passed to the platform
         * chain check.
         */
        public String endpointUrl;

        public PinnedTrustManager(final String serverUrl, final List<String> targetPinnedCerts)
        {
            endpointUrl = serverUrl;
            pinnedCerts = targetPinnedCerts;
        }

        /**
         * Returns no accepted issuers.
         */
        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl + "] --getAcceptedIssuers--");
            return new X509Certificate[0];
        }

        /**
         * Only logs and never rejects a client.
         */
        @Override
        public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            LogDispatcher.debug("WKES:Pinning",
                       "CustomTrustManager[endpointUrl:" + endpointUrl + "] --check CLIENT Trusted--");
        }

        /**
         * Runs two checks in order: the full chain must pass the platform default trust store,
         * then the leaf key must match a pin. Any failure throws, and a missing pin list throws at
         * the end.
         */
        @Override
        public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl + "] --check SERVER Trusted--");

            X509Certificate x509LeafCertificate = null;
            final PublicKey leafPublicKey;

            if (pinnedCerts != null && !pinnedCerts.isEmpty()) {
                // An empty chain is rejected with IllegalArgumentException before any trust check
                // runs.
                if (chain.length == 0) {
                    LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                            + "] --check SERVER Trusted-- ...... SERVER DOES NOT PROVIDE A CERTIFICATE CHAIN!");
                    throw new IllegalArgumentException("[pinning]This server does not provide a certificate chain");
                }

                List<X509Certificate> y_OriginalCertChainList = null;
                try {
                    LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                            + "] --check SERVER Trusted-- ...... performing customary SSL/TLS checks...");
                    final TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance("X509");
                    // Initializing with a null keystore selects the platform default trust store.
                    defaultTrustManagerFactory.init((KeyStore)null);
                    final TrustManager[] x509trustManagers = defaultTrustManagerFactory.getTrustManagers();
                    List<X509Certificate> x509LeafList = null;
                    for (final TrustManager x509trustManagerOriginal : x509trustManagers) {
                        // The returned list is the verified chain, leaf first; when several
                        // managers are present, only the last one's result is kept.
                        x509LeafList = new X509TrustManagerExtensions((X509TrustManager)x509trustManagerOriginal).checkServerTrusted(chain, authType, endpointUrl);
                    }
                    y_OriginalCertChainList = x509LeafList;
                }
                catch (Exception ex) {
                    LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                            + "] --check SERVER Trusted-- exception when performing customary SSL/TLS check! : "
                            + ex.getMessage());
                    LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                            + "] --check SERVER Trusted-- ...... SERVER IS NOT TRUSTED! failed customary SSL/TLS check!");
                    throw new CertificateException("[pinning]Server certificate does not pass SSL/TLS check");
                }
                LogDispatcher.debug("WKES:Pinning", "WITH LEAF 509");
                // Guards the get(0) below against a null or empty verified chain.
                if (y_OriginalCertChainList == null || y_OriginalCertChainList.size() == 0) {
                    LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                            + "] --check SERVER Trusted-- ...... SERVER DOES NOT PROVIDE A CERTIFICATE CHAIN!");
                    throw new IllegalArgumentException("[pinning]This server does not provide a certificate chain");
                }

                // Only the leaf's key is pinned, so a pinned entry must be the leaf certificate
                // itself or carry the same public key.
                x509LeafCertificate = y_OriginalCertChainList.get(0);
                leafPublicKey = x509LeafCertificate.getPublicKey();
                boolean serverTrusted = false;
                LogDispatcher.debug("WKES:Pinning", "Comparing Pub Key");
                // Pinned strings that fail to parse yield null and are skipped, so one bad entry
                // does not block matching against the others.
                for (final String pinnedCert : pinnedCerts) {
                    final X509Certificate x509PinnedCertificate = CertPinning.parseCertificate(pinnedCert);
                    // Public key equality is the pin test; the first match accepts the server and
                    // ends the loop.
                    if (x509PinnedCertificate != null && leafPublicKey.equals(x509PinnedCertificate.getPublicKey())) {
                        serverTrusted = true;
                        break;
                    }
                }
                if (!serverTrusted) {
                    LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                            + "] --check SERVER Trusted-- ...... SERVER IS NOT TRUSTED!");
                    throw new CertificateException("[pinning]This server does not have the correct certificate");
                }
                return;
            }
            // Reached only when the pin list is null or empty, which is the strict mode set up in
            // getTrustManagers.
            LogDispatcher.debug("WKES:Pinning", "CustomTrustManager[endpointUrl:" + endpointUrl
                    + "] --check SERVER Trusted-- SERVER IS NOT TRUSTED. NO CERT FOR " + endpointUrl);
            throw new CertificateException("[pinning]No trusted certificate for : " + endpointUrl);
        }
    }

    /**
     * Logs the URL, connection and headers of each request and its response, and the elapsed time
     * between them; it does not change either one.
     */
    public final class LoggingInterceptor implements Interceptor
    {

        @Override
        public final Response intercept(final Interceptor.Chain chain) throws IOException {
            final Request request = chain.request();
            // nanoTime is monotonic, so the difference below is an elapsed time unaffected by
            // clock changes.
            final long requestStartTime = System.nanoTime();
            LogDispatcher.debug("WKES:Pinning", "@intercept -> ======== START request ========");
            LogDispatcher.debug("WKES:Pinning", "@intercept request - time : " + requestStartTime);
            LogDispatcher.debug("WKES:Pinning", "@intercept request - url : " + request.urlString());
            LogDispatcher.debug("WKES:Pinning", "@intercept request - on connection : " + chain.connection());
            LogDispatcher.debug("WKES:Pinning", "@intercept request - headers : " + request.headers());
            LogDispatcher.debug("WKES:Pinning", "@intercept -> ======== END request ========");
            final Response response = chain.proceed(request);
            final long responseStartTime = System.nanoTime();
            LogDispatcher.debug("WKES:Pinning", "@intercept -> ======== START response ========");
            LogDispatcher.debug("WKES:Pinning", "@intercept response - time : " + responseStartTime);
            // Nanoseconds divided by one million give milliseconds, e.g. 250,000,000 ns is logged
            // as 250.0.
            LogDispatcher.debug("WKES:Pinning", "@intercept response - time taken : " + (double)(responseStartTime - requestStartTime) / 1000000.0);
            LogDispatcher.debug("WKES:Pinning", "@intercept response - url : " + response.request().urlString());
            LogDispatcher.debug("WKES:Pinning", "@intercept response - headers : " + response.headers());
            LogDispatcher.debug("WKES:Pinning", "@intercept -> ======== END response ========");
            return response;
        }
    }
}
