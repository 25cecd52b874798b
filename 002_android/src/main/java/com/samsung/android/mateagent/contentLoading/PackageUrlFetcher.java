/*
 * Looks up update info for each given serial on a background thread and passes the results to a
 * listener. For each serial it builds a PackageUpdater, asks its update service about the package,
 * and turns a non-null answer into a DownloadInfo. An attempt that throws is retried after a
 * five-second pause, under an attempt limit shared by the whole task. Losing the connection at the
 * start of any attempt abandons the whole batch, and the listener then gets an empty array instead
 * of partial results.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.samsung.android.mateagent.appupdate.PackageUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.common.downloader.DownloadInfo;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;

import java.util.ArrayList;

public final class PackageUrlFetcher extends AsyncTask<String, Void, ArrayList<DownloadInfo>> {
    /**
     * Called from onPostExecute on the UI thread. When it is null, the results are simply dropped.
     */
    private DownloadCheckListener listener = null;
    private final Context mContext;
    /**
     * Counts failed attempts for the whole task, not per serial, and is reset only in
     * onPreExecute. Once it reaches 3, each later serial gets exactly one attempt, because the
     * do-while checks it only after the body runs.
     */
    private int retryCount = 0;

    public interface DownloadCheckListener {
        void onCompleteDownloadCheck(DownloadInfo[] downloadInfoList);
    }

    public PackageUrlFetcher(Context context, DownloadCheckListener downloadCheckListener) {
        mContext = context;
        listener = downloadCheckListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        retryCount = 0;
    }

    @Override
    protected ArrayList<DownloadInfo> doInBackground(String... serialNumberList) {
        DownloadInfo downloadInfo;

        ArrayList<DownloadInfo> downloadList = new ArrayList<>();

        for (String serialNumber : serialNumberList) {
            downloadInfo = new DownloadInfo();
            // On each pass the loop checks connectivity and sends the query. A non-null answer
            // breaks out with a filled DownloadInfo; a Throwable sets code 1, so the retry branch
            // below runs. The loop also stops on cancellation or when retryCount reaches 3.
            do {
                // Returning null here also throws away results already gathered for earlier
                // serials in this batch.
                if (!ConnectivityUtil.isConnected(AppContextHolder.getContext())) {
                    return null;
                }

                try {
                    final PackageUpdater packageUpdater = new
                            PackageUpdater(serialNumber, UpdateServiceFactory.create(mContext));
                    final AppUpdateResult updateResult =
                            packageUpdater.updateService.fetchUpdateInfo(packageUpdater.mPackageName);
                    if (updateResult != null) {
                        Logger2.logDebug("PackageUrlFetcher", "doInBackground\n" + updateResult.toString());
                        // Numeric fields become strings through String.valueOf; for example, a
                        // version code of 120 is stored as "120".
                        downloadInfo = new DownloadInfo(
                                updateResult.appId,
                                null,
                                String.valueOf(updateResult.getResultCode()),
                                updateResult.resultMsg,
                                String.valueOf(updateResult.getVersionCode()),
                                updateResult.versionName,
                                updateResult.downloadUri,
                                String.valueOf(updateResult.getContentSize()),
                                updateResult.productId,
                                updateResult.productName,
                                updateResult.signature,
                                null,
                                0);
                        break;
                    }
                } catch (Throwable e) {
                    Logger2.logWarnNoFile("PackageUrlFetcher", e.toString());
                    // Code 1 is set only to trigger the retry branch below; a successful pass
                    // breaks out before that check.
                    downloadInfo.httpResponseCode = 1;
                }
                if (downloadInfo.httpResponseCode != 0) {
                    ++retryCount;
                    try {
                        // Sleeps only when not on the main thread. doInBackground runs on a worker
                        // thread, so in practice there are 5000 ms between failed attempts.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            Thread.sleep(5000);
                        }
                    } catch (InterruptedException e) {
                        Logger2.logWarnNoFile("PackageUrlFetcher", e.toString());
                    }
                }
                if (isCancelled()) {
                    break;
                }
            } while (retryCount < 3);

            ConnectivityUtil.isConnected(AppContextHolder.getContext());

            // A serial whose attempts all failed, or that was cut short by cancellation, still
            // adds its last DownloadInfo. The list therefore has one entry per serial unless the
            // batch was abandoned.
            downloadList.add(downloadInfo);
        }
        return downloadList;
    }

    @Override
    protected void onPostExecute(ArrayList<DownloadInfo> result) {
        super.onPostExecute(result);
        if (listener != null) {
            // A null result means the batch was abandoned for lack of connectivity; the listener
            // is still called, with an empty array.
            if (result == null) {
                listener.onCompleteDownloadCheck(new DownloadInfo[]{});
            } else {
                listener.onCompleteDownloadCheck(result.toArray(new DownloadInfo[result.size()]));
            }
        }
    }
}
