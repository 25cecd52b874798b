/*
 * Looks up the enrollment profile for this device on the gateway endpoint cached under "segd-api"
 * and keeps the parsed result. Callers store the lookup keys (profile id, email address or device
 * identifiers) in the public fields. When no endpoint is cached, the shared instance registers
 * itself as a GSLB listener and starts a lookup, and the GSLB_SEG_LOOKUP success callback picks
 * the request from those fields. The GET /profiles response is parsed into profileContainer, a 401
 * body can supply a nonce and auk, and getProfileUrls later reads the stored container.
 */
package com.samsung.android.knox.sdk.kesw.server;

import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.knox.sdk.kesw.constants.ServerConstants;
import com.samsung.android.knox.sdk.kesw.context.ContextHolder;
import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider;
import com.samsung.android.knox.sdk.kesw.models.gateway.Management;
import com.samsung.android.knox.sdk.kesw.models.gateway.ProfileContainer;
import com.samsung.android.knox.sdk.kesw.models.gateway.ProfileInfo;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * GatewayManager starts the gslb lookup when no endpoint is cached.
 * Uses the cached endpoint to do the profile lookup and keeps the parsed profile container.
 *
 */


public final class ServerConfig extends OperationDispatcher implements OperationListener {
    public static String TAG = "WKES:GatewayManager";
    /**
     * JSON keys read from a failed response body by parseNonceResponse.
     */
    public final String nonceKey = "nonce";
    public final String aukKey = "auk";
    /**
     * Set only by processProfileInfoResponse after a successful profile lookup; a failed parse
     * leaves the previous value.
     */
    public ProfileContainer profileContainer;
    /**
     * Device identifiers used for the lookup when neither a profile id nor an email address is
     * set; like the other lookup keys, they must be assigned before the GSLB lookup completes.
     */
    public List<String> meiList;
    public String mSerialNumber;
    public List<String> imeiList;
    public String profileId;
    public String emailAddress;
    public AsyncNetworkClient httpClient;
    public List<String> profileUrls = null;
    /**
     * PEM strings of the profile whose handle URL matched excludeUrl in getProfileUrls; left
     * unchanged when no profile matches.
     */
    public List<String> pinnedCertificates = null;
    /**
     * Filled from a 401 response body and cleared before each device-identifier lookup.
     */
    public String nonce;
    public String auk;

    public ServerConfig() {
    }

    /**
     * Create the async networkclient using the GSLB endpoint
     */


    private void initHttpClient() {
        // Without a cached endpoint no client is built; the shared instance, which need not be
        // this one, is registered so its GSLB_SEG_LOOKUP callback retries the lookup.
        String gatewayUrl = GSLBManager.getCachedEndpoint(ContextHolder.getContext(), "segd-api");
        LogDispatcher.debug(TAG, "httpclient: segurl:" + gatewayUrl);
        if (gatewayUrl == null) {
            LogDispatcher.debug(TAG, "Need to do GSLB lookup again!");
            GSLBManager.Singleton.getInstance().addListener(GatewayManagerHolder.getInstance());
            GSLBManager.Singleton.getInstance().lookup(ContextHolder.getContext(), "segd-api");
            return;
        }
        LogDispatcher.debug(TAG, "Gateway_url " + gatewayUrl);
        httpClient = new AsyncNetworkClient(gatewayUrl, (byte) 0);
    }

    /**
     * Creates the client on the ds/v1 endpoint; returns false when a GSLB lookup had to be started.
     */
    private boolean initMutualAuthClient() {
        String gatewayUrl = GSLBManager.getCachedEndpoint(ContextHolder.getContext(), "segd-api");
        LogDispatcher.debug(TAG, "@getHttpClientV1WithMutualAuth segurl:" + gatewayUrl);
        if (gatewayUrl == null) {
            LogDispatcher.debug(TAG, "Need to do GSLB lookup again!");
            GSLBManager.Singleton.getInstance().addListener(GatewayManagerHolder.getInstance());
            GSLBManager.Singleton.getInstance().lookup(ContextHolder.getContext(), "segd-api");
            return false;
        }
        // Swaps a trailing version segment for the mutual-auth path, so an endpoint ending in /v3
        // becomes one ending in /ds/v1; an endpoint without such a suffix is used as is.
        gatewayUrl = gatewayUrl.replaceFirst("v[2,3]$", "ds/v1");
        LogDispatcher.debug(TAG, "GETTING MUTUAL AUTH CLIENT... Gateway_url:" + gatewayUrl);
        ContextHolder.getContext();
        httpClient = new AsyncNetworkClient(gatewayUrl);
        return true;
    }

