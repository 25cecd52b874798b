/*
 * Holds the DownloadService the graph is built for and offers static binding methods that return
 * their argument unchanged. These let an implementation, or the service itself, be handed out as
 * an interface or as a Context. Factories call the static methods directly, without an instance.
 */
package com.samsung.android.mateagent.viewer.download.module;

import android.content.Context;

import com.samsung.android.mateagent.viewer.download.BaseDownloadManager;
import com.samsung.android.mateagent.viewer.download.DownloadService;
import com.samsung.android.mateagent.viewer.download.DownloadManagerImpl;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverControllerImpl;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessengerImpl;

public class DownloadModule {

    /**
     * Package-visible so DownloadServiceFactory can return it; a null value is not checked here
     * but is turned into an exception by that factory.
     */
    final DownloadService service;

    public DownloadModule(DownloadService service) {
        this.service = service;
    }

    static DownloadReceiverController provideReceiverRegistry(DownloadReceiverControllerImpl impl) {
        return impl;
    }

    static DownloadMessenger provideMessageRouter(DownloadMessengerImpl impl) {
        return impl;
    }

    static Context provideContext(DownloadService service) {
        return service;
    }

    static BaseDownloadManager provideDownloadManager(DownloadManagerImpl impl) {
        return impl;
    }
}
