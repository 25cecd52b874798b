/*
 * Declares the shared services a client-side handler can reach: availability and release, the
 * dispatcher, the Android context, the database model, and the accessory, service and client
 * managers.
 */
package com.samsung.android.mateagentsvc.client;

import android.content.Context;

import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public interface ClientContext {
    boolean isAvailable();

    void release();

    ActionDispatcher getStatus();

    Context getContext();

    DatabaseManager getModel();

    AccessoryManager getAccessoryManager();

    FslServiceManager getUnregisterAction();

    ClientManager getClientManager();
}
