/*
 * Runs one batch of HTTP downloads as a loading step. execute prepares each request's output file
 * according to the DownloadType, then hands the whole list to an HttpDownloader. Progress, result,
 * error and cancel events from the downloader are passed on to the DownloadCallback. The request
 * objects are shared with the caller, and RENAME mode rewrites their file names in place before
 * any download starts. dispose and destroy stop the current downloader, so they only have an
 * effect after execute has created one.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;

import com.samsung.android.mateagent.common.downloader.DownloadCallback;
import com.samsung.android.mateagent.common.downloader.DownloadListener;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.DownloadType;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.matecommon.library.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadAction extends LoadingAction
{
    /**
     * Used only to check connectivity when a download error arrives.
     */
    Context mContext;

    /**
     * Set once in the constructor; decides what execute does with an output file that already
     * exists.
     */
    private DownloadType downloadType;

    /**
     * The same list object the caller passed in, so renames made by execute are visible to the
     * caller.
     */
    private List<DownloadRequest> requests;


    /**
     * Created anew on each execute that has requests; null before that and after destroy.
     */
    HttpDownloader downloadTask;

    DownloadCallback callback;

    /**
     * Copy of the last result map from the downloader, kept after the callback has been told.
     */
    Map<String, String> downloadedResults;

    /**
     * Default type is download and overwrite
     *
     * @see DownloadAction#DownloadAction(Context, List, DownloadType, DownloadCallback)
     */
    public DownloadAction(final Context context,
                          final List<DownloadRequest> requests,
                          final DownloadCallback callback)
    {
        mContext = context;
        downloadType = DownloadType.ALWAYS_NEW;
        this.requests = requests;
        this.callback = callback;
    }

    /**
     * @param requests download requests, an empty list is reported as an error on execute
     */
    public DownloadAction(final Context context,
                          final List<DownloadRequest> requests,
                          final DownloadType type,
                          final DownloadCallback callback)
    {
        mContext = context;
        downloadType = type;
        this.requests = requests;
        this.callback = callback;
    }

    @Override
    public final void dispose()
    {
        // Nothing to stop when execute has not run or returned early on an empty list.
        if (downloadTask != null)
        {
            downloadTask.stop();
        }
    }

    @Override
    public final void destroy()
    {
        dispose();
        // Dropping the reference after stopping turns a later dispose into a no-op.
        downloadTask = null;
    }

    @Override
    public final void execute()
    {
        com.samsung.android.matecommon.library.util.Logger.debug("DownloadAction", "execute()");

        // An empty list ends here with error -1; no downloader is created and the state is not
        // changed.
        if (requests.isEmpty())
        {
            com.samsung.android.matecommon.library.util.Logger.error("DownloadAction", "There is no Download url list");
            if (callback != null)
            {
                callback.onError(-1);
            }
            return;
        }

        downloadTask = new HttpDownloader();
        // set task state
        setState(1);

        com.samsung.android.matecommon.library.util.Logger.debug("DownloadAction", "type " + downloadType.name());

        // Every request is prepared before any download starts, so the file checks see the disk as
        // it was when execute ran.
        for (DownloadRequest request : requests)
        {
            StringBuilder fileNameBuilder = new StringBuilder(request.getFileName());
            // getAbsoluteFile resolves a relative directory against the process working directory.
            File baseDir = new File(request.getDir()).getAbsoluteFile();
            String separator = File.separator;
            File outputFile = new File(baseDir + separator + fileNameBuilder);
            switch (downloadType)
            {
                case ALWAYS_NEW:
                    // A failed delete is only logged; the download still goes ahead for that file.
                    if (outputFile.exists())
                    {
                        if (!outputFile.delete())
                        {
                            com.samsung.android.matecommon.library.util.Logger.error("DownloadAction", "tried to delete but failed: " + outputFile.getAbsolutePath());
                        }
                    }
                    break;
                case RENAME:
                    int i = 0;
                    // The counter goes after the whole name, extension included, so an existing
                    // "theme.apk" becomes "theme.apk0", then "theme.apk01" if that also exists.
                    while (outputFile.exists())
                    {
                        fileNameBuilder.append(String.valueOf(i));
                        // keeps appending the counter: name0, name01, name012 ...
                        outputFile = new File(baseDir + File.separator + fileNameBuilder);
                        i++;
                    }
                    // set the new file name
                    request.setFileName(fileNameBuilder.toString());
                    break;
                default:
            }
        }

        // The listener reads callback and downloadTask only when events arrive, so after destroy
        // the network check below finds no task to stop.
        downloadTask.startDownload(requests, new DownloadListener()
        {
            @Override
            public void onProgress(final int progress)
            {
                if (callback != null)
                {
                    callback.onProgress(progress);
                }

            }

            @Override
			public void onDownloaded(Map<String, String> hashMap)
			{
				Logger.debug("DownloadAction","onDownloaded");
				// Copying the entries keeps the stored result separate from the map object the
				// downloader handed in.
				DownloadAction.this.downloadedResults = new HashMap<>(hashMap);
				if (callback != null) {
					callback.onDownloaded(DownloadAction.this.downloadedResults);
				}
			}

            @Override
            public void onError(final int error)
            {
                Logger.warn("DownloadAction", "Download onError");

                // The callback hears the error first; the downloader is then stopped only when the
                // device has no network connection, and is otherwise left running.
                if (callback != null)
                {
                    callback.onError(error);
                }

                //network level process
                if (!com.samsung.android.matecommon.library.util.ConnectivityUtil.isConnected(mContext))
                {
                    com.samsung.android.matecommon.library.util.Logger.debug("DownloadAction", "Network disconnected");
                    if (downloadTask != null)
                    {
                        downloadTask.stop();
                    }
                }
            }

            @Override
            public void onCancelled()
            {
                Logger.warn("DownloadAction", "onCancelled");
                if (callback != null)
                {
                    callback.onCancelled();
                }
            }


        });
    }

    @Override
    public final String toString()
    {
        return "DownloadAction";
    }
}
