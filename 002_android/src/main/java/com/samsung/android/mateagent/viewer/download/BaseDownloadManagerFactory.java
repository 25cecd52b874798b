/*
 * Builds a DownloadManagerImpl for dependency injection by holding one Provider per constructor
 * argument and asking each for its value only at build time. Creating the factory resolves
 * nothing. Each get() call pulls a value from all twenty-one providers and constructs a new
 * manager, so whether collaborators are shared across managers depends entirely on the providers
 * passed in. Throughout, the Provider type, not the field or parameter name, decides which value
 * each slot supplies.
 */
package com.samsung.android.mateagent.viewer.download;

import com.samsung.android.mateagent.util.handler.MainHandler;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.DownloadQueueHolder;
import com.samsung.android.mateagent.viewer.domain.usecase.GetActiveDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentThumbnailUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetNextDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetThumbnailUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.UpdateDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageFactory;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManager;
import com.samsung.android.mateagent.viewer.support.VideoHelper;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.ContextHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for DownloadManager class.
 */
public final class BaseDownloadManagerFactory implements Factory<DownloadManagerImpl> {
    /**
     * Fields are declared in a different order from the constructor parameters and the get()
     * arguments, which agree with each other; only that positional order matters when building the
     * manager.
     */
    private final Provider<DownloadService> downloadService;
    private final Provider<DownloadMessenger> downloadMessenger;
    private final Provider<DownloadReceiverController> receiverController;
    private final Provider<MainHandler> mainHandler;
    private final Provider<LogUtil> logUtil;
    private final Provider<DownloadNotificationManager> notificationManager;
    private final Provider<VideoDownloadManager> videoDownloadManager;
    private final Provider<DownloadStateHolder> downloadStateHolder;
    /**
     * Holds a Provider<VideoHelper>; get() passes its value eighth, right after the
     * DownloadStateHolder.
     */
    private final Provider<VideoHelper> accessoryManager;
    /**
     * Holds a Provider<ContextHolder>; get() passes its value ninth.
     */
    private final Provider<ContextHolder> nsdServiceManager;
    private final Provider<DownloadMessageFactory> downloadMessageFactory;
    /**
     * The providers from here down are passed in declaration order as arguments twelve to twenty,
     * with the DownloadQueueHolder last as the twenty-first.
     */
    private final Provider<AddDownloadUseCase> addDownloadInfoUseCase;
    /**
     * Holds a Provider<GetActiveDownloadsUseCase>, not the next-download use case; the type
     * decides what the manager receives in that slot.
     */
    private final Provider<GetActiveDownloadsUseCase> getNextDownloadUseCase;
    /**
     * Holds a Provider<GetNextDownloadUseCase>.
     */
    private final Provider<GetNextDownloadUseCase> getDownloadInfoUseCase;
    /**
     * Holds a Provider<UpdateDownloadInfoUseCase>.
     */
    private final Provider<UpdateDownloadInfoUseCase> removeDownloadInfoUseCase;
    /**
     * Holds a Provider<RemoveDownloadUseCase>.
     */
    private final Provider<RemoveDownloadUseCase> removeOlderDownloadsUseCase;
    /**
     * Holds a Provider<GetDownloadInfoUseCase>.
     */
    private final Provider<GetDownloadInfoUseCase> getDownloadingCountUseCase;
    /**
     * Holds a Provider<GetContentUrlUseCase>.
     */
    private final Provider<GetContentUrlUseCase> getActiveDownloadsUseCase;
    /**
     * Holds a Provider<GetThumbnailUrlUseCase>.
     */
    private final Provider<GetThumbnailUrlUseCase> resetMobileDataOptionsUseCase;
    /**
     * Holds a Provider<GetContentThumbnailUseCase>.
     */
    private final Provider<GetContentThumbnailUseCase> loadDownloadQueueUseCase;
    /**
     * Holds a Provider<DownloadQueueHolder>, which get() passes as the last argument.
     */
    private final Provider<DownloadQueueHolder> saveDownloadQueueUseCase;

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
                                      Provider<VideoHelper> accessoryManager,
                                      Provider<ContextHolder> nsdServiceManager,
                                      Provider<VideoDownloadManager> videoDownloadManager,
                                      Provider<DownloadMessageFactory> downloadMessageFactory,
                                      Provider<AddDownloadUseCase> addDownloadInfoUseCase,
                                      Provider<GetActiveDownloadsUseCase> getNextDownloadUseCase,
                                      Provider<GetNextDownloadUseCase> getDownloadInfoUseCase,
                                      Provider<UpdateDownloadInfoUseCase> removeDownloadInfoUseCase,
                                      Provider<RemoveDownloadUseCase> removeOlderDownloadsUseCase,
                                      Provider<GetDownloadInfoUseCase> getDownloadingCountUseCase,
                                      Provider<GetContentUrlUseCase> getActiveDownloadsUseCase,
                                      Provider<GetThumbnailUrlUseCase> resetMobileDataOptionsUseCase,
                                      Provider<GetContentThumbnailUseCase> loadDownloadQueueUseCase,
                                      Provider<DownloadQueueHolder> saveDownloadQueueUseCase) {
        // Only stores the providers and fetches no value, so a dependency that cannot be built
        // fails at get(), not here.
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
    public final DownloadManagerImpl get() {
        // Java evaluates arguments left to right, so the providers are called in this order, and
        // if one throws, the later ones are never called and no manager is built. The arguments
        // are positional and of distinct types, so a reordering that no longer matches
        // DownloadManagerImpl's parameter types fails to compile rather than wiring the wrong
        // value.
        return new DownloadManagerImpl(downloadService.get(), downloadMessenger.get(),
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
