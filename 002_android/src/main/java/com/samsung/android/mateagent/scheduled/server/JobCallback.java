/*
 * Tells the owner how a server request ended and the suggested delay before the next run.
 */
package com.samsung.android.mateagent.scheduled.server;

public interface JobCallback {
    void finished(FinishedType type, long timeoutMillis);

    enum FinishedType {
        FINISHED,
        CANCELLED_BY_SCHEDULER,
        CANCELLED_TIMEOUT
    }
}
