/*
 * Moves loading on to the next item by clearing the shared manager's loading flag and calling
 * startLoading, which loads the current display item.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.domain.ArtBookLoadingSequenceManager;
import com.samsung.android.matecommon.library.util.Logger2;

public final class StartNextLoadingUseCase {

    private ArtBookLoadingSequenceManager sequenceManager;

    public StartNextLoadingUseCase(ArtBookLoadingSequenceManager sequenceManager) {
        this.sequenceManager = sequenceManager;
    }

    public final void execute() {
        Logger2.logVerbose(ArtBookLoadingSequenceManager.TAG, "startNextLoading");
        // If the flag were not cleared first, startLoading would see a load in progress and return
        // without loading anything.
        sequenceManager.loading = false;
        sequenceManager.startLoading();
    }

}
