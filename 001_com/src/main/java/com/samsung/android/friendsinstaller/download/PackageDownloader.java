/*
 * Downloads one APK described by a PackageInfo2 into a file under the app's files directory, on an
 * AsyncTask background thread. downloadPackage checks the network before each attempt and calls
 * downloadApk, retrying up to three times with a one-second pause. A partial file is resumed with
 * an HTTP Range request. Results are 800 for success, 815 for a generic failure, 816 after HTTP
 * 400, and 0 to 3 when no network is usable. onPostExecute turns the result into a success or
 * failure callback on the listener. lastProgress is written by onProgressUpdate on the UI thread
 * and read by downloadApk to detect stalls.
 */
package com.samsung.android.friendsinstaller.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.friendsinstaller.common.ApkFile;
import com.samsung.android.friendsinstaller.common.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PackageDownloader extends AsyncTask<PackageInfo2, Long, Integer> {
    private final Context context;
    /**
     * Holds the last HTTP response code seen by downloadApk. downloadPackage reads it to stop on
     * 403 and to choose 816. An attempt that throws before getting a response keeps the previous
     * value.
     */
    private int httpStatus = 0;
    /**
     * Set at the start of doInBackground. downloadApk fills in its message, status and apkFile,
     * and the same object is handed to the listener.
     */
    private PackageInfo2 info = null;
    private final DownloadListener listener;
    /**
     * Last percentage delivered to the UI. It is compared with each new percentage to detect a
     * download that has stopped moving.
     */
    private long lastProgress = 0;
    private int retryCount = 0;

    public PackageDownloader(DownloadListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        Log.d("PackageDownloader", "Reset mRetryCount to 0");
        // Resetting here, before doInBackground runs, gives each execution a fresh budget of three
        // attempts.
        this.retryCount = 0;
    }

    private Integer downloadPackage(PackageInfo2... params) {
        Log.w("PackageDownloader", "doInBackground()");
        this.info = params[0];
        // Whatever remains at the getDownloadPath2 path after this, such as partial data from a
        // failed attempt in this loop, is what downloadApk resumes from.
        ApkFile.deleteDownloadedApk(this.context);
        File apkFile = new File(ApkFile.getDownloadPath2(this.context));
        File folder = this.context.getFilesDir();
        // A mkdirs failure is only logged. The file open in downloadApk would then throw, and that
        // counts as a failed attempt.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e("PackageDownloader", "mkdirs error: " + folder.getAbsolutePath());
        }
        boolean isDownloaded = false;
        while (true) {
            // The network is checked before every attempt. An unavailable network ends the task at
            // once, with no retry.
            if (!NetworkUtils.isNetworkAvailable(this.context)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean lowPower = Settings.Global.getInt(this.context.getContentResolver(), "low_power", 0) != 0;
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // 1: connected, 2: power saving only, 3: data saver only, 4: power saving and data saver, 5: other
                int networkState;
                // getRestrictBackgroundStatus returns 1 for disabled, 2 for whitelisted and 3 for
                // enabled data saver.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    networkState = 1;
                } else if (lowPower && (connectivityManager.getRestrictBackgroundStatus() == 1
                        || connectivityManager.getRestrictBackgroundStatus() == 2)) {
                    networkState = 2;
                } else if (lowPower && connectivityManager.getRestrictBackgroundStatus() == 3) {
                    networkState = 4;
                } else if (!lowPower && connectivityManager.getRestrictBackgroundStatus() == 3) {
                    networkState = 3;
                } else {
                    networkState = 5;
                }
                // Power saving alone gives 1, data saver alone gives 2, and both give 3. States 1
                // and 5 both fall through to 0.
                switch (networkState) {
                    case 2:
                        return Integer.valueOf(1);
                    case 3:
                        return Integer.valueOf(2);
                    case 4:
                        return Integer.valueOf(3);
                    default:
                        return Integer.valueOf(0);
                }
            }
            // isDownloaded is always false when passed here, because the loop exits as soon as it
            // becomes true.
            isDownloaded = downloadApk(apkFile, isDownloaded);
            if (!isDownloaded && this.httpStatus == 403) {
                // A forbidden response ends the download without further retries
                break;
            }
            // An interrupted sleep is only logged, so the next attempt starts early.
            if (!isDownloaded) {
                this.retryCount++;
                Log.w("PackageDownloader", "Retry in 1 sec ...");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w("PackageDownloader", "doInBackground:" + e.toString());
                }
            }
            // For example, three failed attempts bring retryCount to 3 and end the loop. A 403
            // exits above without counting.
            if (isDownloaded || this.retryCount >= 3) {
                break;
            }
        }
        Integer status;
        // A failure is reported as 816 only if the last recorded HTTP status was 400. Any other
        // failure, including a 403, becomes 815.
        if (isDownloaded) {
            status = 800;
        } else if (this.httpStatus == 400) {
            status = 816;
        } else {
            status = 815;
        }
        return status;
    }

    private boolean downloadApk(File apkFile, boolean isDownloaded) {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        // apkSize must be a decimal string. It is parsed outside the try, so a parse error is not
        // turned into a failed attempt.
        int apkSize = Integer.parseInt(this.info.apkSize);
        // For example, with a server size of 10000: a local file of 10000 bytes counts as complete
        // and skips the network, 12000 bytes is deleted and fetched from scratch, and 4000 bytes
        // is kept and resumed with "bytes=4000-".
        if (apkFile.exists() && apkFile.length() > 0) {
            long length = apkFile.length();
            Log.i("PackageDownloader", "apkLocalSize : " + length + ", apkSizeFromServer : " + apkSize);
            if (length <= (long) apkSize) {
                if (length == ((long) apkSize)) {
                    isDownloaded = true;
                    this.info.message = "800";
                    this.info.status = 0;
                    this.info.apkFile = apkFile;
                }
            } else if (!apkFile.delete()) {
                Log.w("PackageDownloader", "delete apk operation has error");
            }
        }
        if (!isDownloaded) {
            HttpURLConnection conn = null;
            int responseCode = 0;
            int successCode = 0;
            try {
                conn = (HttpURLConnection) new URL(this.info.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                long currSize = apkFile.length();
                if (apkFile.exists() && currSize > 0) {
                    conn.setRequestProperty("Range", "bytes=" + apkFile.length() + "-");
                }
                conn.connect();
                // Checks for cancellation after connecting, so a cancelled task does not start
                // reading the body.
                if (isCancelled()) {
                    throw new Exception("Download is cancelled");
                }
                byte[] tmpBuff = new byte[8192];
                int bytesRead = 0;
                responseCode = conn.getResponseCode();
                // Expects 206 Partial Content when the file already exists and 200 for a fresh
                // download. Any other code skips writing, and the attempt fails below.
                successCode = apkFile.exists() ? 206 : 200;
                Log.w("PackageDownloader", "responseCode : " + responseCode + "//successCode : " + successCode);
                this.httpStatus = responseCode;
                if (responseCode != 200) {
                    Log.w("PackageDownloader", "response message : " + conn.getResponseMessage());
                }
                if (responseCode == successCode) {
                    if (!apkFile.exists()) {
                        outputStream = new BufferedOutputStream(new FileOutputStream(apkFile));
                    } else {
                        // The file may be read-only from an earlier attempt. It is made writable
                        // for the owner and opened in append mode, so the Range data lands after
                        // the existing bytes.
                        apkFile.setWritable(true, true);
                        outputStream = new BufferedOutputStream(new FileOutputStream(apkFile, true));
                    }
                    inputStream = conn.getInputStream();
                    long startTime = System.currentTimeMillis();
                    // The loop stops on end of stream, on network loss, or on cancellation.
                    // Stopping on network loss leaves a short file, which fails the size check
                    // below.
                    while (!isCancelled()) {
                        bytesRead = inputStream.read(tmpBuff);
                        if (bytesRead == -1 || !NetworkUtils.isNetworkAvailable(this.context)) {
                            break;
                        } else if (isCancelled()) {
                            throw new Exception("Download is cancelled");
                        } else {
                            outputStream.write(tmpBuff, 0, bytesRead);
                            // Progress is measured from bytes on disk, so it can trail the bytes
                            // written by whatever the BufferedOutputStream still holds.
                            long currentSize = apkFile.length();
                            // For example, 5000000 bytes of 10000000 gives 50. If the percentage
                            // stays equal to lastProgress for more than 15 seconds, a timeout is
                            // thrown and caught below as a failed attempt.
                            long progress = (100 * currentSize) / ((long) apkSize);
                            if (progress == this.lastProgress) {
                                if (System.currentTimeMillis() - startTime > 15000) {
                                    throw new Exception("Timeout on downloading");
                                }
                            } else {
                                publishProgress(new Long[]{Long.valueOf(progress)});
                                startTime = System.currentTimeMillis();
                            }
                        }
                    }
                    // Flushing before the length check ensures that buffered bytes count toward
                    // the size comparison.
                    outputStream.flush();
                    apkFile.setReadable(true, true);
                    // The file is left read-only even when incomplete. The resume path makes it
                    // writable again.
                    apkFile.setWritable(false, false);
                }
                this.info.message = conn.getResponseMessage();
                // Success needs the expected response code, an exact size match and a
                // still-available network. A short read or an oversized file gives status 1.
                if (apkFile.exists() && responseCode == successCode && apkFile.length() == (long) apkSize
                        && NetworkUtils.isNetworkAvailable(this.context)) {
                    isDownloaded = true;
                    this.info.status = 0;
                    this.info.apkFile = apkFile;
                } else {
                    this.info.status = 1;
                }
                // Only logged here. downloadPackage reads httpStatus and stops retrying after a
                // 403.
                if (responseCode == 403) {
                    Log.w("PackageDownloader", " == DOWNLOAD TIMEOUT ==");
                }
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException ioEx) {
                        Log.w("PackageDownloader", ioEx.getLocalizedMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioEx2) {
                        Log.w("PackageDownloader", ioEx2.getLocalizedMessage());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ex) {
                Exception ex2 = ex;
                // Timeouts, cancellations, I/O errors and connection failures all end up here. The
                // attempt is marked failed and isDownloaded is returned unchanged.
                this.info.message = "Exception: " + ex2.getMessage();
                this.info.status = 1;
                Log.w("PackageDownloader", ex2.getLocalizedMessage());
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException ioEx) {
                        Log.w("PackageDownloader", ioEx.getLocalizedMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioEx2) {
                        Log.w("PackageDownloader", ioEx2.getLocalizedMessage());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable th) {
                // A Throwable that is not an Exception releases the stream and connection, then
                // propagates out of the task.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException ioEx3) {
                        Log.w("PackageDownloader", ioEx3.getLocalizedMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioEx22) {
                        Log.w("PackageDownloader", ioEx22.getLocalizedMessage());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                throw th;
            }
        }
        return isDownloaded;
    }

    @Override
    protected final void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);
        this.listener.onDownloadProgress(progress[0].intValue());
        Log.w("PackageDownloader", "Downloading : " + progress[0]);
        this.lastProgress = progress[0].longValue();
    }

    @Override
    protected final void onPostExecute(Integer status) {
        super.onPostExecute(status);
        Log.d("PackageDownloader", "onPostExecute() " + status);
        if (this.listener != null) {
            boolean boolean_status = status != null && status == 800;
            if (boolean_status) {
                this.listener.onDownloadSucceeded(this.info);
            } else {
                this.listener.onDownloadFailed(this.info, status != null ? status : 815);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener.onDownloadCancelled();
    }

    @Override
    protected final Integer doInBackground(PackageInfo2... params) {
        return this.downloadPackage(params);
    }
}
