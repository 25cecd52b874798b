/*
 * Lazily created singleton that holds the viewer's content and download use cases, all built once
 * from shared pieces taken from ViewerUtils. The content use cases share one
 * ContentDataRepository. The download use cases share one ContentDataWrapper around a single
 * DownloadQueueDataStore. Every caller of getInstance therefore works on the same repository and
 * the same queue objects. Each use case instance is shared as well, so calling dispose on one
 * releases the requests that every caller has registered on it.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.support.ViewerUtils;

/**
 * Registry to access domain 'use cases'
 */
public final class DomainRegistry {
    private static DomainRegistry instance;

    /**
     * These three come from the ViewerUtils singleton, which must be ready when the registry is
     * first built; since field initializers run in order, they must stay above the fields that use
     * them.
     */
    private LogUtil mLogUtil = ViewerUtils.getInstance().mLogUtil;
    private DownloadStateHolder settings = ViewerUtils.getInstance().videoPathHelper;
    private PreferenceStoreImpl networkClient = ViewerUtils.getInstance().preferences;

    /**
     * This is the only queue store the registry creates; both download use cases reach it through
     * the wrapper below.
     */
    private DownloadQueueDataStore downloadQueueDataStore = new DownloadQueueDataStore(mLogUtil, networkClient);

    /**
     * One repository, built with the application context, serves all the content use cases below,
     * so they share its log helper, state holder and preference store.
     */
    private ContentDataRepository dataSources =
            new ContentDataRepository(mLogUtil, settings, networkClient, AppContextHolder.getContext());

    private ContentDataWrapper downloadQueueRepository = new ContentDataWrapper(mLogUtil, downloadQueueDataStore);

    public ContentsQuery contentsUseCase = new ContentsQuery(dataSources);

    public GetContentUrlUseCase contentUrlUseCase = new GetContentUrlUseCase(dataSources);

    public GetLocalContentInfoUseCase localContentInfoUseCase = new GetLocalContentInfoUseCase(dataSources);

    public GetContentFileInfoUseCase contentFileInfoUseCase = new GetContentFileInfoUseCase(dataSources);

    public GetDownloadInfoUseCase downloadInfoUseCase = new GetDownloadInfoUseCase(downloadQueueRepository);

    public AddDownloadUseCase addDownloadUseCase = new AddDownloadUseCase(this.downloadQueueRepository);

    public ContentsRepository saveContentsUseCase = new ContentsRepository(dataSources);

    public ContentsInfoQuery contentPageUseCase = new ContentsInfoQuery(dataSources);

    public GetContentThumbnailUseCase contentThumbnailUseCase = new GetContentThumbnailUseCase(dataSources);

    public GetCachedThumbnailUseCase cachedThumbnailUseCase = new GetCachedThumbnailUseCase(dataSources);

    public static DomainRegistry getInstance() {
        // The registry is built on the first call, and later calls return that same object with
        // its use cases.
        if (instance == null) {
            instance = new DomainRegistry();
        }
        return instance;
    }

    private DomainRegistry() { }
}
