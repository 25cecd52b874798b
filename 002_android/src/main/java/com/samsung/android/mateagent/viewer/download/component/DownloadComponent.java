/*
 * Builds the object graph for the download service from one DownloadModule and hands the finished
 * download manager and log util to the service through inject. The private constructor assigns
 * every provider in dependency order, so each factory receives providers that are already set.
 * Most providers are wrapped in DoubleCheck, which creates one instance lazily on the first get()
 * and returns it afterward. The use-case, queue holder and notification manager factories are left
 * unwrapped and are consulted again on every request. The graph's Context is the DownloadService
 * itself, reached through DownloadServiceFactory and ContextFactory.
 */
package com.samsung.android.mateagent.viewer.download.component;

import android.content.Context;

import com.samsung.android.mateagent.util.handler.MainHandler;
import com.samsung.android.mateagent.util.handler.MainHandlerFactory;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImplFactory;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepositoryFactory;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapperFactory;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStoreFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.AddDownloadUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.DownloadQueueHolder;
import com.samsung.android.mateagent.viewer.domain.usecase.DownloadQueueHolderFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.GetActiveDownloadsUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetActiveDownloadsUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentUrlUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetDownloadInfoUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.GetNextDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetNextDownloadUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentThumbnailUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetContentThumbnailUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.GetThumbnailUrlUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.GetThumbnailUrlUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveDownloadUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.RemoveDownloadUseCaseFactory;
import com.samsung.android.mateagent.viewer.domain.usecase.UpdateDownloadInfoUseCase;
import com.samsung.android.mateagent.viewer.domain.usecase.UpdateDownloadInfoUseCaseFactory;
import com.samsung.android.mateagent.viewer.download.BaseDownloadManager;
import com.samsung.android.mateagent.viewer.download.DownloadManagerImpl;
import com.samsung.android.mateagent.viewer.download.BaseDownloadManagerFactory;
import com.samsung.android.mateagent.viewer.download.DownloadService;
import com.samsung.android.mateagent.viewer.download.VideoDownloadManager;
import com.samsung.android.mateagent.viewer.download.VideoDownloadManagerFactory;
import com.samsung.android.mateagent.viewer.download.broadcast.intent.DownloadActionIntent;
import com.samsung.android.mateagent.viewer.download.broadcast.intent.DownloadActionIntentFactory;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverControllerImpl;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverControllerFactory;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageConverter;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageConverterFactory;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageFactory;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageFactoryProvider;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessengerImpl;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessengerFactory;
import com.samsung.android.mateagent.viewer.download.module.ContextFactory;
import com.samsung.android.mateagent.viewer.download.module.DownloadManagerFactory;
import com.samsung.android.mateagent.viewer.download.module.DownloadModule;
import com.samsung.android.mateagent.viewer.download.module.DownloadServiceFactory;
import com.samsung.android.mateagent.viewer.download.module.MessageRouterFactory;
import com.samsung.android.mateagent.viewer.download.module.ReceiverRegistryFactory;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManager;
import com.samsung.android.mateagent.viewer.download.notification.DownloadNotificationManagerFactory;
import com.samsung.android.mateagent.viewer.support.ContextHolder;
import com.samsung.android.mateagent.viewer.support.ContextHolderFactory;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolderFactory;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.LogUtilFactory;
import com.samsung.android.mateagent.viewer.support.VideoHelper;
import com.samsung.android.mateagent.viewer.support.VideoHelperFactory;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Wires the dependencies of the download service.
 */
