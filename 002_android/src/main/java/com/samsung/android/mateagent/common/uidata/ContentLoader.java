/*
 * Turns a service's content JSON into media download requests through the PageCache, and tracks
 * where the downloaded media sit in fileMap. The JSON is either fetched over the network by
 * requestContent or read back from storage by loadContent and refreshContent. For network
 * responses, formType picks the schema: 0 for LiteUx, 1 for start screen. contentType picks which
 * storage directory is prepared, and type 3 skips the media download. Each successful parse hands
 * the raw JSON to a RawDataHandler before any requests are built. DownloadCallback finishes a
 * download by filling fileMap, setting ready, notifying the listener and saving the map.
 */
package com.samsung.android.mateagent.common.uidata;

import static com.samsung.android.matecommon.library.util.Logger.error;
import static com.samsung.android.matecommon.library.util.Logger.info;
import static com.samsung.android.matecommon.library.util.Logger.maskLongDigits;
import static com.samsung.android.matecommon.library.util.Logger.verbose;
import static com.samsung.android.matecommon.library.util.Logger.warn;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.mateagent.common.downloader.DownloadBatch;
import com.samsung.android.mateagent.common.downloader.DownloadListener;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.model.beans.LiteUxJson;
import com.samsung.android.mateagent.model.beans.StartScreenBean;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfListener;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class ContentLoader {
    private static final String TAG = "ContentAnonymous";
    public int mServiceId;
    PageCache parser;
    /**
     * Set true once nothing more has to be downloaded: when there are no requests, when the
     * content type is 3, or when a download has finished.
     */
    public boolean ready = false;
    public EnfClient httpRequest;
    /**
     * Maps each stored media key to its local file path. It is replaced by readFileMap on loads
     * and refilled in place from the download results.
     */
    public Map<String, String> fileMap;
    public HttpDownloader downloader;
    public int formType;
    public ContentStorage config;
    public int contentType = 0;
    private transient Logger mLogUtil;

    /**
     * This constructor leaves contentType at 0 and sets formType to 0, so requestContent prepares
     * the cache directory and parses responses as LiteUx.
     */
    public ContentLoader(int serviceId, PageCache parser, Logger logUtil, ContentStorage config, EnfClient httpRequest, int formType) {
        this.parser = parser;
        this.fileMap = new HashMap<>();
        this.config = config;
        this.httpRequest = httpRequest;
        this.mServiceId = serviceId;
        this.mLogUtil = logUtil;
        this.formType = 0;
    }

    public ContentLoader(int contentType, int serviceId, PageCache parser, Logger logUtil, ContentStorage config, EnfClient httpRequest, int formType) {
        this.contentType = contentType;
        this.parser = parser;
        fileMap = new HashMap<>();
        this.config = config;
        this.httpRequest = httpRequest;
        this.mServiceId = serviceId;
        this.mLogUtil = logUtil;
        this.formType = formType;
    }

    /**
     * Returns null when Gson throws or yields null, as it does for null or empty input. The
     * handler sees only JSON that parsed, and it is called before the requests are built.
     */
    List<DownloadRequest> parseLiteUxFromJson(String json, RawDataHandler handler) {
        LiteUxJson bean = null;
        try {
                bean = new Gson().fromJson(json, LiteUxJson.class);
        } catch (JsonParseException e) {
            warn(TAG, e.toString());
        }
        if (bean == null) {
            warn(TAG, "parseLiteUxFromJson returns null due to failure of parsing json");
            return null;
        }

            handler.handleRawData(json);
            return convertToRequests(bean);
    }

    /**
     * Reloads the stored start-screen JSON and the stored file map, and returns false on a parse
     * failure or read error. The requests list serves only as a success flag. Unlike loadContent,
     * this method does not check that the media files exist.
     */
    public boolean refreshContent(RawDataHandler listener) {
        String json = resolveFile(config.getStorageKey());
        List<DownloadRequest> requests = parseStartScreenFromJson(json, listener);
        if (requests == null) {
            return false;
        }
        // If readFileMap then throws, fileMap is left empty rather than holding stale paths.
        fileMap.clear();

        try {
            fileMap = readFileMap(config.directoryPath);
        } catch (IOException e) {
            warn(TAG, e.toString());
            return false;
        }

        return true;
    }

    List<DownloadRequest> parseStartScreenFromJson(String json, RawDataHandler handler) {
        StartScreenBean bean = null;
            try {
                bean = new Gson().fromJson(json, StartScreenBean.class);
            } catch (JsonParseException e) {
                warn(TAG, e.toString());
            }
            if (bean == null) {
                warn(TAG, "parseStartScreenFromJson returns null due to failure of parsing json");
                return null;
            }

            handler.handleRawData(json);
            return convertToRequests(bean);
    }

    /**
     * Reloads the stored LiteUx JSON. It succeeds only when the stored file map is non-empty and
     * every key in file_map.properties maps to a file that exists. Any missing file, an empty map
     * or an IOException gives false.
     */
    public boolean loadContent(RawDataHandler listener) {
        String rawData = resolveFile(config.getStorageKey());
        List<DownloadRequest> requests = parseLiteUxFromJson(rawData, listener);
        if (requests == null) {
            return false;
        }
        fileMap.clear();

        try {
            String filePath = config.directoryPath;
            fileMap = readFileMap(filePath);
            Properties properties = new Properties();
            String fileName = filePath + File.separator + "file_map.properties";

            // When the properties file is absent, this throws FileNotFoundException, which is an
            // IOException, so the method returns false.
            FileInputStream fis = new FileInputStream(fileName);
            try {
                properties.load(fis);
                if (fileMap != null && fileMap.size() > 0) {
                    Set<String> keys = properties.stringPropertyNames();
                    for (String key : keys) {
                        File mediaFile = new File(fileMap.get(key));
                        if (!mediaFile.exists()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }

                return true;
            } finally {
                // Closing in finally means the early returns inside the loop do not leave the
                // stream open.
                fis.close();
            }
        } catch (IOException e) {
            error(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Prepares the storage directory for the content type, then runs the HTTP request for
     * serviceId. Results reach the listener asynchronously. Code 703 is reported both for a
     * storage failure and for a response that cannot be parsed.
     */
    public final void requestContent(UiDataTaskListener listener, int serviceId, RawDataHandler handler) {
        // the request is refused when the storage does not allow it for this content type
        if (contentType == 0 ? !config.prepareCacheDir() : !config.prepareFilesDir()) {
            listener.onUpdate(703L, null);
            return;
        }
        httpRequest.execute(new EnfListener() {
            @Override
            public final void onSuccess(EnfResponse response) {
                verbose(TAG, "mContentType: %d", ContentLoader.this.contentType);
                verbose(TAG, "onResponse():" + maskLongDigits(response.toString()));
                // formType 0 parses the response as LiteUx and 1 as start screen. Any other value
                // yields null, which is reported as 703.
                int formType = ContentLoader.this.formType;
                List<DownloadRequest> requests;
                if (formType != 0) {
                    if (formType != 1) {
                        requests = null;
                    } else {
                        requests = ContentLoader.this.parseStartScreenFromJson(response.toString(), handler);
                    }
                } else {
                    requests = ContentLoader.this.parseLiteUxFromJson(response.toString(), handler);
                }
                if (requests == null) {
                    listener.onUpdate(703L, null);
                    return;
                }
                // With nothing to download the content is ready at once. Type 3 is told onStart,
                // and the other types onSuccess.
                if (requests.isEmpty()) {
                    verbose(TAG, "forms.isEmpty() true");
                    ContentLoader.this.ready = true;
                    if (ContentLoader.this.contentType != 3) {
                        listener.onSuccess();
                        return;
                    }
                    listener.onStart();
                    return;
                }
                // content type 3 skips the media download
                if (ContentLoader.this.contentType != 3) {
                    DownloadCallback callback = new DownloadCallback(listener, response.toString());
                    ContentLoader.this.downloader = new HttpDownloader();
                    ContentLoader.this.downloader.startDownload(requests, callback);
                } else {
                    ContentLoader.this.ready = true;
                }
                // In the download branch onStart fires before the download ends; onSuccess
                // follows from DownloadCallback.
                listener.onStart();
            }

            @Override
            public final void onError(EnfResponse response) {
                // A 400 result is translated from the remote code by EnfResponse.toErrorCode. Any
                // other code is passed on unchanged.
                long errorCode = response.resultCode;
                warn(TAG, "onError():" + errorCode + ",\n " + response.message);
                listener.onUpdate(errorCode == 400L ? EnfResponse.toErrorCode(response.remoteCode) : errorCode, response);
            }

            @Override
            public final void onCancelled() {
                warn(TAG, "onCancelled()");
                listener.onCancelled();
            }
        }, serviceId);
    }

    /**
     * Both bean types go through the same path: PageCache gathers the downloads from the bean,
     * then builds requests using the storage directory path.
     */
    private List<DownloadRequest> convertToRequests(Object object) {
            DownloadBatch packet = parser.collectDownloads(object);
            return parser.toDownloadRequests(packet, config.directoryPath);
    }

    private String resolveFile(String fileName) {
        return parser.getServiceIdJson(fileName);
    }

    private Map<String, String> readFileMap(String path) throws IOException {
        return parser.loadFileMap(path);
    }

    /**
     * Bridges HttpDownloader events to the UiDataTaskListener. It keeps the response text so it
     * can be saved along with the file map once the downloads finish.
     */
    final class DownloadCallback implements DownloadListener {
        private UiDataTaskListener listener;
        private String responseText;


        DownloadCallback(UiDataTaskListener listener, String responseText) {
            this.listener = listener;
            this.responseText = responseText;
        }

        @Override
        public final void onProgress(int percent) {
            // Only multiples of ten are logged, for example 30 but not 35, while every value is
            // still forwarded.
            if (percent % 10 == 0) {
                verbose(TAG, "HttpDownload onProgress :" + percent);
            }

            listener.onProgress(percent);
        }


        @Override
        public final void onDownloaded(Map<String, String> posts) {

            info(TAG, "HttpDownload onDownloaded(): " + maskLongDigits(posts.values().toString()));

            // fileMap is refilled in place before ready is set and the listener is told, so the
            // listener already sees the new paths.
            fileMap.clear();
            fileMap.putAll(posts);
            ready = true;

            // Saving happens after onSuccess, so an IOException while saving is only logged; the
            // listener has already been told of success.
            listener.onSuccess();
            try {
                String fileFolder = config.getStorageKey();
                parser.saveFileMap(config.directoryPath, fileFolder, responseText, fileMap, false);
            } catch (IOException e) {
                warn(TAG, e.toString());
            }

            // The map passed in is emptied only after its entries have been copied, so fileMap
            // keeps them.
            posts.clear();
        }


        @Override

        public final void onError(int errorCode) {

            warn(TAG, "HttpDownload onError(): " + errorCode);
            // Download errors are passed on with a null response, unlike HTTP errors, which carry
            // the EnfResponse.
            listener.onUpdate(errorCode, null);
        }



        @Override
        public final void onCancelled() {
            warn(TAG, "HttpDownload onCancelled()");
            listener.onCancelled();
        }
    }
}
