package com.samsung.android.knox.sdk.kesw.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds listeners and fans each operation result out to them in order of registration: SUCCESS
 * calls onOperationSucceeded, FAILURE calls onOperationFailed with the code and HTTP status.
 */
public abstract class OperationDispatcher {
    /**
     * Copy-on-write lets a listener add or remove listeners while a notification is running. That
     * loop keeps iterating the snapshot taken when it began.
     */
    public List<OperationListener> listeners = new CopyOnWriteArrayList<>();
    public List<NetworkOperation> pendingOperations = new ArrayList<>();

    public final void addListener(OperationListener listener) {
        // The contains check keeps a listener from being registered twice, so it gets each result
        // once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(OperationListener listener) {
        this.listeners.remove(listener);
    }

    public final void notifyOperationResult(NetworkOperation operation, NetworkOperation.ReturnCode result, int httpStatusCode) {
        for (OperationListener listener : this.listeners) {
            if (result == NetworkOperation.ReturnCode.SUCCESS) {
                listener.onOperationSucceeded(operation);
            } else {
                listener.onOperationFailed(operation, result, httpStatusCode);
            }
        }
    }
}
