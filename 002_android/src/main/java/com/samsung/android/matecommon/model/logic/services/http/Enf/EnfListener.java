package com.samsung.android.matecommon.model.logic.services.http.Enf;

/**
 * Provides the interface to set up callbacks in order to run any desired action after network calls completed
 */
public interface EnfListener {
    /**
     * Called for a result code of 200 only.
     */
    void onSuccess(EnfResponse response);
    void onError(EnfResponse errorResponse);
    void onCancelled();
}
