/*
 * Forwards every ClientContext call to the context it holds, so a bundle handler can reach the
 * shared managers without owning them. The context is assigned by ActionGroup.registerAll when the
 * delegate is registered, so registration must happen before any of these methods is called.
 */
package com.samsung.android.mateagentsvc.client;

import android.content.Context;

import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public abstract class ClientDelegate implements ClientContext, BundleHandler {
    /**
     * Package-private so that ActionGroup can assign it during registration.
     */
    ClientContext context;

    @Override
    public final boolean isAvailable() {
        return this.context.isAvailable();
    }

    @Override
    public final void release() {
        this.context.release();
    }

    @Override
    public final ActionDispatcher getStatus() {
        return this.context.getStatus();
    }

    @Override
    public final Context getContext() {
        return this.context.getContext();
    }

    @Override
    public final DatabaseManager getModel() {
        return this.context.getModel();
    }

    @Override
    public final AccessoryManager getAccessoryManager() {
        return this.context.getAccessoryManager();
    }

    @Override
    public final FslServiceManager getUnregisterAction() {
        return this.context.getUnregisterAction();
    }

    @Override
    public final ClientManager getClientManager() {
        return this.context.getClientManager();
    }
}
