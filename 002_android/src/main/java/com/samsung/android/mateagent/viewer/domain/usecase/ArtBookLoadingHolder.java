/*
 * Exposes the shared loading sequence manager through a public field; the package-private
 * constructor lets only this package, such as DomainManager, create one.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.domain.ArtBookLoadingSequenceManager;

public final class ArtBookLoadingHolder {

    public ArtBookLoadingSequenceManager sequenceManager;

    ArtBookLoadingHolder(ArtBookLoadingSequenceManager sequenceManager) {
        this.sequenceManager = sequenceManager;
    }

}
