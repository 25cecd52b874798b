/*
 * Finds an item's downloaded file on local storage and reports its path and size as a FileEntry.
 * For mode-2 types only the path built from resourceId is checked. Other types try up to three
 * candidate paths, and the first one with a positive size wins. If no candidate has a positive
 * size, the result holds the first candidate's path with size 0, so callers tell found from
 * missing by the size. dispose only cancels mFileInfoTask, which this class never assigns.
 */
package com.samsung.android.mateagent.viewer.data.store;

import android.os.AsyncTask;

import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.domain.model.FileEntry;
import com.samsung.android.mateagent.viewer.util.DisposableDataStore;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.ItemTypeUtils;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.matecommon.library.util.Logger2;

public final class LocalContentDataStore implements DisposableDataStore {
    private LogUtil mLogUtil;
    public PreferenceStoreImpl mPreferences;
    private DownloadStateHolder mResolver;
    public AsyncTask mFileInfoTask;

    public LocalContentDataStore(LogUtil logUtil, DownloadStateHolder downloadStateHolder, PreferenceStoreImpl preferenceStoreImpl) {
        this.mLogUtil = logUtil;
        this.mResolver = downloadStateHolder;
        this.mPreferences = preferenceStoreImpl;
    }

    public final FileEntry getDownloadedFileInfo(String resourceId, String contentKey, long itemId, int rtType) {
        FileEntry fileEntry;
        Logger2.debug("LocalContentDataStore", "getDownloadedFileInfo");
        String path;
        long size;
        if (ItemTypeUtils.isMode2(rtType)) {
            // Mode-2 results keep this path and whatever size getFileSize returns, even when no
            // file exists there.
            path = DownloadStateHolder.buildFilePath(resourceId, contentKey, itemId, rtType);
            size = StorageUtils.getFileSize(path);
            fileEntry = new FileEntry(path, Long.valueOf(size));
        } else {
            // Try the shared location first, then the resource location, then type 2
            path = DownloadStateHolder.buildFilePath("", contentKey, itemId, rtType);
            size = StorageUtils.getFileSize(path);
            if (size > 0) {
                fileEntry = new FileEntry(path, Long.valueOf(size));
            } else {
                String resourcePath = DownloadStateHolder.buildFilePath(resourceId, contentKey, itemId, rtType);
                long resourceSize = StorageUtils.getFileSize(resourcePath);
                if (resourceSize > 0) {
                    fileEntry = new FileEntry(resourcePath, Long.valueOf(resourceSize));
                } else {
                    // The last candidate keeps resourceId but replaces rtType with type 2.
                    String filePath = DownloadStateHolder.buildFilePath(resourceId, contentKey, itemId, 2);
                    long fileSize = StorageUtils.getFileSize(filePath);
                    if (fileSize > 0) {
                        fileEntry = new FileEntry(filePath, Long.valueOf(fileSize));
                    } else {
                        // When nothing is found, the path from the empty-resourceId candidate is
                        // returned with size 0.
                        fileEntry = new FileEntry(path, Long.valueOf(0));
                    }
                }
            }
        }
        return fileEntry;
    }

    @Override
    public final void dispose() {
        // A task that is already cancelled stays referenced, and repeated calls do nothing more.
        if (this.mFileInfoTask != null && !this.mFileInfoTask.isCancelled()) {
            this.mFileInfoTask.cancel(true);
            this.mFileInfoTask = null;
        }
    }
}
