/*
 * Retries an OkHttp request once with a fresh access token when the server rejects the old one.
 * intercept sends the request, asks isAccessTokenInvalid whether the reply is a 400 naming a bad
 * token, and then gets a new duid and token pair from refreshDuidToken. The request URL picks the
 * China or the global account, and that choice decides which stored duid is compared, which token
 * is saved and which account is cleared.
 */
package com.samsung.android.mateagent.common.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * AccessToken Interceptor
 */
public final class AccessTokenInterceptor implements Interceptor {

    /**
     * Reads the error body without consuming it: source.request buffers up to 4096 bytes and that
     * buffer is cloned, so the caller can still read the original body. Any failure, such as a
     * null body, malformed JSON or Gson returning null for an empty body, is logged and yields
     * false.
     */
    private static boolean isAccessTokenInvalid(Response response) {
        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                source.request(4096L);
                Buffer buffer = source.buffer().clone();

                // keep at most the first 4096 bytes of the body
                long size = buffer.size();
                // The source buffer can hold more than was requested, for example 8192 bytes, so
                // only the first 4096 are copied into a new buffer for parsing.
                if (size > 4096) {
                    Buffer muffer = new Buffer();
                    muffer.write(buffer, 4096L);
                    buffer.clear();
                    buffer = muffer;
                }
                responseBody = ResponseBody.create(responseBody.contentType(), buffer.size(), buffer);
                ErrorBody error = new Gson().fromJson(responseBody.string(), ErrorBody.class);
                // Either the numeric error code or the exact message text is enough to treat the
                // token as invalid.
                if (error.errorCode == 4000400112L ||
                        TextUtils.equals(error.errorMessage, "Invalid access_token.")) {
                    Logger2.warn("EnfAccessToken", "access-token is invalid");
                    return true;
                }
            } catch (Throwable t) {
                Logger2.exception("EnfAccessToken", t);
            }
        }
        return false;
    }

    /**
     * Always returns a non-null Pair. Its duid and token are both null when the push token is
     * empty or EnfAccount returns null, and either one may be empty. The try-with-resources closes
     * the EnfAccount after the refresh.
     */
    private static Pair<String, String> refreshDuidToken(String pushToken, boolean isChina) {
        String duid = null;
        String accessToken = null;
        if (!TextUtils.isEmpty(pushToken)) {
            Context context = AppContextHolder.getContext();
            try (EnfAccount enfAccount = new EnfAccount(context)) {
                Pair<String, String> pair = enfAccount.refreshAccessToken(pushToken, isChina);
                if (pair != null) {
                    duid = pair.first;
                    accessToken = pair.second;
                    EventLogger.getLogger(context).log(String.format(Locale.getDefault(),
                            "EnfAccessToken: duid: %s / accessToken: %s",
                            !TextUtils.isEmpty(duid) ? Logger2.mask(duid) : "None",
                            !TextUtils.isEmpty(accessToken) ? Logger2.mask(accessToken) : "None"));
                    Logger2.debug("EnfAccessToken", "duid: %s / accessToken: %s",
                            !TextUtils.isEmpty(duid) ? Logger2.mask(duid) : "None",
                            !TextUtils.isEmpty(accessToken) ? Logger2.mask(accessToken) : "None");
                } else {
                    Logger2.error("EnfAccessToken", "failed to refresh accessToken");
                }
            }
        } else {
            Logger2.error("EnfAccessToken", "invalid pushToken");
        }
        return new Pair<>(duid, accessToken);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String token = request.header("Access-Token");
        Response response = chain.proceed(request);
        // Only requests that carried an Access-Token header are checked, so calls without one pass
        // straight through.
        if (token != null && isAccessTokenInvalid(response)) {
            final Context context = AppContextHolder.getContext();
            final String oldDuid;
            final Pair<String, String> pair;
            if (SvcServerChecker.isChinaApiUrl(request.url().toString())) {
                oldDuid = EnfAccount.getChinaDuid();
                // The literal string "null" is non-empty, so refreshDuidToken passes its empty
                // check and goes on to call EnfAccount.
                pair = refreshDuidToken("null", true);
            } else {
                oldDuid = EnfAccount.getDuid();
                pair = refreshDuidToken("null", false);
            }
            String newDuid = pair.first;
            if (TextUtils.isEmpty(newDuid)) {
                Logger2.error("EnfAccessToken", "newDuid is null");
                EventLogger.getLogger(context).log("EnfAccessToken: newDuid is null");
                return response;
            }
            Logger2.error("EnfAccessToken", "intercept: duid[%s => %s]", Logger2.mask(oldDuid), Logger2.mask(newDuid));
            EventLogger.getLogger(context).log(String.format(Locale.getDefault(),
                    "EnfAccessToken: intercept: duid[%s => %s]", Logger2.mask(oldDuid), Logger2.mask(newDuid)));
            // If no duid was stored, or the refresh returns a different one, that region's account
            // is cleared instead of saving a token, and the failed response goes back to the
            // caller.
            if (TextUtils.isEmpty(oldDuid) || !oldDuid.equals(newDuid)) {
                Logger2.error("EnfAccessToken", "invalid duid");
                EventLogger.getLogger(context).log("EnfAccessToken: invalid duid");
                if (SvcServerChecker.isChinaApiUrl(request.url().toString())) {
                    EnfAccount.clearChinaAccount();
                } else {
                    EnfAccount.clearAccount();
                }
                return response;
            }
            String accessToken = pair.second;
            Logger2.verbose("EnfAccessToken", "intercept: token[%s => %s]", Logger2.mask(token), Logger2.mask(accessToken));
            // An empty token, or one equal to the rejected token, would only fail again, so the
            // original response is returned without a retry.
            if (TextUtils.isEmpty(accessToken) || TextUtils.equals(token, accessToken)) {
                Logger2.warn("EnfAccessToken", "access-token is not updated: " + Logger2.mask(accessToken));
                return response;
            } else if (SvcServerChecker.isChinaApiUrl(request.url().toString())) {
                EnfAccount.setChinaAccessToken(accessToken);
            } else {
                EnfAccount.setAccessToken(accessToken);
            }
            request = request.newBuilder()
                    .header("Access-Token", accessToken)
                    .build();
            // The first response is closed before the second proceed so that its body and
            // connection are released. The retried response is returned as is, with no further
            // validity check, so each call retries at most once.
            response.close();
            response = chain.proceed(request);
            Logger2.verbose("EnfAccessToken", "intercept %s %d", Logger2.mask(request.url().toString()), response.code());
        }
        return response;
    }
}
