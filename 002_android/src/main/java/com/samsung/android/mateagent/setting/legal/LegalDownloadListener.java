/*
 * Queues a WebView download with the system DownloadManager, saving it to the public Downloads
 * folder. Each call registers the supplied receiver for download-complete broadcasts on the
 * activity, then checks storage permissions, and queues the request only when both are already
 * granted.
 */
package com.samsung.android.mateagent.setting.legal;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;

import com.samsung.android.mateagent.common.util.PermissionUtil;

class LegalDownloadListener implements DownloadListener {

    private Activity activity;
    private BroadcastReceiver downloadCompleteReceiver;

    LegalDownloadListener(Activity activity, BroadcastReceiver downloadCompleteReceiver) {
        this.activity = activity;
        this.downloadCompleteReceiver = downloadCompleteReceiver;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registration comes before the permission check, so it runs on every call, even one that
        // queues nothing.
        activity.registerReceiver(downloadCompleteReceiver, intentFilter);

        String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // If either permission is missing, the user is asked for both (request code 1) and this
        // call returns without queuing the download.
        if (PermissionUtil.hasPermissions(activity, permissions) == false) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Content-disposition is passed as null, so the name comes only from the URL and mime
        // type.
        String filename = URLUtil.guessFileName(url, null, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        DownloadManager wManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // If the download service is unavailable, the request is dropped without notice.
        if (wManager != null) {
            wManager.enqueue(request);
        }
    }
}
