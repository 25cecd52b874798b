package com.samsung.android.mateagent.viewer.util;

import com.samsung.android.mateagent.viewer.support.Releasable;

/**
 * A data store that holds requests or tasks until dispose() releases them. Use cases register
 * stores as Releasables.
 */
public interface DisposableDataStore extends Releasable {
    @Override
    void dispose();
}
