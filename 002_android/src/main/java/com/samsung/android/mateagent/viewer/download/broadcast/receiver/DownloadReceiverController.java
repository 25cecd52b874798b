/*
 * Lifecycle of the download receivers: register attaches a listener and its receivers, unregister
 * removes them, and handleIntent routes a single intent.
 */
package com.samsung.android.mateagent.viewer.download.broadcast.receiver;

import android.content.Intent;

/**
 * download related broadcast receiver controller
 *
 */

public interface DownloadReceiverController {

    void register(DownloadEventListener listener);

    void unregister();

    boolean handleIntent(Intent intent);

}
