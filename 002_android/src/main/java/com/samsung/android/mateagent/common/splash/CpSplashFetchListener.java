/*
 * Reacts to a UI data task for a start screen by downloading a CP splash image when needed and
 * reporting the result through SplashFetchCallback. onStart checks the screen: if the tertiary
 * flag is set and a primary URL exists, it downloads that URL to internal files; otherwise it
 * reports done with no path. Every finishing path stops the doze mode unforce service, and each
 * failure or cancel also removes serviceId from SvcServerChecker before calling the callback.
 */
package com.samsung.android.mateagent.common.splash;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.mateagent.common.dozemode.DozeModeUnforceUtil;
import com.samsung.android.mateagent.common.downloader.DownloadPath;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.DownloadListener;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.common.uidata.UiDataStartScreen;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A listener for {@link CpSplashPreFetcher}.
 */
public final class CpSplashFetchListener implements UiDataTaskListener {
    private final Context context;
    private final int serviceId;
    private final CpSplashPreFetcher fetcher;
    private final UiDataStartScreen screen;
    private final SplashFetchCallback callback;

    /**
     * constructor
     * @param fetcher CPSplashPreFetcher
     * @param screen Start screen information
     * @param context Context
     * @param callback Callback
     * @param serviceId Service ID
     */
    public CpSplashFetchListener(CpSplashPreFetcher fetcher, UiDataStartScreen screen, Context context,
                                 SplashFetchCallback callback, int serviceId) {
        this.fetcher = fetcher;
        this.screen = screen;
        this.context = context;
        this.callback = callback;
        this.serviceId = serviceId;
    }

    /**
     * Nothing is done on success; the download work begins in onStart.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
        // The values are read once into locals, so the download callbacks below use the same URL
        // and label that were checked here.
        final boolean isCpSplash = screen.isTertiaryEnabled();
        final String primaryUrl = screen.getPrimaryUrl();
        final String primaryLabel = screen.getPrimaryLabel();

        // Both conditions are needed to download. For example, a tertiary screen with an empty URL
        // falls to the else branch and calls onDone(true, null, null).
        if (isCpSplash && !TextUtils.isEmpty(primaryUrl)) {
            List<DownloadRequest> downloadRequests = new ArrayList<>();
            downloadRequests.add(new DownloadRequest(screen.getPrimaryUrl(),
                                                     DownloadRequest.getDownloadDirectory(DownloadPath.INTERNAL_FILE), null));
            HttpDownloader httpDownloader = new HttpDownloader();
            httpDownloader.startDownload(downloadRequests, new DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    // nothing to do
                }

                @Override
                public void onError(int error) {
                    // Download errors reach the callback as a cancellation, not a failure, so the
                    // error code is only logged.
                    Logger2.warn("CPSplashPreFetcher", "HttpDownload.onError() = " + error);
                    DozeModeUnforceUtil.stopDozeModeUnforceService(context);
                    SvcServerChecker.removeServiceId(serviceId);

                    callback.onCancelled();
                }

                @Override
                public void onCancelled() {
                    Logger2.warn("CPSplashPreFetcher", "HttpDownload.onCancelled()");
                    DozeModeUnforceUtil.stopDozeModeUnforceService(context);
                    SvcServerChecker.removeServiceId(serviceId);

                    callback.onCancelled();
                }

                @Override
                public void onDownloaded(Map<String, String> downloadedItems) {
                    Logger2.debug("CPSplashPreFetcher", "HttpDownload.onDownloaded()");
                    DozeModeUnforceUtil.stopDozeModeUnforceService(context);
                    // The file path is looked up with the same primary URL that was requested, and
                    // null is passed if the map has no entry for it. Unlike the failure paths,
                    // success keeps serviceId in SvcServerChecker.
                    String path = downloadedItems.get(primaryUrl);
                    callback.onDone(isCpSplash, path, primaryLabel);
                }
            });
        } else {
            Logger2.debug("CPSplashPreFetcher", "CPSplashPreFetcher : not cp splash type");
            DozeModeUnforceUtil.stopDozeModeUnforceService(context);
            callback.onDone(isCpSplash, null, null);
        }
    }

    /**
     * A server error code ends the task as a failure, and the callback gets that code together
     * with the service name when one came back.
     */
    @Override
    public void onUpdate(long serviceErrorCode, EnfResponse response) {
        Logger2.warn("CPSplashPreFetcher", "CPSplashPreFetcher.onFailed() = " + serviceErrorCode);
        DozeModeUnforceUtil.stopDozeModeUnforceService(context);
        SvcServerChecker.removeServiceId(serviceId);
        // A refusal or a reply that doesn't parse (703) comes without a response, and so without a
        // service name.
        callback.onFailed(serviceErrorCode, response != null ? response.serviceName : null);
    }

    @Override
    public void onProgress(int progress) {
        // nothing to do
    }

    /**
     * Task cancellation gets the same cleanup as a download cancel.
     */
    @Override
    public void onCancelled() {
        Logger2.warn("CPSplashPreFetcher", "CPSplashPreFetcher.onCancelled()");
        DozeModeUnforceUtil.stopDozeModeUnforceService(context);
        SvcServerChecker.removeServiceId(serviceId);
        callback.onCancelled();
    }
}
