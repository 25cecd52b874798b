/*
 * Talks to the app update stub server, whose replies are XML, so the constructor installs a
 * SimpleXML converter instead of Gson. Each request rebuilds Retrofit for its target host through
 * createApiForUrl after withUrlPrefix normalises the host, then asks ServiceConfig for the query
 * and header maps.
 */
package com.samsung.android.matecommon.model.logic.services;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse;

import io.reactivex.Observable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public final class RxSvcStub extends BaseService {
    public final ServiceConfig config;

    public RxSvcStub(Context context, HttpClientProvider httpClientProvider, ServiceConfig config) {
        super(context, httpClientProvider, "https://stub-update.example", SimpleXmlConverterFactory.create(new Persister()));
        this.config = config;
    }

    public static String withUrlPrefix(String prefix, String url) {
        if (!url.startsWith(prefix)) {
            url = prefix + url;
        }

        try {
            URL url1 = new URL(url);
            Logger2.debug("RxSvcStub", "url path " + url1.getPath());
            if (TextUtils.isEmpty(url1.getPath()) || url.endsWith("/")) {
                return url;
            }
            return url + "/";
        } catch (MalformedURLException e) {
            Logger2.error("RxSvcStub", e.toString());
        }
        return url;
    }

    private Observable<AppVersionResponse> requestAppVersion(String accessToken,
                                                    String type,
                                                    String info) {
        // Each call rebuilds the Retrofit for the given host; info is the host, and the other two
        // arguments feed buildStubParams with request code 0.
        return this.createApiForUrl(StubApi.class, withUrlPrefix("https://", info)).appVersion(this.config.buildStubParams(this.mContext, 0, accessToken, type));
    }

    public final Observable<AppVersionResponse> checkAppVersion(String url, String versionCode) {
        return this.requestAppVersion(url, versionCode, "https://stub-update.example");
    }

    public final Observable<AppUpdateResult> getDownloadUrl(String versionCode, String serial, String type,
                                                   String accessToken, String type1) {
        return this.requestDownloadUrl("https://stub-update.example", versionCode, serial, type, accessToken, type1);
    }

    private Observable<AppUpdateResult> requestDownloadUrl(String url,
                                                  String versionCode,
                                                  String serialNumber,
                                                  String type,
                                                  String accessToken,
                                                  String type1) {
        // Serial number, type and token become headers through buildVersionParams, and the version
        // code and type1 become query parameters with request code 1.
        return this.createApiForUrl(StubApi.class, withUrlPrefix("https://", url)).downloadUrl(this.config.buildVersionParams(serialNumber, type, accessToken), this.config.buildStubParams(this.mContext, 1, versionCode, type1));
    }

    public static boolean isStubVersionTwo(int version) {
        return version == 2;
    }

    public interface StubApi {
        @GET("stub/stubUpdateCheck.as")
        Observable<AppVersionResponse> appVersion(@QueryMap Map<String, String> params);

        @GET("stub/stubDownload.as")
        Observable<AppUpdateResult> downloadUrl(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
    }
}
