/*
 * Lazily created singleton that wires the art book loading objects together. It holds one log
 * helper, one loading data store and one sequence manager. The holder, ref, display tracker and
 * next-loading use case all share that one manager, so a display id set through
 * setDisplayItemUseCase is what startNextLoadingUseCase loads.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.store.LoadingDataStore;
import com.samsung.android.mateagent.viewer.domain.ArtBookLoadingSequenceManager;
import com.samsung.android.mateagent.viewer.support.LogUtil;

/**
 * Registry to access domain 'use cases'
 */
public final class DomainManager {
    private static DomainManager instance;

    /**
     * Field initializers run top to bottom, so each field here must stay below the fields it
     * passes on; moving one above its input would hand null to its constructor.
     */
    private LogUtil logHelper = new LogUtil();
    private LoadingDataStore dataStore = new LoadingDataStore(logHelper);
    public ArtBookLoadingSequenceManager sequenceManager = new ArtBookLoadingSequenceManager(logHelper,
            dataStore);
    public ArtBookLoadingHolder loadingHolder = new ArtBookLoadingHolder(sequenceManager);
    private ArtBookLoadingRef sequenceRef = new ArtBookLoadingRef(sequenceManager);

    public ContentTracker setDisplayItemUseCase = new ContentTracker(sequenceManager);
    public StartNextLoadingUseCase startNextLoadingUseCase = new StartNextLoadingUseCase(sequenceManager);

    public static DomainManager getInstance() {
        // The instance is made on the first call and that same object is returned on every later
        // call.
        if (instance == null) {
            instance = new DomainManager();
        }
        return instance;
    }

    private DomainManager() { }
}
