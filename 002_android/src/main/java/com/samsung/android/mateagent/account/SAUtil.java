/*
 * Holds the shared request types for the account calls. It keeps an app key decoded once at class
 * load through AesCipher, an enum that tags the kind of request, and a mutable record. The record
 * carries one queued request's id, type, callback, client credentials, parameter bundle and
 * timeout.
 */
package com.samsung.android.mateagent.account;

import android.os.Bundle;

import com.samsung.android.mateagent.crypto.AesCipher;

public final class SAUtil {
    /**
     * Decoded once when the class initializes; SamsungAccountManager passes this same value as
     * both clientId and clientSecret.
     */
    public static final String APP_KEY = AesCipher.getInstance().decrypt("kfJR/niRX+PCtW6XbmSeKo==");

    public enum RequestType {
        NONE(0),
        AUTH_CODE(1),
        ACCESS_TOKEN(2);

        private final int value;
        RequestType(int value) {
            this.value = value;
        }
    }

    public static final class RequestData {
        public int requestId = -1;
        public RequestType requestType;
        public AccessTokenCallback callback = null;
        public String clientId = null;
        public String clientSecret = null;
        public Bundle mBundle = null;
        /**
         * The 10 s initializer is replaced in the constructor, so an instance built through it
         * always ends up with 120000 ms.
         */
        public long timeoutMillis = 10 * 1000L;    // default timeout 10s

        public RequestData(int requestId,
                           RequestType requestType,
                           AccessTokenCallback callback,
                           String clientId,
                           String clientSecret,
                           Bundle bundle,
                           long timeoutMillis) {
            this.requestId = requestId;
            this.requestType = requestType;
            this.callback = callback;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.mBundle = bundle;
            // the passed timeout is ignored; requests always use 120s
            this.timeoutMillis = 120 * 1000L;
        }

        @Override
        public final String toString() {
            // The callback is appended only when present, while client id, secret and bundle stay
            // out of the text that the manager writes to its logs.
            String stringData = "";
            stringData += "[ID]" + requestId + " [Type]" + requestType + " [TimeoutMillis]" + timeoutMillis;
            if (callback != null) {
                stringData += " [Callback]" + callback;
            }
            return stringData;
        }
    }

}
