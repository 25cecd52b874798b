/*
 * Downloads one video into a file on a background thread, resuming from the bytes the file already
 * holds by sending an HTTP Range request that starts at the file's current length. doInBackground
 * checks the network, the target directory and cancellation, then makes up to three attempts. It
 * hands 200 and 206 replies to downloadFile and maps other replies and IOExceptions to status
 * codes through handleIOException and isDownloadFail. Progress goes through updateProgress into
 * one ProgressInfo that is published to the listener. The final PendingEvent reaches the listener
 * through notifyResult, called from onPostExecute or onCancelled, and deleteFile uses the request
 * stored by doInBackground.
 */
package com.samsung.android.mateagent.viewer.download;

import android.os.AsyncTask;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class VideoDownloadTask extends AsyncTask<VideoDownloader.DownloadRequest, ProgressInfo, PendingEvent> {
    private static final String TAG = "VideoDownloadTask";
    /**
     * Milliseconds, applied to both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Bytes read from the response stream per read call.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Upper bound on attempts; the loop counter takes the values 1, 2 and 3 inside the loop.
     */
    private static final int RETRY_TIMES = 3;

    private static final int STATUS_DOWNLOAD_NETWORK_FAILURE = 0;
    private static final int STATUS_DOWNLOAD_CANCELED = 701;
    private static final int STATUS_DOWNLOAD_FAILED_RETRY = 702;
    private static final int STATUS_STORAGE_INVALID = 703;
    private static final int STATUS_INITIAL_ERROR = 704;
    private static final int STATUS_NO_SPACE_ERROR = 708;
    private static final int STATUS_FILE_NOT_EXISTED_ERROR = 709;
    private static final int STATUS_DOWNLOAD_PROCESSING = 711;

    /**
     * Package-private so the owner can attach it; when it is null, progress and results are
     * dropped.
     */
    DownloadEventListener listener;
    private ProgressInfo progressInfo;
    /**
     * Created once per run and mutated by every step, so its status field carries the latest
     * outcome to whichever path returns it.
     */
    private PendingEvent result;
    private VideoDownloader.DownloadRequest request;

    @Override
    protected final PendingEvent doInBackground(VideoDownloader.DownloadRequest... downloadRequests) {
        Logger2.debug(TAG, "doInBackground");
        // Only the first request is used; it is kept in a field so deleteFile can rebuild the file
        // path later.
        request = downloadRequests[0];

        Logger2.debug(TAG, "init");
        progressInfo = new ProgressInfo(request.resourceId, request.itemId);
        result = new PendingEvent(request.resourceId, request.itemId, STATUS_DOWNLOAD_PROCESSING);

        String dir = request.dir;
        String fileName = request.fileName;
        String urlStr = request.url;
        Logger2.debug(TAG, "fileName: " + fileName + ", dir: " + dir + ", url: " + urlStr);

        Logger2.debug(TAG, "initCheckError");
        PendingEvent initialError = null;
        if (request == null) {
            initialError = new PendingEvent(STATUS_INITIAL_ERROR);
        } else {
            Logger2.info(TAG, "checkNetworkConnection");
            if (!ConnectivityUtil.isConnected(AppContextHolder.getContext())) {
                result.status = STATUS_DOWNLOAD_NETWORK_FAILURE;
                initialError = result;
            } else {
                Logger2.info(TAG, "checkStorageInvalid");
                File directory = new File(request.dir);
                if (!directory.exists() && !directory.mkdirs()) {
                    result.status = STATUS_STORAGE_INVALID;
                    initialError = result;
                } else if (isCancelled()) {
                    result.status = STATUS_DOWNLOAD_CANCELED;
                    initialError = result;
                }
            }
        }

        if (initialError != null) {
            return initialError;
        }

        int cnt = 0;
        // Each pass rebuilds the Range offset from the file length, so a retry after a broken
        // stream resumes where the previous attempt stopped writing.
        while (cnt++ < RETRY_TIMES) {
            HttpURLConnection connection = null;
            int status = 0;
            try {
                String filePath = dir + File.separator + fileName;
                Logger2.debug(TAG, "getFileSize");
                File file = new File(filePath);
                // Creating an empty file makes its length 0 on a first download, so the request
                // asks for the whole resource.
                if (!file.exists()) {
                    file.createNewFile();
                }

                long downloadedSize = file.length();
                progressInfo.downloadedBytes = downloadedSize;
                Logger2.debug(TAG, "getHttpURLConnection");
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIME_OUT);
                connection.setReadTimeout(TIME_OUT);
                connection.setRequestProperty("Accept-Ranges", "bytes");
                // Asks the server for everything from the current file length onward, for example
                // bytes=4000- when 4000 bytes are already on disk.
                connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");


                // Checked before getResponseCode, which actually sends the request.
                if (isCancelled()) {
                    result.status = STATUS_DOWNLOAD_CANCELED;
                    return result;
                }

                status = connection.getResponseCode();
                // Stored right away so the branch that returns result directly reports the
                // server's own HTTP code.
                result.status = status;
                long totalSize = connection.getContentLength();
                Logger2.debug(TAG, "response code: " + status);
                Logger2.debug(TAG, "response contentLength: " + totalSize);

                if (status == HttpURLConnection.HTTP_OK
                        || status == HttpURLConnection.HTTP_PARTIAL) {
                        if (totalSize <= 0) {
                            result.status = STATUS_DOWNLOAD_PROCESSING;
                            return result;
                        } else {
                            if (status == HttpURLConnection.HTTP_OK) {
                                // A 200 reply carries the whole resource, so writing restarts at
                                // offset zero instead of appending to the old bytes.
                                downloadedSize = 0;
                            }
                            PendingEvent pendingEvent = downloadFile(connection, filePath, downloadedSize);
                            if (pendingEvent == null) {
                                // A null result means the stream was fully written; forcing the
                                // counter to the limit ends the loop, and the code after the loop
                                // reports 200.
                                cnt = RETRY_TIMES;
                            } else {
                                return pendingEvent;
                            }
                        }
                } else if (status == 416) {
                    if (totalSize > 0) {
                        Logger2.debug(TAG, "file exist.");
                        progressInfo.totalBytes = downloadedSize;

                        if (!updateProgress(100, downloadedSize)) {
                            result.status = STATUS_DOWNLOAD_CANCELED;
                            return result;
                        }
                        cnt = RETRY_TIMES;
                    }
                    continue;
                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR
                        || status == 503 || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    // Server errors go through the IOException path with the status already set,
                    // so isDownloadFail sees a code other than 200 or 206 and returns the
                    // failed-retry status without another attempt.
                    throw new IOException("Server is no available now: " + status);
                } else {
                    Logger2.debug(TAG, "#" + cnt + " retry for: " + urlStr);
                    return result; // return result from the method
                }
            } catch (MalformedURLException e) {
                Logger2.error(TAG, "MalformedURLException in downloading a file: " + e.getLocalizedMessage());
                Logger2.debug(TAG, " - url: " + urlStr);
                result.status = STATUS_INITIAL_ERROR;
                return result;
            } catch (IOException e) {
                Logger2.error(TAG, "IOException in downloading a file: " + e.getLocalizedMessage());
                Logger2.debug(TAG, "#" + cnt + " retry for: " + urlStr);
                // A null reply lets the loop try again. An IOException raised before any response
                // leaves the status at 0 and maps to the network-failure status.
                PendingEvent failure = handleIOException(e, result, cnt, status);
                if (failure != null) {
                    return failure;
                }
            } finally {
                if (connection != null) {
                    // Runs on every exit from an attempt, including the early returns inside the
                    // try.
                    connection.disconnect();
                }
            }
        }
        // Reached after an attempt finished the file or found it complete, or after every attempt
        // got a 416 with no length; apart from cancellation, each of these reports 200.
        if (isCancelled()) {
            result.status = STATUS_DOWNLOAD_CANCELED;
            return result;
        }
        result.status = HttpURLConnection.HTTP_OK;
        return result;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final void onCancelled(PendingEvent events) {
        Logger2.debug(TAG, "onCancelled: " + events);
        if (events != null) {
            events.status = STATUS_DOWNLOAD_CANCELED;
        } else {
            events = new PendingEvent(STATUS_DOWNLOAD_CANCELED);
        }
        notifyResult(events);
    }

    @Override
    protected final void onPostExecute(PendingEvent events) {
        Logger2.debug(TAG, "onPostExecute: " + events);
        notifyResult(events);
    }

    @Override
    protected final void onProgressUpdate(ProgressInfo... values) {
        Logger2.debug(TAG, "onProgressUpdate - downloadedSize: "
                + values[0].downloadedBytes + ", totalSize: "
                + values[0].totalBytes + ", progress: "
                + values[0].progress);
        if (listener != null) {
            listener.onEventProgress(values[0]);
        }
    }

    /**
     * Returns null when the stream ends normally, or a PendingEvent when the download stops early
     * because of cancellation or because the file vanished. IOExceptions propagate to the retry
     * loop.
     */
    private PendingEvent downloadFile(HttpURLConnection connection, String filePath,
                                      long downloadSize) throws IOException {
        Logger2.debug(TAG, "downloadFile");
        RandomAccessFile out = null;
        InputStream in = null;
        long downloadedSize = downloadSize;

        try {
            // For a 206 reply the content length covers only the remaining bytes, so adding the
            // offset gives the full size, for example 6000 + 4000 = 10000.
            long totalSize = connection.getContentLength() + downloadedSize;
            progressInfo.totalBytes = totalSize;
            // The 0% update is sent only on a fresh start; a resumed download first reports
            // progress when the percentage next rises.
            if (downloadedSize == 0
                    && !updateProgress(0, downloadedSize)) {
                result.status = STATUS_DOWNLOAD_CANCELED;
                return result;
            }
            byte[] bytes = new byte[BUFFER_SIZE];
            long start = 0;
            int progressCur = 0;
            in = connection.getInputStream();
            if (isCancelled()) {
                result.status = STATUS_DOWNLOAD_CANCELED;
                return result;
            }

            out = new RandomAccessFile(filePath, "rw");
            // Writes from the given offset, which matches the Range offset for a partial reply and
            // is zero for a full reply; any bytes beyond it are dropped.
            out.setLength(downloadedSize);
            out.seek(downloadedSize);

            start = System.nanoTime();
            while (true) {
                long read = in.read(bytes);
                if (read == -1) {
                    break;
                } else if (isCancelled()) {
                    result.status = STATUS_DOWNLOAD_CANCELED;
                    return result;
                } else {
                    downloadedSize += read;
                    // Computed in long arithmetic before the cast, for example 100 * 2500 / 10000
                    // = 25.
                    int currentProgress = (int) (100 * downloadedSize / totalSize);
                    long current = System.nanoTime();
                    long elapsedTime = TimeUnit.NANOSECONDS.toMillis(current - start);
                    String path = filePath;

                    boolean shouldUpdateProgress;
                    // Progress is published only when the percentage has risen and either 1500 ms
                    // have passed since the last publish or the new value is a multiple of 5. For
                    // example, a rise from 3 to 4 after 200 ms is skipped, while a rise to 5 is
                    // published.
                    if (progressCur >= currentProgress) {
                        shouldUpdateProgress = false;
                    } else {
                        shouldUpdateProgress = (elapsedTime >= 1500) || (currentProgress % 5 == 0);
                    }

                    if (shouldUpdateProgress) {
                        Logger2.info(TAG, "checkFileExisted");
                        // The file is checked only on publishing steps, so a deleted target is
                        // noticed within a few percent.
                        if (path == null || !(new File(path)).exists()) {
                            result.status = STATUS_FILE_NOT_EXISTED_ERROR;
                            return result;
                        }
                        // The byte count published here already includes the chunk that is written
                        // just below.
                        boolean ret = updateProgress(currentProgress, downloadedSize);
                        if (!ret) {
                            result.status = STATUS_DOWNLOAD_CANCELED;
                            return result;
                        }

                        progressCur = currentProgress;
                        // Resets the 1500 ms window from the moment of this publish.
                        start = current;
                    }

                    out.write(bytes, 0, (int) read);
                }
            }

            Logger2.debug(TAG, "File downloaded");
            return null;
        } finally {
            // Both streams are closed on every exit, and a failure to close is only logged.
            close(out);
            close(in);
            }
    }


    private void notifyResult(PendingEvent events) {
        Logger2.debug(TAG, "executeResult: " + events.status);
        if (listener == null) {
            Logger2.debug(TAG, "listener is null");
            return;
        }
        // Only a 200 status goes to onEventStarted; all other statuses, cancelled included, go to
        // onEventFinished.
        if (events.status == HttpURLConnection.HTTP_OK) {
            listener.onEventStarted(events);
        } else {
            if (events.status == STATUS_DOWNLOAD_CANCELED) {
                Logger2.error(TAG, "Request cancelled!");
            }
            listener.onEventFinished(events);
        }
    }

    private PendingEvent handleIOException(IOException exception, PendingEvent result,
                                           int retryCnt, int statusCode) {
        Logger2.debug(TAG, "handleIOException");
        //managing device has no space to download the file and set error status to be delivered to the client
        if (exception.getCause() instanceof ErrnoException
                && ((ErrnoException) exception.getCause()).errno == OsConstants.ENOSPC) {
            result.status = STATUS_NO_SPACE_ERROR;
            return result;
        }

        // a null status means the download may be retried
        Integer retStatus = isDownloadFail(retryCnt, statusCode);
        if (retStatus != null) {
            result.status = retStatus;
            return result;
        }

        return null;
    }

    /*
     * The download is retried only while the retry count is below the limit and the last
     * response was 200 or 206; otherwise the failure status is returned.
     */
    private Integer isDownloadFail(int retryCnt, int statusCode) {
        Logger2.debug(TAG, "isDownloadFail");
        boolean ret = retryCnt < RETRY_TIMES
                && (statusCode == HttpURLConnection.HTTP_OK
                || statusCode == HttpURLConnection.HTTP_PARTIAL);

        if (!ret) {
            Logger2.error(TAG, "download failed: " + retryCnt + ", " + statusCode);
            // A status of 0 means no response was read, so it keeps the network-failure code; any
            // other status becomes the failed-retry code.
            return (statusCode == STATUS_DOWNLOAD_NETWORK_FAILURE) ? STATUS_DOWNLOAD_NETWORK_FAILURE : STATUS_DOWNLOAD_FAILED_RETRY;
        }

        return null;
    }

    /**
     * Returns false instead of publishing once the task is cancelled, and each caller turns that
     * into the cancelled status. The same ProgressInfo object is updated and published every time.
     */
    private boolean updateProgress(int progress, long downloadedSize) {
        Logger2.debug(TAG, "updateProgress");
        if (isCancelled()) {
            return false;
        }

        progressInfo.progress = progress;
        progressInfo.downloadedBytes = downloadedSize;
        publishProgress(progressInfo);
        return true;
    }

    private static void close(Closeable closeable) {
        Logger2.debug(TAG, "close");
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger2.error(TAG, e.toString());
            }
        }
    }

    /**
     * Does nothing until doInBackground has stored a request, since the path is built from that
     * request's directory and file name.
     */
    public final void deleteFile() {
        Logger2.debug(TAG, "deleteFile");
        String filePath = null;

        if (request != null) {
            filePath = request.dir + File.separator + request.fileName;
        }

        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.delete()) {
                Logger2.debug(TAG, request.fileName + " deleted");
            }
        }
    }
}
