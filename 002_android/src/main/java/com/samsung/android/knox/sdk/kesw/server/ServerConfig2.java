/*
 * Static helpers for the async network client: Gson parsing with chunked verbose logging, mapping
 * HTTP codes to return codes, SHA-256 hashing to Base64, and reducing URLs to host:port with 443
 * as the default port. Its settings are shared mutable static fields.
 */
package com.samsung.android.knox.sdk.kesw.server;

import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonParseException;
import com.samsung.android.knox.sdk.kesw.utilities.JsonUtils;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Util class used by async httpcient.
 * Functions to parse json, map http codes, hash strings and normalize server urls to host:443
 */
public final class ServerConfig2 {

    private static final String TAG = "WKES:ServerUtils";
    public static boolean loggingEnabled;
    /**
     * Responses at or above this length are logged in chunks of this size.
     */
    public static int maxLogLength = 4000;
    public static String sdkVersion = "";
    /** The platform's HTTP user agent, sent with every request of the async client. */
    public static final String USER_AGENT = System.getProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android "
            + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")");


    /**
     * A null response throws an unchecked JsonParseException rather than IOException; any Gson
     * error is wrapped in IOException.
     */
    public static <T> T fromJson2(final String response, final Class<T> modelClass) throws IOException {
        if (response == null) {
            throw new JsonParseException("Cannot parse null json: " + modelClass, new Throwable("response is null!"));
        }
        if (response.length() < maxLogLength) {
            LogDispatcher.verbose(TAG, "JSON response" + response);
        } else {
            logLongString(response);
        }

        try {
            return JsonUtils.getGson().fromJson(response, modelClass);
        } catch (Exception ex) {
            LogDispatcher.debug(TAG, "JSON parse exception: " + ex);
            LogDispatcher.error(TAG, "JSON parse exception: " + LogDispatcher.getStackTraceString(ex));
            throw new IOException(ex);
        }
    }

    /**
     * Converts http code to RC
     * 200-206 returns success else failure
     */
    public static NetworkOperation.ReturnCode toReturnCode(final int httpCode) {
        // Only 200 to 206 count as success: 204 gives SUCCESS, while 207 and 304 give FAILURE.
        if (httpCode >= 200 && httpCode <= 206) {
            return NetworkOperation.ReturnCode.SUCCESS;
        } else {
            return NetworkOperation.ReturnCode.FAILURE;
        }
    }

    /**
     * Generates sha256 digest of string
     *
     * @param baseString input string
     * @return Base64 of the sha256 digest, or null on failure
     */
    public static String sha256Base64(final String baseString) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // getBytes uses the platform default charset. A null input throws here, is caught
            // below, and makes the method return null.
            final byte[] inputBytes = baseString.getBytes();
            digest.update(inputBytes);

            byte[] messageDigest = digest.digest();
            return Base64.encodeToString(messageDigest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException exc) {
            LogDispatcher.debug(TAG, "error - NoSuchAlgorithmException");
        } catch (Exception e) {
            LogDispatcher.debug(TAG, "getHash() failed");
        }
        return null;
    }

    private static void logLongString(String str) {
        int maxLogSize = maxLogLength;
        LogDispatcher.verbose(TAG, "PrintLongString");
        // A 9000-character string with chunk size 4000 gives i from 0 to 2, so the pieces are
        // 0-4000, 4000-8000 and 8000-9000.
        for (int i = 0; i <= str.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > str.length() ? str.length() : end;
            LogDispatcher.verbose(TAG, str.substring(start, end));
        }
    }

    public static String normalizeServerUrl(final String url) {
        String healthServerUrl = url;
        if (healthServerUrl != null) {
            // The scheme is removed first, and everything from the first slash on is dropped next.
            if (healthServerUrl.startsWith("https://")) {
                healthServerUrl = healthServerUrl.replace("https://", "");
            } else if (healthServerUrl.startsWith("http://")) {
                healthServerUrl = healthServerUrl.replace("http://", "");
            }
            healthServerUrl = healthServerUrl.split("/")[0];
            if (!healthServerUrl.matches(".*:\\d+$")) {
                healthServerUrl = healthServerUrl + ":443";
            } else {
                LogDispatcher.debug(TAG, "server url is already with a port");
            }

        }
        return healthServerUrl;
    }

}
