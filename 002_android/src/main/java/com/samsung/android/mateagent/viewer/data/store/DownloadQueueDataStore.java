/*
 * Keeps a DownloadQueueData as Gson JSON under one preference key. loadQueue reads that key back,
 * and if the value is empty or is not valid JSON it substitutes a new queue instead. save writes
 * whatever mDownloadQueue holds at that moment, so the queue must be loaded or assigned first.
 * findDownloadInfo reloads from preferences on every call, which discards in-memory changes that
 * were not saved.
 */
package com.samsung.android.mateagent.viewer.data.store;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.domain.model.DownloadQueueData;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;

public final class DownloadQueueDataStore {
    private LogUtil mLogUtil;
    public DownloadQueueData mDownloadQueue;
    private PreferenceStoreImpl mPreferences;

    public DownloadQueueDataStore(LogUtil logUtil, PreferenceStoreImpl preferenceStoreImpl) {
        this.mPreferences = preferenceStoreImpl;
        this.mLogUtil = logUtil;
    }

    public final void save() {
        Logger2.info("DownloadQueueDataStore", "save");
        this.mPreferences.putString("key_viewer_contents_download_info", new Gson().toJson(this.mDownloadQueue));
    }

    public final void loadQueue() {
        Logger2.info("DownloadQueueDataStore", "load");
        String string = this.mPreferences.getString("key_viewer_contents_download_info", "");
        // A missing key reads as "" through the default value, so a first run also gets a fresh
        // queue.
        if (TextUtils.isEmpty(string)) {
            this.mDownloadQueue = new DownloadQueueData(this.mLogUtil);
            return;
        }
        Logger2.debug("DownloadQueueDataStore", "key_viewer_contents_download_info: " + string);
        try {
            this.mDownloadQueue = new Gson().fromJson(string, DownloadQueueData.class);
        } catch (JsonSyntaxException e) {
            Logger2.debug("DownloadQueueDataStore", e.getMessage());
            this.mDownloadQueue = new DownloadQueueData(this.mLogUtil);
        }
    }

    public final ContentDownloadInfo findDownloadInfo(String resourceId, long itemId) {
        Logger2.info("DownloadQueueDataStore", "getDownload");
        // Reloading here makes the lookup reflect the last save rather than the current in-memory
        // queue.
        loadQueue();
        return this.mDownloadQueue.get(resourceId, itemId);
    }
}
