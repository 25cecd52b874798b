/*
 * Turns a URL from requestUrl into a remote file size. When the URL arrives, it fetches the
 * content length on an AsyncTask background thread and reports it to the FileInfoCallback as a
 * FileEntry with an empty path. The task is stored in store.mFileInfoTask so the store's dispose
 * can cancel it. A timeout or error is only logged, and no FileInfoCallback method is called.
 */
package com.samsung.android.mateagent.viewer.data.store;

import android.os.AsyncTask;

import com.samsung.android.mateagent.viewer.domain.model.FileEntry;
import com.samsung.android.mateagent.viewer.support.RemoteFileSize;
import com.samsung.android.matecommon.library.util.Logger2;

public final class RemoteFileInfoCallback implements ContentUrlCallback {
    final CloudContentDataStore store;
    final FileInfoCallback resultListener;

    public RemoteFileInfoCallback(CloudContentDataStore cloudContentDataStore, FileInfoCallback fileInfoCallback) {
        this.store = cloudContentDataStore;
        this.resultListener = fileInfoCallback;
    }

    @Override
    public final void onUrlReady(String url) {
        Logger2.info("CloudContentDataStore", "getContentFileInfo.onSuccess");
        // AsyncTask runs onPostExecute on the main thread, and it does not run it if the task was
        // cancelled first.
        this.store.mFileInfoTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected final void onPostExecute(Long length) {
                RemoteFileInfoCallback.this.resultListener.onFileInfo(new FileEntry("", length));
            }

            @Override
            protected final Long doInBackground(Void... voids) {
                return RemoteFileSize.fetchContentLength(url);
            }
        }.execute(new Void[0]);
    }

    @Override
    public final void onTimeout() {
        Logger2.info("CloudContentDataStore", "getContentFileInfo.onTimeOut");
    }

    @Override
    public final void onError() {
        Logger2.info("CloudContentDataStore", "getContentFileInfo.onError");
    }
}
