/*
 * Fetches authenticated content descriptions from a server, turns them into download requests,
 * fetches or reuses the files, and records a remote-URL-to-local-path map for later offline loads.
 * request() picks a storage directory by contentType, builds or reuses an EnfClient, and on a
 * response parses the JSON with the parser chosen by storageMode. ContentDownloadCallback then
 * merges new paths into downloadedPaths, copies them into cachedPaths and saves them through
 * PageCache. requestLocalSync() is the offline path: it re-parses the stored JSON and reloads
 * cachedPaths from disk. The completed and cancelled flags are shared between the HTTP listener,
 * the download callback and dispose().
 */
package com.samsung.android.mateagent.common.uidata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.mateagent.common.enfrequest.AuthenticatedUserRequestFactory;
import com.samsung.android.mateagent.common.enfrequest.AuthenticatedUserSetupRequestFactory;
import com.samsung.android.mateagent.common.downloader.DownloadBatch;
import com.samsung.android.mateagent.common.downloader.DownloadListener;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.common.util.FilePermissions;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.ContentBean;
import com.samsung.android.mateagent.model.beans.SetupWizardConfig;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfListener;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Used for ticketed(authenticated) content task. Not thread safe.
 * <p>
 * <p>
 * <br/>-Requests contents from server
 * <br/>-Downloads contents if needed
 * <br/>-Stores contents with meta-data
 * <br/>-Manages contents
 */
public final class AuthContentLoader {
    private static final String TAG = "ContentAuthenticated";

    private final Context mContext;
    private final int mServiceId;
    private final String mResourceId;
    /**
     * Supplies the directory preparation calls, directoryPath (the target for copies, downloads
     * and saved maps) and the storage key under which the response JSON and file map are kept.
     */
    public ContentStorage settings;
    /**
     * Branch selector with values 0 to 3: it picks the directory prepared in request(), the client
     * factory (0 versus the rest), whether files are downloaded at all (3 skips them), the reuse
     * of existing files (2) and the flag passed to saveFileMap (2).
     */
    int contentType;
    /**
     * All downloaded/cached content paths(remote url, local path)
     */
    Map<String, String> cachedPaths;
    /**
     * Set to true once a response needs no downloads, once downloads finish, or once a local load
     * succeeds.
     */
    public boolean completed = false;
    /**
     * Set by dispose() and by download errors or cancellation; only the HTTP success handler
     * checks it, to drop a response that arrives late.
     */
    boolean cancelled = false;
    PageCache contentStore;
    HttpDownloader downloader;
    /**
     * Accumulates URL-to-path entries from reused files and from finished downloads; the shown
     * code never clears it, so entries from earlier requests on the same instance stay and are
     * merged again.
     */
    Map<String, String> downloadedPaths;
    private EnfClient httpTask;
    /**
     * Selects the JSON model: 0 parses as ContentBean, 1 as SetupWizardConfig; any other value
     * makes request() report 703 and makes requestLocalSync() return 711.
     */
    int storageMode;
    private Logger mLogUtil;

    /**
     * Full constructor; passing a non-null httpTask makes request() use that client instead of
     * building one.
     */
    AuthContentLoader(int type, Context context, EnfClient httpTask, int serviceId,
                      String resourceId, PageCache contentStore, ContentStorage settings,
                      HttpDownloader downloader, Logger contentUtil, int storageMode) {
        mContext = context;
        this.contentType = type;
        this.httpTask = httpTask;
        this.contentStore = contentStore;
        this.cachedPaths = new HashMap<>();
        this.downloadedPaths = new HashMap<>();
        this.settings = settings;
        this.downloader = downloader;
        mResourceId = resourceId;
        mServiceId = serviceId;
        mLogUtil = contentUtil;

        this.storageMode = storageMode;
    }

    /**
     * Leaves contentType at its default 0 and httpTask null, so request() prepares the cache dir
     * and builds a setup-request client; storageMode is forced to 0 and the option argument is not
     * stored.
     */
    AuthContentLoader(Context context, int serviceId, String resourceId, PageCache contentStore,
                      ContentStorage settings, HttpDownloader downloader, Logger contentUtil, int option) {
        mContext = context;
        this.contentStore = contentStore;
        this.cachedPaths = new HashMap<>();
        this.downloadedPaths = new HashMap<>();
        this.settings = settings;
        this.downloader = downloader;
        mResourceId = resourceId;
        mServiceId = serviceId;
        mLogUtil = contentUtil;

        this.storageMode = 0;
    }

