/*
 * Keeps a private reference to a loading sequence manager and exposes nothing else; DomainManager
 * builds one around its shared manager.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.domain.ArtBookLoadingSequenceManager;

public final class ArtBookLoadingRef {

    private ArtBookLoadingSequenceManager sequenceManager;

    public ArtBookLoadingRef(ArtBookLoadingSequenceManager sequenceManager) {
        this.sequenceManager = sequenceManager;
    }

}
