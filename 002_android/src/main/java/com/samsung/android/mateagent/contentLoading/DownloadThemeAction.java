/*
 * Downloads theme packages as one loading step. execute turns each UiDataTheme that has a URL into
 * a DownloadRequest in an internal directory and runs the batch through a nested DownloadAction.
 * When the batch finishes, each downloaded archive's package name is checked against its theme
 * before success is reported. A 403 error triggers one fresh content request through
 * ThemeDownloadRetryListener, which swaps in the refetched themes and calls buildDownloadRequests
 * and startDownloads again. The themes list and the retried flag are shared with that listener,
 * and only one nested DownloadAction is held at a time.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.downloader.DownloadCallback;
import com.samsung.android.mateagent.common.enfrequest.AuthenticatedUserRequestFactory;
import com.samsung.android.mateagent.common.downloader.DownloadPath;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DownloadThemeAction extends LoadingAction
{
    Context mContext;

    /**
     * Passed on to the content request made when retrying.
     */
    com.samsung.android.matecommon.library.util.Logger mLogUtil;

    /**
     * Holds the preference store, which is passed to the content request on retry.
     */
    com.samsung.android.mateagent.util.preference.PreferenceStoreImpl themeCallback;

    /**
     * Changed by ThemeDownloadRetryListener, which replaces entries with refetched themes before
     * downloads restart.
     */
    List<UiDataTheme> themes;

    /**
     * The current nested download; replaced on each startDownloads and stopped by dispose and
     * destroy.
     */
    private DownloadAction downloadAction;

    /* Retry only once */
    boolean retried;

    com.samsung.android.matecommon.model.database.DatabaseManager mDbManager;

    /**
     * Used on retry to look up the service and client ids; a null or empty value means no retry
     * request can be sent.
     */
    String mSerialNumber;

    DownloadThemeAction(final Context context,
                        final com.samsung.android.matecommon.library.util.Logger logUtil,
                        final com.samsung.android.matecommon.model.database.DatabaseManager dbManager,
                        final PreferenceStoreImpl preferenceStore,
                        final List<UiDataTheme> themes,
                        final String serialNumber)
    {
        mContext = context;
        mLogUtil = logUtil;
        mDbManager = dbManager;
        themeCallback = preferenceStore;
        this.themes = themes;
        mSerialNumber = serialNumber;
    }

    private void releaseDownloadAction()
    {
        // Disposing before clearing stops the underlying downloader, not just this reference to
        // it.
        if (downloadAction != null)
        {
            downloadAction.dispose();
            downloadAction = null;
        }
    }

    @Override
    public final void dispose()
    {
        // dispose also moves this action to state 4, while destroy only releases the download.
        setState(4);
        releaseDownloadAction();
    }

    @Override
    public final void destroy()
    {
        releaseDownloadAction();
    }

    @Override
    public final void execute()
    {
        setState(1);
        com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "DownloadThemeAction :: " + joinThemeNames(themes));

        ArrayList<DownloadRequest> requests = buildDownloadRequests();

        // When no theme has a URL, or the directory cannot be made, nothing starts and success is
        // reported so the loading chain can go on.
        if (!requests.isEmpty())
        {
            startDownloads(requests);
        }
        else
        {
            onSuccess();
        }
    }

    final ArrayList<DownloadRequest> buildDownloadRequests()
    {
        ArrayList<DownloadRequest> requests = new ArrayList<>();

        // The resolved internal path is used when present; when it is null or empty, the app's
        // files directory is used instead.
        final String theme_path = com.samsung.android.mateagent.common.downloader.DownloadRequest.resolveDirectory(DownloadPath.INTERNAL_FILE);
        final File dir;

        if (Strings.isNullOrEmpty(theme_path))
        {
            dir = mContext.getFilesDir();
        }
        else
        {
            dir = new File(theme_path);
        }

        if (!dir.exists())
        {
            // If the directory cannot be created, an empty list is returned, which execute treats
            // as success.
            if (!dir.mkdirs())
            {
                com.samsung.android.matecommon.library.util.Logger.error("DownloadThemeAction", "make dir has error");
                return requests;
            }
        }


        for (UiDataTheme data : themes)
        {
            // An old file named after the theme's package is removed first, even when the theme
            // has no URL and is skipped below.
            File target = new File(dir, data.packageName);
            if (target.exists())
            {
                if (target.delete())
                {
                    com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "Deleted exist file");
                }
            }

            if (Strings.isNullOrEmpty(data.packageUrl))
            {
                com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "package url is null or empty");
                continue;
            }

            // The downloaded file is named after the theme's package name inside the absolute
            // directory path.
            requests.add(new DownloadRequest(data.packageUrl, dir.getAbsolutePath(), data.packageName));
        }
        return requests;
    }

    void startDownloads(final List<DownloadRequest> requests)
    {
        // Any earlier nested download is stopped first, which matters when the retry path calls
        // this method again.
        releaseDownloadAction();

        downloadAction = new DownloadAction(mContext, requests, new DownloadCallback()
        {
            @Override
            public void onProgress(final int progress)
            {
                DownloadThemeAction.this.onProgress(progress);
            }

            @Override
            public void onDownloaded(final Map<String, String> hasMap)
            {
                // The result map is keyed by package URL; for each theme found in it, apkPath is
                // set and the archive's own package name is read back.
                for (UiDataTheme themeInfo : themes)
                {
                    if (hasMap.containsKey(themeInfo.packageUrl))
                    {
                        themeInfo.apkPath = hasMap.get(themeInfo.packageUrl);

                        String packName = null;
                        if (mContext != null)
                        {
                            PackageInfo archiveInfo = mContext.getPackageManager().getPackageArchiveInfo(themeInfo.apkPath, PackageManager.GET_ACTIVITIES);
                            if (archiveInfo != null)
                            {
                                packName = archiveInfo.packageName;
                            }
                        }

                        // A null or empty read-back name passes; only a non-empty name that
                        // differs, ignoring case, fails. Server "a.b" with file "A.B" passes, but
                        // "a.c" ends the step with error 819 and skips the remaining themes and
                        // onSuccess.
                        if (!Strings.isNullOrEmpty(packName) && !packName.equalsIgnoreCase(themeInfo.packageName))
                        {
                            com.samsung.android.matecommon.library.util.Logger.error("DownloadThemeAction", "Does not match :: %s(server) / %s(file)", themeInfo.packageName, packName);

                            onError(819);
                            return;
                        }
                    }
                    else
                    {
                        // A theme missing from the result is only logged and does not stop success
                        // from being reported.
                        com.samsung.android.matecommon.library.util.Logger.error("DownloadThemeAction", "Downloaded result has error. no result in response :: " + themeInfo.packageName);
                    }
                }

                DownloadThemeAction.this.onSuccess();
            }

            @Override
            public void onError(final int returnCode)
            {
                com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "onError : " + returnCode);


                // A retry needs a 403, at least one theme and no earlier retry; the flag is set
                // before the request, so a second 403 falls through to onError.
                if (returnCode == 403 && themes.size() > 0 && !retried)
                {
                    // on 403, request the contents again once and download again
                    retried = true;
                    boolean isSuccess = requestDownload();
                    // When the request was sent, completion comes later from
                    // ThemeDownloadRetryListener; if nothing could be sent, the 403 is reported
                    // below.
                    if (isSuccess)
                    {
                        com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "requested success");
                        return;
                    }
                }

                DownloadThemeAction.this.onError(returnCode);

            }

            @Override
            public void onCancelled()
            {
                DownloadThemeAction.this.onCancelled();
            }

        });

        downloadAction.execute();
    }

    /**
     * Requests the contents again to get new download urls.
     *
     * @return whether the request was sent
     */
    private boolean requestDownload()
    {
        final boolean result;
        // Without a serial number the ids cannot be looked up, so no request is sent and false is
        // returned.
        if (Strings.isNullOrEmpty(mSerialNumber))
        {
            com.samsung.android.matecommon.library.util.Logger.warn("DownloadThemeAction", "serial number is empty");
            result = false;
        }
        else
        {
            // The service id is found from the serial, then the client id from both; the client id
            // and the region choice from SvcServerChecker build the authenticated client.
            int serviceId = mDbManager.getServiceIdBySerial(mSerialNumber);
            String clientId = mDbManager.getServerResourceId(serviceId, mSerialNumber);

            Context context = mContext;
            AuthenticatedUserRequestFactory authenticatedUserRequestFactory = new AuthenticatedUserRequestFactory(
                    com.samsung.android.matecommon.model.logic.services.SvcServerChecker.shouldConnectChinaServer(mContext, mDbManager, serviceId),
                    clientId);
            EnfClient enfClient = authenticatedUserRequestFactory.createClient(context);

            UiDataAuthContents contents = new UiDataAuthContents(3,
                                                                 mContext,
                                                                 enfClient,
                                                                 serviceId,
                                                                 clientId,
                                                                 mLogUtil,
                                                                 themeCallback,
                                                                 new com.samsung.android.matecommon.library.util.UtilBase());

            // The listener gets this action and the contents object so it can read the refetched
            // theme group when the response arrives; returning true means only that the request
            // was issued.
            contents.request(new ThemeDownloadRetryListener(this, contents), 102);
            result = true;
        }
        return result;
    }

    private static String joinThemeNames(List<UiDataTheme> themes)
    {
        StringBuilder themeString = new StringBuilder();
        for (UiDataTheme theme : themes)
        {
            themeString.append(theme.packageName);
            // The separator goes after every element but the last, so themes a, b and c give "a,
            // b, c".
            if (themes.indexOf(theme) < themes.size() - 1)
            {
                themeString.append(", ");
            }
        }

        return themeString.toString();
    }

    @Override
    public final String toString()
    {
        return "DownloadThemeAction";
    }
}
