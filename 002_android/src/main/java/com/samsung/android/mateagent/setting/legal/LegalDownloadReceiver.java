package com.samsung.android.mateagent.setting.legal;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * Told by DownloadManager when a legal document the viewer queued has finished, and tells the user
 * whether it was saved.
 */
public class LegalDownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "LegalDownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null || downloadId == -1L) {
            return;
        }

        int status = DownloadManager.STATUS_FAILED;
        String title = null;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            }
        }
        Logger.info(TAG, "onReceive() id = " + downloadId + ", status = " + status);

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            Toast.makeText(context, context.getString(R.string.legal_download_complete, title), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.legal_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
