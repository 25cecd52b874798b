package com.samsung.android.mateagent.viewer.data.store;

import android.os.AsyncTask;

import com.samsung.android.mateagent.viewer.domain.model.FileEntry;

/**
 * Runs the disk lookups of getDownloadedFileInfo off the main thread and hands the result back on
 * completion.
 */
public final class LocalContentDataStore$1 extends AsyncTask<Void, Void, FileEntry> {
    final LocalContentDataStore this$0;
    final String val$resourceId;
    final String val$contentKey;
    final long val$itemId;
    final int val$rtType;
    final FileInfoCallback val$resultListener;

    public LocalContentDataStore$1(LocalContentDataStore localContentDataStore, String resourceId, String contentKey, long itemId, int rtType, FileInfoCallback fileInfoCallback) {
        this.this$0 = localContentDataStore;
        this.val$resourceId = resourceId;
        this.val$contentKey = contentKey;
        this.val$itemId = itemId;
        this.val$rtType = rtType;
        this.val$resultListener = fileInfoCallback;
    }

    @Override
    protected final void onPostExecute(FileEntry fileEntry) {
        this.val$resultListener.onFileInfo(fileEntry);
    }

    @Override
    protected final FileEntry doInBackground(Void... voids) {
        // Arguments are captured at construction, so the lookup uses the values given when the
        // task was created.
        return this.this$0.getDownloadedFileInfo(this.val$resourceId, this.val$contentKey, this.val$itemId, this.val$rtType);
    }
}
