package com.samsung.android.mateagent.viewer.data.store;

import android.os.AsyncTask;

import com.samsung.android.mateagent.viewer.domain.model.FileEntry;

/**
 * Runs the disk lookups of getDownloadedFileInfo off the main thread and hands the result back on
 * completion.
 */
public final class LocalFileInfoTask extends AsyncTask<Void, Void, FileEntry> {
    final LocalContentDataStore store;
    final String resourceId;
    final String contentKey;
    final long itemId;
    final int rtType;
    final FileInfoCallback resultListener;

    public LocalFileInfoTask(LocalContentDataStore localContentDataStore, String resourceId, String contentKey, long itemId, int rtType, FileInfoCallback fileInfoCallback) {
        this.store = localContentDataStore;
        this.resourceId = resourceId;
        this.contentKey = contentKey;
        this.itemId = itemId;
        this.rtType = rtType;
        this.resultListener = fileInfoCallback;
    }

    @Override
    protected final void onPostExecute(FileEntry fileEntry) {
        this.resultListener.onFileInfo(fileEntry);
    }

    @Override
    protected final FileEntry doInBackground(Void... voids) {
        // Arguments are captured at construction, so the lookup uses the values given when the
        // task was created.
        return this.store.getDownloadedFileInfo(this.resourceId, this.contentKey, this.itemId, this.rtType);
    }
}
