/*
 * Downloads a list of files over HTTP on a background AsyncTask and reports progress and the
 * outcome to a DownloadListener. It works in two passes over the same requests. The first pass
 * probes each URL for a 200 response and its content length, and sums those lengths into
 * totalSize. The second pass downloads each accepted request to disk, with resume, freshness
 * checks and retries. The completedCount and totalSize fields carry state from the first pass to
 * the second and drive the 0–100 progress scale. Results are int codes: HTTP codes as they come,
 * plus 0 and 701–710 for local outcomes, which notifyResult turns into listener callbacks.
 */
package com.samsung.android.mateagent.common.downloader;

import android.os.AsyncTask;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.util.FormatUtil;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpDownloader {
    /**
     * Holds the most recent task started by startDownload. stop() cancels this task, so an earlier
     * task is no longer reachable once a new one starts.
     */
    private DownloadTask downloadTask;

    /**
     * Takes one array of requests as its only argument. It publishes integer progress percentages
     * and returns an int result code, which onPostExecute or onCancelled passes to notifyResult.
     */
    static final class DownloadTask
            extends AsyncTask<DownloadRequest[], Integer, Integer> {
        /**
         * Collects each downloaded URL mapped to its local file path, plus any wanted response
         * header values. It is handed to onDownloaded on success and cleared and nulled on any
         * other result.
         */
        private Map<String, String> headers;
        private DownloadListener listener;
        /**
         * Filled by probeUrls with the requests that answered 200, then read by downloadFiles and
         * cleared once the download pass returns.
         */
        private List<DownloadRequest> requests;
        /**
         * Counts the URLs probed so far. Each one adds one progress point, and the download pass
         * then spreads the remaining 100 minus completedCount points over the bytes.
         */
        int completedCount;
        /**
         * Sum of the probed content lengths, used as the divisor for byte-based progress.
         */
        long totalSize;

        @Override
        protected final Integer doInBackground(DownloadRequest[]... requests) {
            // When there is no connection, the network state is remapped and returned as the
            // result code: 2 becomes 1, 3 becomes 2, 4 becomes 3, and any other value becomes 0.
            if (!ConnectivityUtil.isConnected(AppContextHolder.getContext())) {
                int mobileState = ConnectivityUtil.getNetworkState(AppContextHolder.getContext());
                if (mobileState != 2) {
                    if (mobileState != 3) {
                        if (mobileState != 4) {
                            mobileState = 0;
                        } else {
                            mobileState = 3;
                        }

                    } else {
                        mobileState = 2;
                    }

                } else {
                    mobileState = 1;
                }

                Logger2.debug("HttpDownload", "invalid network state " + mobileState);
                return Integer.valueOf(mobileState);
            }
            // execute wraps the single request array in an outer array, so only the first element
            // is used.
            DownloadRequest downloadRequests[] = requests[0];
            if (downloadRequests == null || downloadRequests.length <= 0) {
                // A null or empty request array ends the task with 704 before any network access.
                return Integer.valueOf(704);
            }
            Logger2.debug("HttpDownload", "### Calculation will be started ###");
            int result = probeUrls(downloadRequests);

            // Cancellation (701), a connect failure (0) and 403 end the task here. Any other
            // non-200 probe code falls through to the check below. If earlier URLs already
            // answered 200, they are still downloaded, but if the very first probe fails, the list
            // is empty and the result becomes 705.
            if (result == 701 || result == 0 || result == 403) {
                return Integer.valueOf(result);
            }
            if (this.requests == null || this.requests.isEmpty()) {
                Logger2.warn("HttpDownload", "Any url has no response");
                return Integer.valueOf(705);
            }
            Logger2.debug("HttpDownload", "### Download will be started ###");
            Logger2.debug("HttpDownload", " - requested total size : " + FormatUtil.formatBytes(String.valueOf(totalSize)));
            // The list is cleared after the download pass, whatever its result, so the task cannot
            // run the same requests twice.
            result = downloadFiles();
            this.requests.clear();

            return Integer.valueOf(result);

        }

        /**
         * Opens a connection to each URL in order. Only the response code and Content-Length are
         * used here; the body is not read. The pass stops at the first response that is not 200
         * and returns that code. A ConnectException returns 0 and any other exception returns 702,
         * and both clear the accepted list. A 200 stores the length on the request and adds it to
         * totalSize; an unknown length arrives as -1 and is added as is.
         */
        private int probeUrls(DownloadRequest downloadRequests[]) {
            int length = downloadRequests.length;
            int requestIndex = 0;
            while (requestIndex < length) {
                DownloadRequest downloadRequest = downloadRequests[requestIndex];
                if (isCancelled()) {
                    Logger2.error("HttpDownload", "Request cancelled!");
                    return 701;
                }


                HttpURLConnection conn = null;
                try {
                    URL url = new URL(downloadRequest.getUrl());
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);

                    int responseCode = conn.getResponseCode();
                    Logger2.debug("HttpDownload", "responseCode: " + responseCode);
                    // The response call can block for up to the 15-second timeouts, so
                    // cancellation is checked again once it returns.
                    if (isCancelled()) {
                        Logger2.error("HttpDownload", "Request cancelled!");
                        return 701;

                    }

                    if (responseCode == 200) {
                        long size = conn.getContentLength();
                        totalSize += size;
                        downloadRequest.contentLength = size;
                        requests.add(downloadRequest);
                    } else {
                        return responseCode;
                    }

                } catch (ConnectException connectException) {
                    Logger2.error("HttpDownload", "calculating: " + connectException.toString());
                    requests.clear();
                    return 0;
                } catch (Exception exception) {
                    Logger2.error("HttpDownload", "calculating: " + exception.toString());
                    requests.clear();
                    return 702;
                } finally {
                    // Runs on every exit from the try, including the early returns, so each probe
                    // connection is released.
                    if (conn != null) {
                        conn.disconnect();

                    }

                }

                // Each accepted URL moves progress by one point: with three URLs, the probe pass
                // publishes 1, 2 and 3.
                publishProgress(++completedCount);
                requestIndex++;
            }

            return 200;
        }

        /**
         * Downloads each accepted request in turn, allowing up to four attempts per file (retry 0
         * to 3). A success sets retry to 4 to leave the loop. Only IOExceptions, including the
         * 500, 503 and 504 responses turned into them, lead to another attempt. Every other
         * failure returns a code at once, which skips the remaining files.
         */
        private int downloadFiles() {
            // Running byte count across all files in this pass, used with totalSize for progress.
            long totalProgress = 0L;
            for (DownloadRequest downloadRequest : requests) {
                String url = downloadRequest.getUrl();
                String targetDirectory = downloadRequest.getDir();
                String targetName = downloadRequest.getFileName();
                long connLength = downloadRequest.contentLength;
                DownloadRequest.DownloadResourceType resourceType = downloadRequest.resourceType;
                Map<String, String> headerMap = downloadRequest.requestHeaders;
                ArrayList<String> headerKeys = downloadRequest.responseHeaderKeys;
                int retry = 0;
                while (retry <= 3) {
                    if (isCancelled()) {
                        Logger2.error("HttpDownload", "Request cancelled!");
                        return 701;
                    }
                    BufferedOutputStream bufferedOutputStream = null;
                    HttpURLConnection conn = null;
                    InputStream inputStream = null;
                    int responseCode = 0;
                    try {
                        Logger2.debug("HttpDownload", " - file name: " + targetName);
                        Logger2.debug("HttpDownload", " - url : " + Logger2.mask(url));
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(15000);
                        // Caller-supplied request headers are applied before any Range header is
                        // added.
                        if (headerMap != null) {
                            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                                conn.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                            }
                        }
                        String filePath = targetDirectory + File.separator + targetName;
                        File targetFile = new File(filePath);
                        boolean fileExisted = targetFile.exists();
                        // A local file stays usable for 30 minutes after its last modification
                        long availableUntil = targetFile.lastModified() + 1800000L;
                        long now = System.currentTimeMillis();
                        boolean fileAvailable = availableUntil > now;
                        long localLength = targetFile.length();
                        Logger2.debug("HttpDownload", " - fileExisted : " + fileExisted);
                        Logger2.debug("HttpDownload", " - fileAvailable : %s, remain time %d ms",
                                fileAvailable, fileAvailable ? availableUntil - now : 0L);
                        Logger2.debug("HttpDownload", " - fileLength : " + localLength);
                        Logger2.debug("HttpDownload", " - connLength : " + connLength);
                        long expected;
                        // Resume a partial internal resource with a range request
                        if (fileExisted && fileAvailable && localLength < connLength
                                && resourceType == DownloadRequest.DownloadResourceType.INTERNAL_RESOURCE) {
                            // The resume offset is the local file's current size, for example 4096
                            // bytes, which requests "bytes=4096-".
                            expected = targetFile.length();
                            conn.setRequestProperty("Accept-Ranges", "bytes");
                            conn.setRequestProperty("Range", "bytes=" + expected + "-");
                            Logger2.debug("HttpDownload", " - Range bytes=" + expected + "-");
                        } else {
                            // Any other case starts from byte 0, and the file is later rewritten
                            // in full if a write is needed.
                            expected = 0L;
                        }
                        responseCode = conn.getResponseCode();
                        Logger2.debug("HttpDownload", " - responseCode : " + responseCode);
                        if (isCancelled()) {
                            Logger2.error("HttpDownload", "Request cancelled!");
                            return 701;
                        }
                        if (responseCode == 200 || responseCode == 206) {
                            Logger2.debug("HttpDownload", " - Content-Type: " + conn.getContentType());
                            Logger2.debug("HttpDownload", " - Content-Length: " + connLength + ", " + FormatUtil.formatBytes(String.valueOf(connLength)));
                            inputStream = conn.getInputStream();
                        } else {
                            // Server-side 500, 503 and 504 responses go to the IOException path so
                            // they are retried. Any other code except 304 goes to
                            // IllegalStateException and ends with 702.
                            if (responseCode == 504 || responseCode == 500 || responseCode == 503) {
                                throw new IOException("Server is no available now : " + responseCode);
                            }
                            if (responseCode != 304) {
                                throw new IllegalStateException("No file to download. HTTP code: " + responseCode);
                            }
                            Logger2.error("HttpDownload", "Resource is not modified");
                            // On 304, a version header is stored in preferences only when response
                            // header keys were requested. The second header name is tried only
                            // when the first is missing or empty. The task then ends with 710.
                            if (headerKeys != null) {
                                String version = conn.getHeaderField("x-amz-meta-apk-version");
                                if (Strings.isNullOrEmpty(version)) {
                                    String fallbackVersion = conn.getHeaderField("x-ms-meta-apkversion");
                                    if (!Strings.isNullOrEmpty(fallbackVersion)) {
                                        MatePreference.getPreferences().putString("key_b2b_kes_apk_version", fallbackVersion);
                                    }
                                } else {
                                    MatePreference.getPreferences().putString("key_b2b_kes_apk_version", version);
                                }
                            }
                            return 710;
                        }
                        // The URL-to-path entry is recorded before the write, and the IOException
                        // path removes it again so a failed attempt leaves no entry.
                        headers.put(url, filePath);
                        if (headerKeys != null) {
                            for (String key : headerKeys) {
                                String value = conn.getHeaderField(key);
                                Logger2.debug("HttpDownload", "headerKeyName : " + key + "value : " + value);
                                if (!Strings.isNullOrEmpty(value)) {
                                    headers.put(key, value);
                                }
                            }
                        }
                        File directory = new File(targetDirectory);
                        if (!directory.exists() && !directory.mkdirs()) {
                            // A target directory that does not exist and cannot be created ends
                            // the task with 703, the same code used for a full disk.
                            return 703;
                        }
                        // Data is written unless the local file already has exactly the probed
                        // length and is still inside its 30-minute window. A complete but stale
                        // file is downloaded again.
                        if (localLength != connLength || !fileAvailable) {
                            if (expected != 0L && responseCode == 206) {
                                // Appends only when a Range request was answered with 206, so the
                                // new bytes extend the partial file.
                                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath, true));
                            } else {
                                // Truncates and rewrites the file. This also applies when a Range
                                // was sent but the server answered 200 with the whole body.
                                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath));
                            }
                            byte bytes[] = new byte[8192];
                            int lastProgress = 0;
                            while (true) {
                                long read = inputStream.read(bytes);
                                if (read == -1L) {
                                    Logger2.debug("HttpDownload", "File downloaded");
                                    break;
                                }
                                if (isCancelled()) {
                                    Logger2.error("HttpDownload", "Request cancelled!");
                                    return 701;
                                }
                                totalProgress += read;
                                if (connLength > 0L) {
                                    int completed = completedCount;
                                    // Maps the bytes to the points left after probing. For
                                    // example, with completedCount 2, totalSize 1000, expected 0
                                    // and 500 bytes read, (500 × 98) / 1000 = 49, so 51 is
                                    // published. Lower or equal values are not published again.
                                    int progressValue = (int) ((totalProgress + expected) * (100 - completed) / totalSize);
                                    if (lastProgress < progressValue) {
                                        publishProgress(completed + progressValue);
                                        lastProgress = progressValue;
                                    }
                                }
                                bufferedOutputStream.write(bytes, 0, (int) read);
                            }
                        } else if (connLength > 0L) {
                            totalProgress += connLength;
                            int progress = (int) ((100 - completedCount) * totalProgress / totalSize);
                            Logger2.debug("HttpDownload", "file exist. progress : " + (completedCount + progress));
                            publishProgress(progress + completedCount);
                        }
                        retry = 4;
                    } catch (MalformedURLException e) {
                        Logger2.error("HttpDownload", "downloading: " + e.toString());
                        return 706;
                    } catch (IllegalStateException e) {
                        Logger2.error("HttpDownload", "downloading: " + e.toString());
                        return 702;
                    } catch (IOException e) {
                        Logger2.error("HttpDownload", "downloading: " + e.toString());
                        if (e.getCause() instanceof ErrnoException
                                && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) {
                            return 703;
                        }
                        if (headers.containsKey(url)) {
                            headers.remove(url);
                        }
                        Logger2.debug("HttpDownload", "retry %d, responseCode %d", retry, responseCode);
                        retry++;
                        if (retry > 3) {
                            Logger2.error("HttpDownload", "download failed : retry exceeded");
                            // After the fourth failed attempt, the result is 0 if no response code
                            // was ever received (for example, a connect or read failure), and 702
                            // otherwise.
                            if (responseCode == 0) {
                                return 0;
                            }
                            return 702;
                        }
                        try {
                            Logger2.debug("HttpDownload", "waiting for retry..");
                            Thread.sleep(1000L);
                        } catch (InterruptedException ignores) {
                            Logger2.error("HttpDownload", e.toString());
                        }
                        if (isCancelled()) {
                            Logger2.error("HttpDownload", "Request cancelled!");
                            return 701;
                        }
                        // Resets the running byte total, including bytes counted for earlier files
                        // in this pass, before the next attempt.
                        totalProgress = 0L;
                    } finally {
                        // This block also runs for returns inside the try, so the output stream is
                        // flushed and closed and the connection is released even on cancel or
                        // error.
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.flush();
                                bufferedOutputStream.close();
                            } catch (IOException e) {
                                Logger2.error("HttpDownload", e.toString());
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Logger2.error("HttpDownload", e.toString());
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
            return 200;
        }

        /**
         * Turns a result code into exactly one listener callback. A result of 200 sends a final
         * progress of 100 followed by the header map. A result of 701 reports cancellation, and
         * any other code is passed to onError. Both of those clear the header map first. The
         * listener reference is dropped at the end, so later calls on this task would find it
         * null.
         */
        private void notifyResult(int result) {
            Logger2.debug("HttpDownload", "executeResult: " + result);

            switch (result) {
                case 200:
                    listener.onProgress(100);
                    listener.onDownloaded(headers);
                    break;
                case 701:
                    if (headers != null) {
                        headers.clear();
                        headers = null;
                    }
                    listener.onCancelled();
                    break;
                default:
                    if (headers != null) {
                        headers.clear();
                        headers = null;
                    }
                    listener.onError(result);
            }


            listener = null;
        }

        @Override
        protected final void onCancelled() {
            notifyResult(701);
        }

        @Override
        protected final void onPostExecute(Integer integer) {
            Logger2.debug("HttpDownload", "onPostExecute: " + integer);
            notifyResult(integer.intValue());
        }

        @Override
        protected final void onProgressUpdate(Integer... integers) {
            Logger2.debug("HttpDownload", "progress : " + integers[0]);
            // Runs on the main thread. Values up to completedCount come from the probe pass, and
            // later values come from the byte-based download progress.
            listener.onProgress(integers[0].intValue());
        }

        DownloadTask(DownloadListener downloadListener) {
            headers = new HashMap<>();
            requests = new ArrayList<>();
            totalSize = 0L;
            completedCount = 0;
            listener = downloadListener;
        }
    }


    /**
     * Copies the caller's list into an array and then empties the caller's list. It then starts a
     * new task on AsyncTask's default executor. A null list starts nothing, and no listener
     * callback follows.
     */
    public final void startDownload(List<DownloadRequest> downloadRequest, DownloadListener downloadListener) {
        if (downloadRequest != null) {
            DownloadRequest downloadRequests[] = new DownloadRequest[downloadRequest.size()];
            downloadRequest.toArray(downloadRequests);
            downloadRequest.clear();
            downloadTask = new DownloadTask(downloadListener);
            downloadTask.execute(new DownloadRequest[][]{
                    downloadRequests
            });
        }
    }


    public final void stop() {
        if (downloadTask != null) {
            Logger2.debug("HttpDownload", "stop() " + downloadTask.getStatus());
            // cancel(true) also interrupts the worker thread. The loops check isCancelled between
            // steps and return 701, and the listener receives onCancelled.
            if (downloadTask.getStatus() != AsyncTask.Status.FINISHED)
                downloadTask.cancel(true);
        }
    }

    public HttpDownloader() {
    }
}
