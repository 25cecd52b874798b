/*
 * Receives the decoded incoming messages, except client register and unregister messages.
 */
package com.samsung.android.mateagent.viewer.download.message;

public interface DownloadMessageHandler {

    void handleMessage(DownloadMessage message);

}