public final class DownloadComponent implements DownloadInjector {
    /**
     * Each field holds the provider for one binding; all are assigned only in the constructor,
     * then read by later factories and by inject.
     */
    private Provider<DownloadService> serviceProvider;
    private Provider<LogUtil> logUtilProvider;
    private Provider<DownloadMessageConverter> messageBuilderProvider;
    private Provider<DownloadMessengerImpl> messengerImplProvider;
    /**
     * Gives out the same DownloadMessengerImpl that messengerImplProvider holds, typed as the
     * DownloadMessenger interface.
     */
    private Provider<DownloadMessenger> messengerProvider;
    private Provider<Context> contextProvider;
    private Provider<DownloadActionIntent> actionIntentProvider;
    private Provider<DownloadReceiverControllerImpl> receiverControllerImplProvider;
    /**
     * Gives out the same DownloadReceiverControllerImpl as the field above, typed as
     * DownloadReceiverController.
     */
    private Provider<DownloadReceiverController> receiverControllerProvider;
    /**
     * Holds the MainHandler binding.
     */
    private Provider<MainHandler> storageUtilProvider;
    private Provider<VideoHelper> videoHelperProvider;
    private Provider<DownloadNotificationManager> notificationManagerProvider;
    private Provider<ContextHolder> contextHolderProvider;
    private Provider<DownloadStateHolder> downloadStateHolderProvider;
    private Provider<VideoDownloadManager> videoDownloadManagerProvider;
    private Provider<DownloadMessageFactory> downloadMessageProvider;
    /**
     * Holds the PreferenceStoreImpl binding, which both the queue data store and the content
     * repository receive.
     */
    private Provider<PreferenceStoreImpl> networkUtilProvider;
    private Provider<DownloadQueueDataStore> remoteDataSourceProvider;
    private Provider<ContentDataWrapper> downloadRepositoryProvider;
    private Provider<AddDownloadUseCase> addDownloadUseCaseProvider;
    private Provider<GetActiveDownloadsUseCase> getActiveDownloadsUseCaseProvider;
    private Provider<GetNextDownloadUseCase> getNextDownloadUseCaseProvider;
    private Provider<UpdateDownloadInfoUseCase> updateDownloadInfoUseCaseProvider;
    private Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;
    private Provider<GetDownloadInfoUseCase> getDownloadInfoUseCaseProvider;
    private Provider<ContentDataRepository> contentUrlRepositoryProvider;
    private Provider<GetContentUrlUseCase> getContentUrlUseCaseProvider;
    private Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;
    /**
     * Holds the GetContentThumbnailUseCase binding.
     */
    private Provider<GetContentThumbnailUseCase> getResourceUrlUseCaseProvider;
    private Provider<DownloadQueueHolder> queueHolderProvider;
    private Provider<DownloadManagerImpl> downloadManagerImplProvider;
    /**
     * Gives out the memoized DownloadManagerImpl typed as BaseDownloadManager; inject reads this
     * one.
     */
    private Provider<BaseDownloadManager> downloadManagerProvider;

    /**
     * Delegates all wiring to the private constructor. A null module is not rejected here; it
     * fails only when the service provider's get() reads module.service.
     */
    public DownloadComponent(DownloadModule module, byte unused) {
        this(module);
    }

