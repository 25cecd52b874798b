/*
 * Receives the results of getContents; every method defaults to a no-op, so implementers override
 * only the outcomes they need.
 */
package com.samsung.android.mateagent.viewer.data.store;

import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;

public interface ContentsCallback {
    default void onStart() {
    }

    default void onUnchanged() {
    }

    default void onPermissionDenied() {
    }

    default void onContents(ArtBook artBook) {
    }

    default void onError(int errorCode) {
    }
}
