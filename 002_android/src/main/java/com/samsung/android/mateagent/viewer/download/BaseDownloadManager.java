/*
 * Contract that DownloadService delegates to: lifecycle calls, start intents, the bind IBinder,
 * accessory changes and status lists. DownloadStatus lists three states: READY, DOWNLOADING and
 * PAUSED.
 */
package com.samsung.android.mateagent.viewer.download;

import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.sdk.friends.fsl.FsAccessory;

import java.util.ArrayList;

public interface BaseDownloadManager {
    enum DownloadStatus {
        READY,
        DOWNLOADING,
        PAUSED
    }

    void onCreate();

    void onDestroy();

    void unbindService();

    void handleCommand(Intent intent);

    IBinder getBinder();

    void onAccessoryStateChanged(FsAccessory accessory);

    void updateStatus(ArrayList<String> list, ArrayList<String> aliases);
}