    /**
     * Function to parse nonce response.
     *
     * @param response response from server
     * @param sc       status code of the response
     * @return the status code, or 400 when the response has no nonce
     */
    int parseNonceResponse(String response, int sc) {
        // Keeps the caller's status unless the body is JSON without a nonce: a 401 body of
        // {"nonce":"n","auk":"k"} stores both and returns 401, while {} returns 400. A null body
        // or malformed JSON leaves nonce and auk untouched and returns sc.
        int statusCode = sc;
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if (json.has(nonceKey)) {
                    nonce = json.getString(nonceKey);
                } else
                    statusCode = 400;

                if (json.has(aukKey)) {
                    auk = json.getString(aukKey);
                }
            }

        } catch (JSONException e) {
            LogDispatcher.error(TAG, "error to get nonce or auk from server");
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * Calls asyncnetwork client do a GET on profile lookup API to server  with supplied params.
     * Notifies registered listener of success/failure on receiving response.
     *
     * @param parameters     optional parameters used for request builder eg. token , emailaddress  etc.
     * @param requestContext value of the Attestation-Nonce header, or null
     */
    private void lookupProfile(final Map<String, String> parameters, final String requestContext) {

        // The callback is tied to GET_PROFILE, with this instance as its listener and the current
        // thread's looper.
        final AsyncResponseCallback callback = new AsyncResponseCallback(NetworkOperation.GET_PROFILE, this, Looper.myLooper()) {
            @Override
            public final void onFailure(final Request request, final IOException e) {
                // A message starting with "[pinning]" maps to 8801; any other message, or none,
                // maps to -1001.
                String message = e != null ? e.getMessage() : null;
                LogDispatcher.errorWithThrowable(ServerConfig.TAG, "ProfileLookup :: error from async client: " + request.toString() + ", exception: " + message, e);
                // pinning failures get their own status code
                super.onFailure(message != null && message.startsWith("[pinning]") ? 8801 : -1001, message);
            }

            @Override
            public final void onResponse(final Response response) {
                try {
                    int statusCode = response.code();
                    ResponseBody body = response.body();
                    // An OkHttp body can be read only once, so it is read here and the same string
                    // goes both to parsing and to the callback.
                    String responseBody = body != null ? body.string() : null;
                    if (response.isSuccessful()) {
                        // Parsing runs before onSuccess so profileContainer is already set when
                        // success is reported.
                        processProfileInfoResponse(ServerConfig.this, responseBody);
                        super.onSuccess(statusCode, responseBody);
                        return;
                    }
                    // Only a 401 consults the body for a nonce, which may turn it into 400; other
                    // codes, such as 404, pass through unchanged.
                    super.onFailure(statusCode == 401 ? ServerConfig.this.parseNonceResponse(responseBody, statusCode) : statusCode, responseBody);
                } catch (IOException e) {
                    LogDispatcher.error(ServerConfig.TAG, "IOException: " + e.getMessage());
                    // A failure while reading the body reports -1 with no body.
                    super.onFailure(-1, null);
                }
            }
        };
        // The Attestation-Nonce header is only added when a value is given; every call in this
        // class passes null.
        if (requestContext != null) {
            httpClient.requestBuilder.addHeader("Attestation-Nonce", requestContext);
        }
        LogDispatcher.debug("WKES:AsyncNetworkClient", "URL: " + httpClient.buildUrl("/profiles"));
        HttpUrl profilesUrl = HttpUrl.parse(httpClient.buildUrl("/profiles"));
        // If the built URL does not parse, no request is sent and the callback never runs.
        if (profilesUrl != null) {
            HttpUrl.Builder urlBuilder = profilesUrl.newBuilder();
            if (parameters != null) {
                // Each parameter becomes a query parameter, so {id=p1} gives /profiles?id=p1.
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request request = httpClient.requestBuilder.url(urlBuilder.build()).build();
            // OkHttp's enqueue runs the call on another thread, so this method returns before any
            // response arrives.
            httpClient.client.newCall(request).enqueue(new AsyncNetworkClient.ResponseCallbackAdapter(callback));
            LogDispatcher.info("WKES:AsyncNetworkClient", "Get request sent: " + httpClient.buildUrl("/profiles"));
        }
    }

    @Override
    public final void onOperationSucceeded(NetworkOperation operation) {
        LogDispatcher.debug(TAG, "Network oper succeeded and called back to observer Gatewaymanager: " + operation);
        switch (operation) {
            case GSLB_SEG_LOOKUP: {
                // The listener is removed first so a later GSLB result does not trigger another
                // retry. The branches below try profile id with email, then profile id alone, then
                // email alone, then device identifiers, and the first case whose fields are set
                // wins.
                GSLBManager.Singleton.getInstance().removeListener(GatewayManagerHolder.getInstance());
                LogDispatcher.debug(TAG, "Retrying profile lookup after gslb...");
                final String profile_id = profileId;
                final String email_addr = emailAddress;
                if (profile_id != null && email_addr != null) {
                    LogDispatcher.debug("WKES:" + TAG, "Starting profilelookup prof id:" + profile_id + " email addr:" + email_addr);
                    emailAddress = email_addr;
                    profileId = profile_id;
                    // Profile-id lookups use the mutual-auth client; if the endpoint is gone
                    // again, initMutualAuthClient restarts GSLB and nothing is sent here.
                    if (initMutualAuthClient()) {
                        Map<String, String> requestParams = new HashMap<>();
                        // An empty email is left out, so only the id is sent.
                        if (email_addr != null && !email_addr.isEmpty()) {
                            requestParams.put("emailAddress", email_addr);
                        }
                        requestParams.put("id", profile_id);
                        LogDispatcher.verbose(TAG, "request_params:" + requestParams.toString());
                        lookupProfile(requestParams, null);
                    }
                } else if (profile_id != null) {
                    LogDispatcher.debug(TAG, "Starting profilelookup id: " + profile_id);
                    profileId = profile_id;
                    if (initMutualAuthClient()) {
                        Map<String, String> requestParams = new HashMap<>();
                        requestParams.put("id", profile_id);
                        LogDispatcher.verbose(TAG, "request_params:" + requestParams.toString());
                        lookupProfile(requestParams, null);
                    }
                } else if (email_addr != null) {
                    LogDispatcher.debug(TAG, "Starting profilelookup: ");
                    emailAddress = email_addr;
                    profileId = null;
                    // Email and identifier lookups use the plain client. The endpoint is read
                    // again so nothing is sent when initHttpClient had to start another GSLB
                    // lookup.
                    initHttpClient();
                    String gatewayUrl = GSLBManager.getCachedEndpoint(ContextHolder.getContext(), "segd-api");
                    if (gatewayUrl != null) {
                        Map<String, String> requestParams = new HashMap<>();
                        requestParams.put("emailAddress", email_addr);
                        LogDispatcher.verbose(TAG, "request_params:" + requestParams.toString());
                        lookupProfile(requestParams, null);
                    }
                } else if (imeiList != null || meiList != null || mSerialNumber!=null) {
                    List<String> local_meiList = meiList;
                    List<String> local_imeiList = imeiList;
                    String serial= mSerialNumber;
                    LogDispatcher.debug(TAG, "Starting ProfileLookupAttestation: ");
                    meiList = local_meiList;
                    imeiList = local_imeiList;
                    mSerialNumber = serial;
                    // Profile id, email, nonce and auk are cleared for this lookup, while the
                    // identifier fields keep their values.
                    profileId = null;
                    emailAddress = null;
                    nonce = null;
                    auk = null;
                    initHttpClient();
                    String gatewayUrl = GSLBManager.getCachedEndpoint(ContextHolder.getContext(), "segd-api");
                    if (gatewayUrl != null) {
                        Map<String, String> requestParams = new HashMap<>();
                        // Null or empty lists are omitted, and the others are joined with commas,
                        // so [m1, m2] gives mei=m1,m2; the serial number is added whenever it is
                        // set.
                        if ( local_meiList !=null && local_meiList.size()>0)
                            requestParams.put("mei", TextUtils.join(",", meiList));
                        if ( local_imeiList !=null && local_imeiList.size()>0)
                            requestParams.put("imei", TextUtils.join(",", imeiList));
                        if (serial != null ) {
                            requestParams.put("serialNumber", mSerialNumber);
                        }
                        LogDispatcher.verbose(TAG, "request_params:" + requestParams.toString());
                        lookupProfile(requestParams, null);
                    }
                }
                break;
            }
            case BULK_RESULT: {
                // The shared instance removes itself from its own listeners and reports success as
                // 200 with an empty message.
                GatewayManagerHolder.getInstance().removeListener(GatewayManagerHolder.getInstance());
                DeviceInfoProvider.notifyResult(200, "");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onOperationFailed(NetworkOperation networkOperation, NetworkOperation.ReturnCode response, int statusCode) {
        LogDispatcher.debug(TAG, "Network operation failed and called back to observer GatewayManager:" + statusCode);
        // Any failure detaches the shared instance from GSLB, so a failed GSLB lookup is not
        // retried here. BULK_RESULT also reports its status code, and every failure is then passed
        // on through notifyOperationResult.
        GSLBManager.Singleton.getInstance().removeListener(GatewayManagerHolder.getInstance());
        if (networkOperation.equals(NetworkOperation.BULK_RESULT)) {
            GatewayManagerHolder.getInstance().removeListener(GatewayManagerHolder.getInstance());
            DeviceInfoProvider.notifyResult(statusCode, "");
        }
        notifyOperationResult(networkOperation, response, statusCode);
    }

    public final List<String> getProfileUrls(final String excludeUrl) {
        // The field is reset to an empty list first, but null is returned when there is no
        // container or it has no profiles.
        profileUrls = new ArrayList<>();
        if (profileContainer == null || profileContainer.getElements() == null || profileContainer.getElements().size() == 0) {
            return null;
        }

        List<ProfileInfo> profiles = profileContainer.getElements();
        if (profiles != null && !profiles.isEmpty()) {
            // kept across profiles: a profile without primary service repeats the previous one
            String primaryService = null;
            // Each profile adds a pair, its handle URL and then the primary service, both as
            // host:port, and the loop stops after the profile whose handle URL equals excludeUrl.
            // For example, profiles A (MDM a, primary p) and B (MDM b, no primary) with excludeUrl
            // b:443 give [a:443, p:443, b:443, p:443].
            for (final ProfileInfo profile : profiles) {
                String usedHandleUrl;
                // A profile without authentication adds excludeUrl itself and ends the list.
                if (profile.getAuthentication() == null) {
                    profileUrls.add(excludeUrl);
                    break;
                }

                // Proxy-scheme profiles are reached through their proxy service URL, all others
                // through their MDM URL.
                if (profile.getAuthentication().getScheme() == ServerConstants.AUTH_SCHEME.PROXY) {
                    usedHandleUrl = ServerConfig2.normalizeServerUrl(profile.getProxyServiceUrl());
                } else {
                    usedHandleUrl = ServerConfig2.normalizeServerUrl(profile.getMdmUrl());
                }
                profileUrls.add(usedHandleUrl);

                if (profile.getManagement() != null && profile.getManagement().getPrimaryService() != null) {
                    primaryService = ServerConfig2.normalizeServerUrl(profile.getManagement().getPrimaryService().getHref());
                }
                profileUrls.add(primaryService);
                if (usedHandleUrl.equals(excludeUrl)) {
                    if (profile.getManagement() != null) {
                        // Pinned certificates are taken only from the matching profile, and only
                        // when it has management data.
                        pinnedCertificates = new ArrayList<>();
                        for (final Management.Certificate pinnedCertificate : profile.getManagement().getPinnedCertificates()) {
                            pinnedCertificates.add(pinnedCertificate.getPem());
                        }
                    }
                    break;
                }
            }
        }
        return profileUrls;
    }

    public static final class GatewayManagerHolder {
        /**
         * Shared instance registered as the GSLB listener and used for BULK_RESULT handling.
         */
        public static final ServerConfig INSTANCE = new ServerConfig();

        public static ServerConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Converts json response to java object
     *
     * @param serverConfig instance receiving the parsed profile container
     * @param response     response from server
     */
    public static void processProfileInfoResponse(ServerConfig serverConfig, final String response) {
        // A null or empty response, or a parse failure, leaves profileContainer as it was;
        // fromJson2 wraps parse errors in IOException, which is only logged here.
        try {
            if (response != null && response.length() != 0) {
                LogDispatcher.debug(TAG, "Converting profileinfo to json");
                serverConfig.profileContainer = ServerConfig2.fromJson2(response, ProfileContainer.class);
                LogDispatcher.debug(TAG, "Converted" + serverConfig.profileContainer);
            } else {
                LogDispatcher.debug(TAG, "ProfileInfo response null or empty");
            }
        } catch (final IOException ex) {
            LogDispatcher.debug(TAG, "processProfileInfoResponse: " + ex.getMessage());
        }
    }
}
