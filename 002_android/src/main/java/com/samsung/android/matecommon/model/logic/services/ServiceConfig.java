/*
 * Supplies everything the services read from the host app: base URLs in normal and test forms,
 * identity and locale values, and builders for the header and parameter maps each request sends.
 * The services pick a URL getter by their test flag and call buildHeaders with a per-endpoint API
 * code.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;

import java.util.LinkedHashMap;

public interface ServiceConfig {
//region Host Service Url
    String getResourceUrl();

    String getContentUrl();

    String getPolicyUrl();

    String getAccountUrl();

    String getResourceTestUrl();

    String getContentTestUrl();

    String getPolicyTestUrl();

    String getAccountTestUrl();

    String getStubUrl();

    String getEnfUrl();
//endregion

    boolean isDebugMode();

    String getRegion();

    String getLanguage2();

    String getClientId();

    String getUserId();

    boolean isLoggedIn();

    /** True while the device uid the service registered with is still valid. */
    boolean hasValidDuid();

    boolean isSubscribed();

    String getDeviceId(Context context);

    String getFullDeviceSerialNum();

    boolean isPreInstalled();

    String getCountryCode(Context context);

    int getActId();

    /**
     * Returns an ordered map that Retrofit sends as request headers; apiCode is the per-endpoint
     * number the services pass, such as 1 for policy calls.
     */
    LinkedHashMap<String, String> buildHeaders(Context context, int apiCode);

    LinkedHashMap<String, String> buildRequestParams(int requestCode, String sxKey, String userKey, String rsrcKey);

    LinkedHashMap<String, String> buildStubParams(Context context, int requestCode, String countryCode, String expansionKey);

    LinkedHashMap<String, String> buildVersionParams(String stubKey, String addonVerKey, String appVerKey);

    LinkedHashMap<String, String> buildDownloadParams(Context context, String updaterVer, String appId, String stubVer, String MCC);
}
