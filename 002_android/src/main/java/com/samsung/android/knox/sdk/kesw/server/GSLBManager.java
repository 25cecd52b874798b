/*
 * Finds service endpoints through a GSLB lookup. lookup picks a lookup host from the stored
 * country and the staging flag, builds a signed JSON body, and POSTs it asynchronously to
 * lookupPath plus the service name. On a 2xx reply, processLookupResponse saves the first matching
 * https endpoint under the service name in SharedPreferences named by logTag; getCachedEndpoint
 * reads it back. Outcomes reach OperationDispatcher listeners as NetworkOperation results on the
 * caller's looper, or the main looper if the caller has none. gslbUrl and networkClient are
 * overwritten by each lookup on the shared instance.
 */
package com.samsung.android.knox.sdk.kesw.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.samsung.android.knox.sdk.kesw.context.ContextHolder;
import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider;
import com.samsung.android.knox.sdk.kesw.models.gslb.LookupServiceError;
import com.samsung.android.knox.sdk.kesw.models.gslb.LookupServiceResponse;
import com.samsung.android.knox.sdk.kesw.server.security.SecureDataGenerator;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;
import com.samsung.android.knox.sdk.kesw.utilities.Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public final class GSLBManager extends OperationDispatcher {
    /**
     * logTag is also the SharedPreferences file name for cached endpoints, so changing it orphans
     * endpoints already saved.
     */
    public static String logTag;
    public static String gslbUrl;
    public static String lookupPath;
    public AsyncNetworkClient networkClient;

    /**
     * Holder class: the JVM creates the instance once, on first use of Singleton, under its
     * class-initialization locking.
     */
    public static final class Singleton {
        public static final GSLBManager instance;

        static {
            instance = new GSLBManager((byte) 0);
        }

        public static GSLBManager getInstance() {
            return instance;
        }
    }

    static {
        logTag = "GSLBManager";
        gslbUrl = "";
        lookupPath = "/KnoxGSLB/v2/lookup/";
    }

    public GSLBManager() {
        this.networkClient = null;
    }

    public GSLBManager(byte b) {
        this();
    }

    public static GSLBManager getInstance() {
        return Singleton.getInstance();
    }

    public final void lookup(Context context, String serviceName) {
        LogDispatcher.debug("WKES:" + logTag, "Lookup for " + serviceName);
        // The country comes from the "BulkEnrollment" preferences of ContextHolder's context, not
        // from the context argument.
        SharedPreferences sharedPreferences = ContextHolder.getContext().getSharedPreferences("BulkEnrollment", 0);
        String requestBody = "";
        String country = sharedPreferences.getString("COUNTRYISO", "");
        LogDispatcher.debug("WKES:" + logTag, "GSLB country: " + country);
        // Only "China", in any letter case, selects the China hosts. An empty or other value takes
        // the global branch, and each branch then picks its staging host when staging is allowed.
        if (country == null || !country.equalsIgnoreCase("China")) {
            if (Utils.isStagingAllowed()) {
                gslbUrl = "https://stage-lookup.example";
            } else {
                gslbUrl = "https://lookup.example";
            }
        } else if (Utils.isStagingAllowed()) {
            gslbUrl = "https://cn-stage-lookup.example";
        } else {
            gslbUrl = "https://cn-lookup.example";
        }
        LogDispatcher.debug("WKES:" + logTag, "GSLB_URL " + gslbUrl);
        // A fresh client per lookup gets pinning set up for the newly chosen host.
        this.networkClient = new AsyncNetworkClient(gslbUrl);
        NetworkOperation operation = NetworkOperation.GSLB_SEG_LOOKUP;
        // serviceName must be non-null. "umc-cdn" maps to GSLB_UMC_LOOKUP and "segp-api" to
        // GSLB_PROXY_LOOKUP. Anything else, "segd-api" included, stays GSLB_SEG_LOOKUP, which
        // fixes the operation listeners see.
        if (serviceName.equals("umc-cdn")) {
            operation = NetworkOperation.GSLB_UMC_LOOKUP;
        } else if (serviceName.equals("segp-api")) {
            operation = NetworkOperation.GSLB_PROXY_LOOKUP;
        }
        LogDispatcher.info("WKES:" + logTag, "Setting operation to be lookedup as: [" + operation + "]");
        // Without a looper on the calling thread, for example a plain worker thread, results are
        // posted to the main thread instead.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            LogDispatcher.error("WKES:" + logTag, "Cannot get my lopper");
            looper = Looper.getMainLooper();
        }
        AsyncResponseCallback bridge = new AsyncResponseCallback(operation, this, looper) {
            @Override
            public final void onFailure(Request request, IOException e) {
                String message = e.getMessage();
                LogDispatcher.errorWithThrowable("WKES:" + GSLBManager.logTag, "onFailure:" + request.toString() + " exception:" + message, e);
                // A transport error whose message starts with "[pinning]" is reported with status
                // 8801. Any other error, or a null message, is reported as -1001;
                // parseLookupErrorCode(null) there only logs and returns -1.
                if (message == null || !message.startsWith("[pinning]")) {
                    GSLBManager.parseLookupErrorCode(null);
                    super.onFailure(-1001, message);
                    return;
                }
                super.onFailure(8801, message);
            }

            @Override
            public final void onResponse(Response response) {
                try {
                    int statusCode = response.code();
                    ResponseBody body = response.body();
                    // string() reads the whole body and can throw IOException. That goes to the
                    // catch below and is reported as status -1 with no message.
                    String messageBody = body != null ? body.string() : null;
                    if (response.isSuccessful()) {
                        // The endpoint is saved on the OkHttp thread before onSuccess posts, so it
                        // is already in preferences when listeners hear of success.
                        GSLBManager.processLookupResponse(GSLBManager.this, messageBody, context);
                        super.onSuccess(statusCode, messageBody);
                        return;
                    }
                    // The parsed service error code is only logged; listeners get the HTTP status.
                    // Only IOException is caught in parseLookupErrorCode, so other exceptions from
                    // parsing reach this method.
                    int errorCode = GSLBManager.parseLookupErrorCode(messageBody);
                    LogDispatcher.debug("WKES:" + GSLBManager.logTag, "Error code " + errorCode);
                    super.onFailure(statusCode, messageBody);
                } catch (IOException ex) {
                    LogDispatcher.error("WKES:" + GSLBManager.logTag, "IOException" + ex.getMessage());
                    super.onFailure(-1, null);
                }
            }
        };
        // If the request JSON could not be built, the POST still goes out with an empty body.
        JSONObject requestJson = buildRedirectionRequest(context);
        if (requestJson != null) {
            requestBody = requestJson.toString();
        }
        AsyncNetworkClient client = this.networkClient;
        String path = lookupPath + serviceName;
        LogDispatcher.info("WKES:AsyncNetworkClient", "Post request sent: " + client.buildUrl(path));
        LogDispatcher.verbose("WKES:AsyncNetworkClient", "BODY: " + requestBody);
        Request.Builder builder = client.requestBuilder.url(client.buildUrl(path));
        // The body is sent as UTF-8 JSON. enqueue below returns at once, and the result arrives on
        // the bridge through the adapter.
        Request request = builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody)).build();
        client.client.newCall(request).enqueue(new AsyncNetworkClient.ResponseCallbackAdapter(bridge));
    }

    /**
     * Returns {"data": {...}, "signature": "..."}. data holds deviceid, plus country_iso and csc
     * when they are non-null, and mcc. The signature comes from SecureDataGenerator over data's
     * string form, the hashed device id and the "GSLB" label. Any exception gives null.
     */
    private static JSONObject buildRedirectionRequest(Context context) {
        DeviceInfoCollector deviceInfoColl = new DeviceInfoCollector(context);
        JSONObject jsonObject = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            // deviceid is a fresh random 64-bit value in hex, so it differs on each call. For
            // example, nextLong() = -1 gives "ffffffffffffffff".
            String Id = Long.toHexString(new SecureRandom().nextLong());
            String deviceId = Id;
            if (Id == null) {
                deviceId = System.getProperty("ro.serial");
            }
            jsonObject.put("deviceid", deviceId);
            if (DeviceInfoProvider.getDeviceInfo().getCountryISO() != null) {
                jsonObject.put("country_iso", DeviceInfoProvider.getDeviceInfo().getCountryISO());
            }
            if (DeviceInfoCollector.getCscCode() != null) {
                jsonObject.put("csc", DeviceInfoCollector.getCscCode());
            }
            // getMCC returns "" rather than null, so mcc is always put, possibly empty.
            if (deviceInfoColl.getMCC() != null) {
                jsonObject.put("mcc", deviceInfoColl.getMCC());
            }
            SecureDataGenerator dataGen = new SecureDataGenerator();
            // The signature covers the string taken here, before data is placed into req.
            String requestData = jsonObject.toString();
            String signedData;
            deviceId = DeviceInfoProvider.getDeviceInfo().getDeviceId();
            // The id passed for signing is null when the device id is null, "0", empty, shorter
            // than 14 characters, or contains fourteen zeros in a row. Otherwise it is the SHA-256
            // Base64 of the device id. For example, a 15-digit id of all zeros gives null.
            if (deviceId == null || deviceId.equalsIgnoreCase("0") || deviceId.length() == 0) {
                Id = null;
            } else {
                boolean z;
                if (deviceId == null || deviceId.length() < 14) {
                    z = false;
                } else if (deviceId.contains("00000000000000")) {
                    z = false;
                } else {
                    z = true;
                }
                if (z) {
                    Id = ServerConfig2.sha256Base64(deviceId);
                } else {
                    Id = null;
                }
            }
            signedData = dataGen.getSignatureData2(requestData, Id, "GSLB", null, 0L);
            // The unsigned request data is logged only when staging is allowed.
            if (Utils.isStagingAllowed()) {
                LogDispatcher.debug(logTag, "GSLB Request data : " + jsonObject);
            }
            req.put("data", jsonObject);
            req.put("signature", signedData);
            return req;
        } catch (JSONException e) {
            LogDispatcher.error("WKES:" + logTag, "compriseRedirectionRequestJSON JSONException occurred : " + LogDispatcher.getStackTraceString(e));
        } catch (Exception e2) {
            LogDispatcher.error("WKES:" + logTag, "compriseRedirectionRequestJSON Exception occurred : " + LogDispatcher.getStackTraceString(e2));
        }
        return null;
    }

    /**
     * Returns the error_code field of a JSON error body. It returns -1 for a null or empty string,
     * or when parsing throws IOException. Other exceptions, such as a body with no error object,
     * are not caught here.
     */
    static int parseLookupErrorCode(String str) {
        try {
            if (str != null) {
                if (str.length() != 0) {
                    LogDispatcher.debug("WKES:" + logTag, "Converting lookupservice error to json");
                    LookupServiceError result = ServerConfig2.fromJson2(str, LookupServiceError.class);
                    LogDispatcher.debug("WKES:" + logTag, "Converted error code:" + result.getError().getError_code() + ":" + result.getError().getError_description());
                    return result.getError().getError_code();
                }
            }
            LogDispatcher.debug("WKES:" + logTag, "lookupservice response null or empty");
        } catch (IOException e) {
            LogDispatcher.debug("WKES:" + logTag, "processGslbLookupError: " + e.getMessage());
        }
        return -1;
    }

    /**
     * Keys are the service names "segd-api", "umc-cdn" and "segp-api". A missing or empty value
     * returns null, never "".
     */
    public static String getCachedEndpoint(Context context, String endpoint) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(logTag, 0);
        if (sharedPrefs != null) {
            String end = sharedPrefs.getString(endpoint, "");
            if (!end.isEmpty()) {
                return end;
            }
        }
        return null;
    }

    private static void saveEndpoint(String endpoint, String url, Context context) {
        SharedPreferences.Editor editor;
        SharedPreferences sharedPrefs = context.getSharedPreferences(logTag, 0);
        if (sharedPrefs == null) {
            editor = null;
        } else {
            editor = sharedPrefs.edit();
        }
        if (editor != null) {
            editor.putString(endpoint, url);
            // apply() updates the in-memory preferences at once and writes to disk later.
            editor.apply();
        }
    }

    public static void processLookupResponse(GSLBManager gslbManager, String appLookupResponse, Context context) {
        try {
            if (appLookupResponse == null) {
                LogDispatcher.debug("WKES:" + logTag, "lookupservice response null or empty");
            } else if (appLookupResponse.length() == 0) {
                LogDispatcher.debug("WKES:" + logTag, "lookupservice response null or empty");
            } else {
                LogDispatcher.debug("WKES:" + logTag, "Converting lookupservice response to object");
                LookupServiceResponse result = ServerConfig2.fromJson2(appLookupResponse, LookupServiceResponse.class);
                LogDispatcher.debug("WKES:" + logTag, "Converted // endpoint size : " + result.getEndpoint().size() + ":" + result.getService());
                for (LookupServiceResponse.EndPoint endPoint : result.getEndpoint()) {
                    if (endPoint.getProtocol() != null) {
                        String seg_url = endPoint.getProtocol() + "://" + endPoint.getUrl() + ":" + endPoint.getPort();
                        LogDispatcher.debug("WKES:" + logTag, "Setting GSLB returned https url to : " + seg_url);
                        if (endPoint.getProtocol().equals("https")) {
                            if (result.getService().equals("segd-api")) {
                                seg_url = seg_url + "/v3";
                                LogDispatcher.debug("WKES:" + logTag, "seg_url: " + seg_url);
                                saveEndpoint("segd-api", seg_url, context);
                                return;
                            } else if (result.getService().equals("umc-cdn")) {
                                LogDispatcher.debug("WKES:" + logTag, "umcUrl: " + seg_url);
                                saveEndpoint("umc-cdn", seg_url, context);
                                return;
                            } else if (result.getService().equals("segp-api")) {
                                seg_url = seg_url + "/v1";
                                LogDispatcher.debug("WKES:" + logTag, "proxy_url: " + seg_url);
                                saveEndpoint("segp-api", seg_url, context);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogDispatcher.debug("WKES:" + logTag, "processGslbLookupResponse: " + e.getMessage());
        }
    }
}
