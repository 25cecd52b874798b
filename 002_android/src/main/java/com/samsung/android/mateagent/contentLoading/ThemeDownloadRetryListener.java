/*
 * Receives the result of the content request that DownloadThemeAction sends after a 403, and
 * restarts its downloads. onStart reads the refetched theme group for the device OS version and
 * replaces matching themes in the action's shared list. It then rebuilds the requests and starts
 * downloading again, or reports success when nothing is left to fetch. onUpdate forwards an error
 * code to the action; onSuccess, onCancelled and onProgress do nothing.
 */
package com.samsung.android.mateagent.contentLoading;

import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

import java.util.ArrayList;
import java.util.List;

final class ThemeDownloadRetryListener implements UiDataTaskListener
{
    final DownloadThemeAction themeAction;

    final UiDataAuthContents contents;

    ThemeDownloadRetryListener(DownloadThemeAction themeAction,
                               UiDataAuthContents contents)
    {
        this.themeAction = themeAction;
        this.contents = contents;
    }

    @Override
    public void onSuccess()
    {
        // NO-OP
    }

    @Override
    public void onUpdate(long errorCode, final EnfResponse errorResult)
    {
        com.samsung.android.matecommon.library.util.Logger.warn("DownloadThemeAction", "onFailed : " + errorCode);
        // The long code is narrowed to int when it is passed on.
        themeAction.onError((int) errorCode);
    }

    @Override
    public void onCancelled()
    {
        // NO-OP
    }

    @Override
    public void onProgress(int progress)
    {
        // NO-OP
    }

    @Override
    public void onStart()
    {
        com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "onResponse");
        ArrayList<UiDataTheme> updated = new ArrayList<>();
        ArrayList<UiDataTheme> newlist = new ArrayList<>();
        UiDataThemeGroup newThemeGroup = contents.getContentsFor(DeviceInfo2.getOsVersion());
        if (newThemeGroup != null && newThemeGroup.themes != null && newThemeGroup.themes.size() > 0)
        {
             /* for prevent un-matched data.
             it is possible if server does not have a target value in the response
             so, only checks and removes the same object
              */
            for (UiDataTheme fetched : newThemeGroup.themes)
            {
                // Themes match by exact package name; each match records the old entry to drop and
                // the fetched entry to add.
                for (UiDataTheme request : themeAction.themes)
                {
                    if (request.packageName.equals(fetched.packageName))
                    {
                        updated.add(request);
                        newlist.add(fetched);
                    }
                }
            }
        }


        if (!updated.isEmpty())
        {
            for (UiDataTheme t : updated)
            {
                // Removal uses equals, so each call drops the first equal entry; themes not in the
                // response stay in the list with their old URLs.
                themeAction.themes.remove(t);
            }
        }

        if (!newlist.isEmpty())
        {
            for (UiDataTheme t : newlist)
            {
                // Replacements are appended to the end of the list, which changes its order.
                themeAction.themes.add(t);
            }

            com.samsung.android.matecommon.library.util.Logger.debug("DownloadThemeAction", "request download again");
            // Requests are rebuilt from the whole list, so unmatched themes are downloaded again
            // too; retried is already set, so a further 403 is not retried.
            List<DownloadRequest> requests = themeAction.buildDownloadRequests();
            if (!requests.isEmpty())
            {
                themeAction.startDownloads(requests);
            }
            else
            {
                themeAction.onSuccess();
            }
        }
        else
        {
            com.samsung.android.matecommon.library.util.Logger.warn("DownloadThemeAction", "no uri for request download");
            // Nothing to download again, so the action is told it has finished.
            themeAction.onSuccess();
        }
    }
}