    /**
     * Alias for request() with the same arguments.
     */
    public void startUpdate(UiDataTaskListener listener, int initOption, RawDataHandler dataHandler) { request(listener, initOption, dataHandler); }

    /**
     * Requests ticketed content from server and downloads resources if needed; then caches all downloaded paths
     *
     * @param listener    UiDataTaskListener that receives the results
     * @param initOption  option
     * @param dataHandler {@link RawDataHandler}
     */
    public void request(final UiDataTaskListener listener, int initOption,
                        RawDataHandler dataHandler) {
        Logger.debug(TAG, "request()");

        final RawDataHandler rawDataHandler = dataHandler;

        // Each contentType has its own directory: 0 the cache dir, 1 the files dir, and 2, 3 or
        // any other value the renewal dir; a failed preparation ends the call with 703 before any
        // network work.
        boolean storageReady;
        if (contentType == 0) {
            storageReady = settings.prepareCacheDir();
        } else if (contentType == 1) {
            storageReady = settings.prepareFilesDir();
        } else {
            storageReady = settings.prepareRenewalDir();
        }
        if (!storageReady) {
            listener.onUpdate(703L, null);
            return;
        }

        if (mResourceId == null) {
            Logger.debug(TAG, "ResourceId is null");
            listener.onUpdate(711L, null);
            return;
        }

        // The client is built only once and then kept in httpTask, so later calls reuse it, and
        // dispose() can disconnect it.
        if (httpTask == null) {
            boolean shouldConnectToChinaServer = SvcServerChecker.shouldConnectChinaServer(mContext,
                    DbManagerProvider.getDbManager(mContext), mServiceId);

            EnfClient client;
            if (contentType == 0) {
                client = new AuthenticatedUserSetupRequestFactory(
                    shouldConnectToChinaServer, mResourceId).createClient(mContext);
            } else {
                client = new AuthenticatedUserRequestFactory(
                    shouldConnectToChinaServer, mResourceId).createClient(mContext);
            }
            httpTask = client;
        }

        httpTask.execute(new EnfListener() {

            @Override
            public void onSuccess(final EnfResponse response) {
                Logger.debug(TAG, "mContentType: %d", contentType);
                Logger.debug(TAG, "onResponse():" + Logger.mask(response.toString()));

                // A disposed loader, or one whose download failed earlier, ignores the response
                // without calling the listener.
                if (cancelled) {
                    Logger.warn(TAG, "Already cancelled");
                    return;
                }

                List<DownloadRequest> downloads = null;

                switch (storageMode) {
                    case 0:
                        downloads = parseAuthContents(response.body, rawDataHandler);
                        break;
                    case 1:
                        downloads = parseSetupWizard(response.body, rawDataHandler);
                        break;
                    default:
                        break;
                }

                // null means the body failed to parse or storageMode was not 0 or 1; both are
                // reported as 703.
                if (downloads == null) {
                    listener.onUpdate(703L, null);
                    return;
                }

                // With nothing to fetch, contentType 3 gets onStart() while every other type gets
                // onSuccess(); neither path saves a file map.
                if (downloads.isEmpty()) { // no need to download
                    Logger.debug(TAG, "forms.isEmpty() true");
                    completed = true;

                    if (contentType != 3) {
                        listener.onSuccess();
                        return;
                    }

                    listener.onStart();
                    return;
                }

                Logger.debug(TAG, "forms:" + downloads.toString());

                // contentType 3 only marks the load complete after parsing; its requests are
                // neither copied nor downloaded, and the listener gets onStart() below.
                if (contentType == 3) {
                    completed = true;
                } else {
                    final ContentDownloadCallback callback = new ContentDownloadCallback(listener, response.body);

                    // contentType 2 first reuses files already listed in the map of the directory
                    // returned by resolveDirectory(false), copying them into directoryPath so they
                    // need no download.
                    if (contentType == 2) {
                        Map<String, String> mTncExistedPathMap;

                        try {
                            // A failed map load goes straight to onDownloaded(null), which saves
                            // whatever downloadedPaths holds and calls onSuccess(); the return
                            // also skips the onStart() call at the end.
                            mTncExistedPathMap = contentStore.loadFileMap(settings.resolveDirectory(false));
                        } catch (IOException e) { // check existed dir
                            Logger.error(TAG, e.toString());
                            callback.onDownloaded(null);
                            return;
                        }

                        // Every stored path is tested against every remaining request; a match is
                        // a substring test on the file name, e.g. stored "/old/terms.html" matches
                        // a request for "terms.html" and is copied to directoryPath +
                        // "/terms.html".
                        for (Map.Entry<String, String> mTncPathEntry : mTncExistedPathMap.entrySet()) {
                            Iterator<DownloadRequest> iterator = downloads.iterator();
                            while (iterator.hasNext()) {
                                DownloadRequest request = iterator.next();
                                // external resources are always downloaded
                                if(request.resourceType == DownloadRequest.DownloadResourceType.EXTERNAL_RESOURCE) {
                                    Logger.debug(TAG, "resource type is EXTERNAL_RESOURCE");
                                    continue;
                                }

                                File srcFile = new File(mTncPathEntry.getValue());
                                if (mTncPathEntry.getValue().contains(request.getFileName()) && srcFile.exists()) {
                                    String destFilePath = settings.directoryPath + File.separator + request.getFileName();
                                    Logger.debug(TAG, "duplicated file[%s]", destFilePath);
                                    // The request is dropped before the copy runs, so it stays out
                                    // of the download list even if the copy below fails.
                                    iterator.remove();

                                    try {
                                        File destFile = new File(destFilePath);
                                        // The destination is recreated empty before copying; if an
                                        // existing file cannot be deleted, no copy is made but
                                        // permissions and the path map are still updated for it.
                                        boolean copyNeeded = true;
                                        final File parent = destFile.getParentFile();
                                        if (parent != null && !parent.exists()) {
                                            boolean result = parent.mkdirs();
                                            if (!result)
                                                Logger2.error("StorageUtil", "Cannot make parent file");
                                        }
                                        if (!destFile.exists()) {
                                            boolean result = destFile.createNewFile();
                                            if (!result)
                                                Logger2.error("StorageUtil", "Cannot create new file");
                                        } else {
                                            boolean result = destFile.delete();
                                            if (result) {
                                                result = destFile.createNewFile();
                                                if (!result)
                                                    Logger2.error("StorageUtil", "Cannot create new file");
                                            } else {
                                                // an existing file that cannot be deleted is left unchanged
                                                copyNeeded = false;
                                            }
                                        }

                                        if (copyNeeded) {
                                            FileChannel src = null;
                                            FileChannel dest = null;
                                            FileInputStream inputStream = null;
                                            FileOutputStream outputStream = null;
                                            try {
                                                inputStream = new FileInputStream(srcFile);
                                                outputStream = new FileOutputStream(destFile);
                                                src = inputStream.getChannel();
                                                dest = outputStream.getChannel();
                                                // Copies the whole source in one transfer starting
                                                // at offset 0; copy errors are only printed, and the
                                                // streams and channels are closed one by one so that
                                                // one failed close does not skip the others.
                                                dest.transferFrom(src, 0, src.size());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (outputStream != null) {
                                                    try {
                                                        outputStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (src != null) {
                                                    try {
                                                        src.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (dest != null) {
                                                    try {
                                                        dest.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            Logger2.info("StorageUtil", "File copied from " + srcFile + " to " + destFile);
                                        }

                                        // An IOException from file creation or from setting
                                        // permissions skips the downloadedPaths update for this
                                        // request only; the loop goes on with the next one.
                                        FilePermissions.setPermissions(destFilePath, true, true, false);
                                    } catch (IOException ex) {
                                        Logger.error(TAG, ex.toString());
                                        continue;
                                    }

                                    // update to cache path map
                                    downloadedPaths.put(request.getUrl(), destFilePath);
                                }
                            }
                        }
                    }

                    // When every request was met by a copied file, the callback runs right away
                    // with null, which saves the map and reports onSuccess() before the onStart()
                    // call below.
                    if (downloads.isEmpty()) { // no need to download. It's already done
                        Logger.debug(TAG, "No contents to download");
                        callback.onDownloaded(null);
                    } else {
                        // The downloader reports back through the callback; there, finished paths
                        // are merged, and errors or cancellation set cancelled.
                        downloader.startDownload(downloads, callback);
                    }
                }

                // Reached for contentType 3 and after a download was started or finished, so
                // onStart() can come after onSuccess() when nothing was left to download.
                listener.onStart();
            }

            @Override
            public void onError(EnfResponse errResponse) {
                long errorCode = errResponse.resultCode;
                Logger.error(TAG, "onError(): " + errorCode + ",\t " + errResponse.message);
                Logger.debug(TAG, "errorCode - " + errorCode + "rcode - " + errResponse.remoteCode);
                // For result code 400 the server's remoteCode is mapped through
                // EnfResponse.toErrorCode; any other code, e.g. 500, is passed to the listener as
                // it is, together with the response.
                listener.onUpdate((errorCode == 400L) ?
                                EnfResponse.toErrorCode(errResponse.remoteCode) : errorCode,
                        errResponse);
            }

            @Override
            public void onCancelled() {
                Logger.error(TAG, "onCancelled()");
                listener.onCancelled();
            }
        }, initOption);
    }

    // parse content json, converts into download requests
    List<DownloadRequest> parseAuthContents(String contentJson, RawDataHandler dataHandler) {
        // parse json
        ContentBean forms = null;
        try {
            forms = new Gson().fromJson(contentJson, ContentBean.class);
        } catch (JsonSyntaxException ex) {
            Logger.warn(TAG, ex.getLocalizedMessage());
        }

        // Gson gives null for empty input as well as for syntax errors caught above, so both cases
        // return null, and the data handler is not called.
        if (forms == null) {
            Logger.error(TAG, "parseAuthContentsFromJson returns false due to failure of parsing json");
            return null;
        }

        // onParsed data
        dataHandler.handleRawData(contentJson);

        // The parsed bean is used only to build requests; the handler receives the raw JSON
        // string, not the bean.
        List<DownloadRequest> requests = toDownloadRequests(forms);

        return requests;
    }

    /**
     * Alias for requestLocalSync().
     */
    public int loadSync(RawDataHandler dataHandler) { return requestLocalSync(dataHandler); }

    /**
     * Loads contents synchronously from cached data
     *
     * @param dataHandler RawDataHandler
     * @return status code
     */
    public int requestLocalSync(RawDataHandler dataHandler) {
        // Unlike request(), the directory here depends on storageMode: 0 prepares the files dir,
        // any other value the cache dir; failure returns 703, logged as RES_STORAGE_INVALID.
        boolean ret = true;
        if (storageMode == 0) {
            if (!settings.prepareFilesDir()) {
                ret = false;
            }
        } else {
            if (!settings.prepareCacheDir()) {
                ret = false;
            }
        }
        if (!ret) {
            Logger.error(TAG, "requestLocalSync() : RES_STORAGE_INVALID");
            return 703;
        }

        Logger.error(TAG, "loadCacheDataForced");
        ret = false;
        // Returns 700 and sets completed only when the chosen loader succeeds; a failed parse, a
        // failed file-map load or an unknown storageMode all give 711.
        switch (storageMode) {
            case 0:
                ret = loadCachedPaths(dataHandler);
                break;
            case 1:
                ret = loadSetupCachedPaths(dataHandler);
                break;
            default:
                break;
        }

        if (ret) {
            completed = true;
            Logger.debug(TAG, "requestLocalSync() : RES_LOAD_SUCCESS");
            return 700;
        }

        Logger.error(TAG, "requestLocalSync() : RES_UNKNOWN");
        return 711;
    }

    private boolean loadCachedPaths(RawDataHandler dataHandler) {

        // Re-parses the JSON stored under the storage key so the data handler gets the cached raw
        // data; the requests built are only checked for null.
        List<DownloadRequest> requests = parseAuthContents(
                contentStore.getServiceIdJson(settings.getStorageKey()), dataHandler);

        if (requests == null) {
            return false;
        }

        cachedPaths.clear();

        try {
            // Replaces cachedPaths with the map read from directoryPath, so the clear above
            // affects only the previous map object.
            cachedPaths = contentStore.loadFileMap(settings.directoryPath);
        } catch (IOException ex) {
            Logger2.error(TAG, ex.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Bridges downloader events to the UiDataTaskListener and keeps the response body so it can be
     * saved together with the final path map.
     */
    final class ContentDownloadCallback implements DownloadListener {
        private UiDataTaskListener callback;
        private String responseBody;

        ContentDownloadCallback(UiDataTaskListener listener, String response) {
            this.callback = listener;
            this.responseBody = response;
        }

        @Override
        public void onProgress(int progress) {
            // Only multiples of 10 are logged, e.g. 30 but not 35; every value is still forwarded
            // to the listener.
            if (progress % 10 == 0) {
                Logger.error(TAG, "onProgress() : " + progress);
            }

            callback.onProgress(progress);
        }

        @Override
        public void onDownloaded(Map<String, String> paths) {
            // combine with cached paths except this time, and save
            if (paths != null) {
                // The new paths are moved into downloadedPaths and the caller's map is emptied; a
                // null map (nothing downloaded) skips this step.
                Logger.debug(TAG, "onDownloaded(): " + Logger.mask(paths.values().toString()));
                downloadedPaths.putAll(paths);
                paths.clear();
            }

            // cachedPaths becomes an exact copy of downloadedPaths, which also holds files reused
            // by the copy step.
            cachedPaths.clear();
            cachedPaths.putAll(downloadedPaths);
            completed = true;

            try {
                String cacheKey = settings.getStorageKey();
                // Saves the response body and path map under the storage key; contentType 2 passes
                // true as the last flag. A save failure is only logged, and onSuccess() is still
                // called.
                contentStore.saveFileMap(settings.directoryPath, cacheKey, this.responseBody,
                        cachedPaths, (contentType == 2));
            } catch (IOException ex) {
                Logger.error(TAG, ex.toString());
            }

            callback.onSuccess();
        }

        @Override
        public void onError(int errorCode) {
            Logger.error(TAG, "onError(): " + errorCode);
            // The listener hears about the error before cancelled is set, which stops any later
            // HTTP response from being handled.
            callback.onUpdate(errorCode, null);
            cancelled = true;
        }

        @Override
        public void onCancelled() {
            Logger.error(TAG, "onCancelled()");
            callback.onCancelled();
            cancelled = true;
        }
    }

    /**
     * Stops both the HTTP client and the downloader, then sets cancelled so a response that still
     * arrives is ignored.
     */
    public void dispose() {
        Logger.info(TAG, "dispose()");
        if (httpTask != null) {
            httpTask.disconnect();
        }

        if (downloader != null) {
            downloader.stop();
        }
        cancelled = true;
    }

    List<DownloadRequest> parseSetupWizard(String contents, RawDataHandler dataHandler) {
        SetupWizardConfig forms = null;
        try {
            forms = new Gson().fromJson(contents, SetupWizardConfig.class);
        } catch (JsonSyntaxException ex) {
            Logger.error(TAG, ex.toString());
        }

        if (forms == null) {
            Logger.error(TAG, "parseSetupWizardFromJson returns false due to failure of parsing json");
            return null;
        }

        // onParsed data
        dataHandler.handleRawData(contents);

        List<DownloadRequest> requests = toDownloadRequests(forms);

        return requests;
    }

    private boolean loadSetupCachedPaths(RawDataHandler dataHandler) {

        // Mirrors loadCachedPaths using the setup wizard parser; only the logging call differs on
        // failure.
        List<DownloadRequest> requests = parseSetupWizard(
                contentStore.getServiceIdJson(settings.getStorageKey()), dataHandler);

        if (requests == null) {
            return false;
        }

        cachedPaths.clear();

        try {
            cachedPaths = contentStore.loadFileMap(settings.directoryPath);
        } catch (IOException ex) {
            Logger.error(TAG, ex.toString());
            return false;
        }

        return true;
    }

    /**
     * PageCache first gathers the downloadable items from the parsed bean, then turns them into
     * requests that target settings.directoryPath.
     */
    private List<DownloadRequest> toDownloadRequests(Object contents) {
        DownloadBatch downloads = contentStore.collectDownloads(contents);
        return contentStore.toDownloadRequests(downloads, settings.directoryPath);
    }
}
