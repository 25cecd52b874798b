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
import com.samsung.android.mateagent.viewer.support.ContextHolder;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.VideoHelper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for DownloadManagerImpl, in its package so it can reach the package-private
 * constructor. Every get() resolves all providers and builds a new manager; the component memoizes
 * it.
 */
public final class DownloadManagerImplFactory implements Factory<DownloadManagerImpl> {
    private final Provider<DownloadService> downloadServiceProvider;
    private final Provider<DownloadMessenger> messengerProvider;
    private final Provider<DownloadReceiverController> receiverControllerProvider;
    private final Provider<MainHandler> mainHandlerProvider;
    private final Provider<LogUtil> logUtilProvider;
    private final Provider<DownloadNotificationManager> notificationManagerProvider;
    private final Provider<VideoHelper> videoHelperProvider;
    private final Provider<ContextHolder> contextHolderProvider;
    private final Provider<DownloadStateHolder> downloadStateHolderProvider;
    private final Provider<VideoDownloadManager> videoDownloadManagerProvider;
    private final Provider<DownloadMessageFactory> messageFactoryProvider;
    private final Provider<AddDownloadUseCase> addDownloadUseCaseProvider;
    private final Provider<GetActiveDownloadsUseCase> getActiveDownloadsUseCaseProvider;
    private final Provider<GetNextDownloadUseCase> getNextDownloadUseCaseProvider;
    private final Provider<UpdateDownloadInfoUseCase> updateDownloadInfoUseCaseProvider;
    private final Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;
    private final Provider<GetDownloadInfoUseCase> getDownloadInfoUseCaseProvider;
    private final Provider<GetContentUrlUseCase> getContentUrlUseCaseProvider;
    private final Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;
    private final Provider<GetContentThumbnailUseCase> getContentThumbnailUseCaseProvider;
    private final Provider<DownloadQueueHolder> queueHolderProvider;

    public DownloadManagerImplFactory(Provider<DownloadService> downloadServiceProvider,
                                      Provider<DownloadMessenger> messengerProvider,
                                      Provider<DownloadReceiverController> receiverControllerProvider,
                                      Provider<MainHandler> mainHandlerProvider,
                                      Provider<LogUtil> logUtilProvider,
                                      Provider<DownloadNotificationManager> notificationManagerProvider,
                                      Provider<VideoHelper> videoHelperProvider,
                                      Provider<ContextHolder> contextHolderProvider,
                                      Provider<DownloadStateHolder> downloadStateHolderProvider,
                                      Provider<VideoDownloadManager> videoDownloadManagerProvider,
                                      Provider<DownloadMessageFactory> messageFactoryProvider,
                                      Provider<AddDownloadUseCase> addDownloadUseCaseProvider,
                                      Provider<GetActiveDownloadsUseCase> getActiveDownloadsUseCaseProvider,
                                      Provider<GetNextDownloadUseCase> getNextDownloadUseCaseProvider,
                                      Provider<UpdateDownloadInfoUseCase> updateDownloadInfoUseCaseProvider,
                                      Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
                                      Provider<GetDownloadInfoUseCase> getDownloadInfoUseCaseProvider,
                                      Provider<GetContentUrlUseCase> getContentUrlUseCaseProvider,
                                      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
                                      Provider<GetContentThumbnailUseCase> getContentThumbnailUseCaseProvider,
                                      Provider<DownloadQueueHolder> queueHolderProvider) {
        this.downloadServiceProvider = downloadServiceProvider;
        this.messengerProvider = messengerProvider;
        this.receiverControllerProvider = receiverControllerProvider;
        this.mainHandlerProvider = mainHandlerProvider;
        this.logUtilProvider = logUtilProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.videoHelperProvider = videoHelperProvider;
        this.contextHolderProvider = contextHolderProvider;
        this.downloadStateHolderProvider = downloadStateHolderProvider;
        this.videoDownloadManagerProvider = videoDownloadManagerProvider;
        this.messageFactoryProvider = messageFactoryProvider;
        this.addDownloadUseCaseProvider = addDownloadUseCaseProvider;
        this.getActiveDownloadsUseCaseProvider = getActiveDownloadsUseCaseProvider;
        this.getNextDownloadUseCaseProvider = getNextDownloadUseCaseProvider;
        this.updateDownloadInfoUseCaseProvider = updateDownloadInfoUseCaseProvider;
        this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
        this.getDownloadInfoUseCaseProvider = getDownloadInfoUseCaseProvider;
        this.getContentUrlUseCaseProvider = getContentUrlUseCaseProvider;
        this.getThumbnailUrlUseCaseProvider = getThumbnailUrlUseCaseProvider;
        this.getContentThumbnailUseCaseProvider = getContentThumbnailUseCaseProvider;
        this.queueHolderProvider = queueHolderProvider;
    }

    @Override
    public final DownloadManagerImpl get() {
        // The constructor takes the state holder before the video helper and the context holder.
        return new DownloadManagerImpl(downloadServiceProvider.get(), messengerProvider.get(),
                receiverControllerProvider.get(), mainHandlerProvider.get(), logUtilProvider.get(),
                notificationManagerProvider.get(), downloadStateHolderProvider.get(), videoHelperProvider.get(),
                contextHolderProvider.get(), videoDownloadManagerProvider.get(), messageFactoryProvider.get(),
                addDownloadUseCaseProvider.get(), getActiveDownloadsUseCaseProvider.get(),
                getNextDownloadUseCaseProvider.get(), updateDownloadInfoUseCaseProvider.get(),
                removeDownloadUseCaseProvider.get(), getDownloadInfoUseCaseProvider.get(),
                getContentUrlUseCaseProvider.get(), getThumbnailUrlUseCaseProvider.get(),
                getContentThumbnailUseCaseProvider.get(), queueHolderProvider.get());
    }
}
