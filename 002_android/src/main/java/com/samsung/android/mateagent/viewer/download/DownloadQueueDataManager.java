/*
 * Restores the download queue from a stored preference string holding JSON, which Gson turns into
 * DownloadQueueData; queueData holds the result after load().
 */
package com.samsung.android.mateagent.viewer.download;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.viewer.domain.model.DownloadQueueData;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;

public final class DownloadQueueDataManager {
    /**
     * Null until load() runs; each load replaces the queue rather than merging into it.
     */
    public DownloadQueueData queueData;

    public final void load() {
        Logger2.info("DownloadQueueDataManager", "load");
        String downloadInfo = MatePreference.getInstance().getString(
                "key_viewer_contents_download_info", "");
        // An empty or missing value, and text Gson rejects, both end in a new empty queue, so an
        // unreadable stored value drops the saved entries instead of throwing.
        if (!TextUtils.isEmpty(downloadInfo)) {
            Logger2.debug("DownloadQueueDataManager", "key_viewer_contents_download_info: " + downloadInfo);
            try {
                queueData = new Gson().fromJson(downloadInfo, DownloadQueueData.class);
            } catch (JsonSyntaxException e) {
                Logger2.debug("DownloadQueueDataManager", e.getMessage());
                queueData = new DownloadQueueData(new LogUtil());
            }
        } else {
            queueData = new DownloadQueueData(new LogUtil());
        }
    }
}