    /**
     * Order matters: a provider must be assigned before any factory that takes it is built, or
     * that factory would capture null and fail on its first get().
     */
    private DownloadComponent(DownloadModule module) {
        // The service is the root of the graph; the Context, and therefore the action intent,
        // receiver controller, video helper and repositories, all derive from it.
        serviceProvider = DoubleCheck.provider(new DownloadServiceFactory(module));
        logUtilProvider = DoubleCheck.provider(LogUtilFactory.getInstance());
        messageBuilderProvider = DoubleCheck.provider(DownloadMessageConverterFactory.getInstance());
        // Depends on the log util and message converter providers, which is why both are assigned
        // on the two lines above.
        messengerImplProvider = DoubleCheck.provider(new DownloadMessengerFactory(logUtilProvider, messageBuilderProvider));
        // The DoubleCheck here caches the interface view, while the one around
        // messengerImplProvider caches the implementation; both resolve to the same messenger
        // object.
        messengerProvider = DoubleCheck.provider(new MessageRouterFactory(module, messengerImplProvider));
        // DownloadModule.provideContext returns the service unchanged, so every Context consumer
        // in the graph receives the DownloadService.
        contextProvider = DoubleCheck.provider(new ContextFactory(module, serviceProvider));
        // One memoized DownloadActionIntent is shared by the receiver controller and by every
        // notification manager built below.
        actionIntentProvider = DoubleCheck.provider(new DownloadActionIntentFactory(contextProvider));
        // The controller is built from the shared Context, action intent and log util.
        receiverControllerImplProvider = DoubleCheck.provider(new DownloadReceiverControllerFactory(contextProvider, actionIntentProvider, logUtilProvider));
        receiverControllerProvider = DoubleCheck.provider(new ReceiverRegistryFactory(module, receiverControllerImplProvider));
        storageUtilProvider = DoubleCheck.provider(MainHandlerFactory.getInstance());
        videoHelperProvider = DoubleCheck.provider(new VideoHelperFactory(contextProvider));
        // Assigned before the notification manager and content repository factories because both
        // take this memoized state holder.
        downloadStateHolderProvider = DoubleCheck.provider(DownloadStateHolderFactory.getInstance());
        // Not memoized: each get() creates a fresh notification manager from the shared log, state
        // holder, action intent and context.
        notificationManagerProvider = new DownloadNotificationManagerFactory(logUtilProvider, downloadStateHolderProvider, actionIntentProvider, contextProvider);
        contextHolderProvider = DoubleCheck.provider(new ContextHolderFactory(contextProvider));
        videoDownloadManagerProvider = DoubleCheck.provider(VideoDownloadManagerFactory.getInstance());
        downloadMessageProvider = DoubleCheck.provider(DownloadMessageFactoryProvider.getInstance());
        networkUtilProvider = DoubleCheck.provider(PreferenceStoreImplFactory.getInstance());
        // Data chain: the preference store feeds the queue data store, which feeds the content
        // data wrapper; all three are memoized, so every download use case works against one
        // ContentDataWrapper.
        remoteDataSourceProvider = DoubleCheck.provider(new DownloadQueueDataStoreFactory(logUtilProvider, networkUtilProvider));
        downloadRepositoryProvider = DoubleCheck.provider(new ContentDataWrapperFactory(logUtilProvider, remoteDataSourceProvider));
        // Download use-case factories are not wrapped in DoubleCheck, so each request goes through
        // the factory again; any state they share sits in the memoized ContentDataWrapper provider
        // they receive.
        addDownloadUseCaseProvider = new AddDownloadUseCaseFactory(downloadRepositoryProvider);
        getActiveDownloadsUseCaseProvider = new GetActiveDownloadsUseCaseFactory(downloadRepositoryProvider);
        getNextDownloadUseCaseProvider = new GetNextDownloadUseCaseFactory(downloadRepositoryProvider);
        updateDownloadInfoUseCaseProvider = new UpdateDownloadInfoUseCaseFactory(downloadRepositoryProvider);
        removeDownloadUseCaseProvider = new RemoveDownloadUseCaseFactory(downloadRepositoryProvider);
        getDownloadInfoUseCaseProvider = new GetDownloadInfoUseCaseFactory(downloadRepositoryProvider);
        // One content repository is shared by the URL and thumbnail use cases below.
        contentUrlRepositoryProvider = DoubleCheck.provider(new ContentDataRepositoryFactory(logUtilProvider, downloadStateHolderProvider, networkUtilProvider, contextProvider));
        // These three URL and thumbnail use cases are likewise not memoized and share the memoized
        // ContentDataRepository.
        getContentUrlUseCaseProvider = new GetContentUrlUseCaseFactory(contentUrlRepositoryProvider);
        getThumbnailUrlUseCaseProvider = new GetThumbnailUrlUseCaseFactory(contentUrlRepositoryProvider);
        getResourceUrlUseCaseProvider = new GetContentThumbnailUseCaseFactory(contentUrlRepositoryProvider);
        // The queue holder is not memoized either and is built over the same ContentDataWrapper
        // provider as the download use cases.
        queueHolderProvider = new DownloadQueueHolderFactory(downloadRepositoryProvider);
        // The manager factory receives twenty-one providers rather than instances, so the argument
        // order must match BaseDownloadManagerFactory's constructor exactly. It gets the
        // interface-typed messenger and receiver controller providers, and the unwrapped
        // notification manager and use-case providers, so it can request fresh objects from them
        // later. Its result, a DownloadManagerImpl, is memoized.
        downloadManagerImplProvider = DoubleCheck.provider(new BaseDownloadManagerFactory(serviceProvider, messengerProvider,
                receiverControllerProvider, storageUtilProvider, logUtilProvider, notificationManagerProvider,
                downloadStateHolderProvider, videoHelperProvider, contextHolderProvider, videoDownloadManagerProvider,
                downloadMessageProvider, addDownloadUseCaseProvider, getActiveDownloadsUseCaseProvider,
                getNextDownloadUseCaseProvider, updateDownloadInfoUseCaseProvider, removeDownloadUseCaseProvider,
                getDownloadInfoUseCaseProvider, getContentUrlUseCaseProvider, getThumbnailUrlUseCaseProvider,
                getResourceUrlUseCaseProvider, queueHolderProvider));
        // Passes the single DownloadManagerImpl through DownloadModule.provideDownloadManager, so
        // inject stores the same object as seen through BaseDownloadManager.
        downloadManagerProvider = DoubleCheck.provider(new DownloadManagerFactory(module, downloadManagerImplProvider));
    }

    /**
     * Writes straight into the service's mManager and mLogUtil fields. The first call resolves the
     * manager and, through its factory, its dependencies. Because both providers are memoized,
     * injecting twice with the same component stores the same two objects both times.
     */
    @Override
    public final void inject(DownloadService downloadService) {
        downloadService.mManager = downloadManagerProvider.get();
        downloadService.mLogUtil = logUtilProvider.get();
    }

    /**
     * Holds a DownloadModule in a public field; the only way to create one from outside is the
     * byte-taking constructor, because the no-argument constructor is private.
     */
    public static final class ComponentBuilder {
        public DownloadModule module;

        public ComponentBuilder(byte unused) {
            this();
        }

        private ComponentBuilder() {}
    }
}
