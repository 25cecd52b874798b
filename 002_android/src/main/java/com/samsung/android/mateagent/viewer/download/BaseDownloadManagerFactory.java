package com.samsung.android.mateagent.viewer.download;

import com.samsung.android.mateagent.util.handler.MainHandler;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetActiveDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadingCountUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetNextDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.LoadDownloadQueueUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveOlderDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.ResetMobileDataOptionsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.SaveDownloadQueueUseCase;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageFactory;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManager;
import com.samsung.android.mateagent.viewer.util.AccessoryManager;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.util.NsdServiceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for DownloadManager class.
 */
public final class BaseDownloadManagerFactory implements Factory<DownloadManager> {
    /**
     * Each dependency is held as a Provider and resolved only when get runs.
     */
    private final Provider<DownloadService> downloadService;
    private final Provider<DownloadMessenger> downloadMessenger;
    private final Provider<DownloadReceiverController> receiverController;
    private final Provider<MainHandler> mainHandler;
    private final Provider<LogUtil> logUtil;
    private final Provider<DownloadNotificationManager> notificationManager;
    private final Provider<VideoDownloadManager> videoDownloadManager;
    private final Provider<DownloadStateHolder> downloadStateHolder;
    private final Provider<AccessoryManager> accessoryManager;
    private final Provider<NsdServiceManager> nsdServiceManager;
    private final Provider<DownloadMessageFactory> downloadMessageFactory;
    private final Provider<AddDownloadUseCase> addDownloadInfoUseCase;
    private final Provider<GetNextDownloadUseCase> getNextDownloadUseCase;
    private final Provider<GetDownloadInfoUseCase> getDownloadInfoUseCase;
    private final Provider<RemoveDownloadUseCase> removeDownloadInfoUseCase;
    private final Provider<RemoveOlderDownloadsUseCase> removeOlderDownloadsUseCase;
    private final Provider<GetDownloadingCountUseCase> getDownloadingCountUseCase;
    private final Provider<GetActiveDownloadsUseCase> getActiveDownloadsUseCase;
    private final Provider<ResetMobileDataOptionsUseCase> resetMobileDataOptionsUseCase;
    private final Provider<LoadDownloadQueueUseCase> loadDownloadQueueUseCase;
    private final Provider<SaveDownloadQueueUseCase> saveDownloadQueueUseCase;

    /**
     * Instantiates a new DownloadManager Factory.
     */
    public BaseDownloadManagerFactory(Provider<DownloadService> downloadService,
                                      Provider<DownloadMessenger> downloadMessenger,
                                      Provider<DownloadReceiverController> receiverController,
                                      Provider<MainHandler> mainHandler,
                                      Provider<LogUtil> logUtil,
                                      Provider<DownloadNotificationManager> notificationManager,
                                      Provider<DownloadStateHolder> downloadStateHolder,
                                      Provider<AccessoryManager> accessoryManager,
                                      Provider<NsdServiceManager> nsdServiceManager,
                                      Provider<VideoDownloadManager> videoDownloadManager,
                                      Provider<DownloadMessageFactory> downloadMessageFactory,
                                      Provider<AddDownloadUseCase> addDownloadInfoUseCase,
                                      Provider<GetNextDownloadUseCase> getNextDownloadUseCase,
                                      Provider<GetDownloadInfoUseCase> getDownloadInfoUseCase,
                                      Provider<RemoveDownloadUseCase> removeDownloadInfoUseCase,
                                      Provider<RemoveOlderDownloadsUseCase> removeOlderDownloadsUseCase,
                                      Provider<GetDownloadingCountUseCase> getDownloadingCountUseCase,
                                      Provider<GetActiveDownloadsUseCase> getActiveDownloadsUseCase,
                                      Provider<ResetMobileDataOptionsUseCase> resetMobileDataOptionsUseCase,
                                      Provider<LoadDownloadQueueUseCase> loadDownloadQueueUseCase,
                                      Provider<SaveDownloadQueueUseCase> saveDownloadQueueUseCase) {
        this.downloadService = downloadService;
        this.downloadMessenger = downloadMessenger;
        this.receiverController = receiverController;
        this.mainHandler = mainHandler;
        this.logUtil = logUtil;
        this.notificationManager = notificationManager;
        this.downloadStateHolder = downloadStateHolder;
        this.accessoryManager = accessoryManager;
        this.nsdServiceManager = nsdServiceManager;
        this.videoDownloadManager = videoDownloadManager;
        this.downloadMessageFactory = downloadMessageFactory;
        this.addDownloadInfoUseCase = addDownloadInfoUseCase;
        this.getNextDownloadUseCase = getNextDownloadUseCase;
        this.getDownloadInfoUseCase = getDownloadInfoUseCase;
        this.removeDownloadInfoUseCase = removeDownloadInfoUseCase;
        this.removeOlderDownloadsUseCase = removeOlderDownloadsUseCase;
        this.getDownloadingCountUseCase = getDownloadingCountUseCase;
        this.getActiveDownloadsUseCase = getActiveDownloadsUseCase;
        this.resetMobileDataOptionsUseCase = resetMobileDataOptionsUseCase;
        this.loadDownloadQueueUseCase = loadDownloadQueueUseCase;
        this.saveDownloadQueueUseCase = saveDownloadQueueUseCase;
    }

    /**
     * Provide a new instance of DownloadManager.
     */
    @Override
    public final DownloadManager get() {
        // Every call resolves every provider again and builds a separate DownloadManager. The
        // argument order must match the DownloadManager constructor, which differs from the field
        // order here: the state holder, accessory and NSD managers come before the video download
        // manager.
        return new DownloadManager(downloadService.get(), downloadMessenger.get(),
                receiverController.get(), mainHandler.get(), logUtil.get(),
                notificationManager.get(), downloadStateHolder.get(), accessoryManager.get(), nsdServiceManager.get(),
                videoDownloadManager.get(), downloadMessageFactory.get(),
                addDownloadInfoUseCase.get(), getNextDownloadUseCase.get(), getDownloadInfoUseCase.get(),
                removeDownloadInfoUseCase.get(), removeOlderDownloadsUseCase.get(),
                getDownloadingCountUseCase.get(), getActiveDownloadsUseCase.get(),
                resetMobileDataOptionsUseCase.get(), loadDownloadQueueUseCase.get(),
                saveDownloadQueueUseCase.get());
    }
}
