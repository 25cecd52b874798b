package com.samsung.android.mateagent.viewer.download.message.messenger;

import android.os.IBinder;

import com.samsung.android.mateagent.viewer.download.message.BaseDownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageHandler;

/**
 * The interface which defines the messenger for download messages
 * Messages are sent to the registered clients, incoming messages go to the message handler
 *
 */
public interface DownloadMessenger {
    /**
     * Valid only between register and unregister; the underlying Messenger is created in register.
     */
    IBinder getBinder();

    void register(DownloadMessageHandler messageHandler);

    /**
     * Sent to every registered client. Nothing is sent when there are no clients.
     */
    void sendMessage(BaseDownloadMessage message);

    void unregister();

}
