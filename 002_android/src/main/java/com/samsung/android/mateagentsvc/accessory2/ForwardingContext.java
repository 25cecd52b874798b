/*
 * Base for action handlers that need service access: each ServiceContext method forwards to
 * delegate, which ClientManager.register sets to the registering ClientManager. It also offers a
 * static mapping from status values to result codes.
 */
package com.samsung.android.mateagentsvc.accessory2;

import android.content.Context;

import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;

public abstract class ForwardingContext implements ServiceContext, BundleHandler {
    /**
     * Null until ClientManager.register assigns it; any forwarding call made before then throws
     * NullPointerException.
     */
    ServiceContext delegate;

    @Override
    public final boolean isFeatureEnabled() {
        return this.delegate.isFeatureEnabled();
    }

    @Override
    public final void notifyReset() {
        this.delegate.notifyReset();
    }

    @Override
    public final AccessoryRegistry getAccessoryRegistry() {
        return this.delegate.getAccessoryRegistry();
    }

    @Override
    public final SvcResourceClient getFshManager() {
        return this.delegate.getFshManager();
    }

    @Override
    public final DatabaseManager getAgentModel() {
        return this.delegate.getAgentModel();
    }

    @Override
    public final FshClientManager getBroadcaster() {
        return this.delegate.getBroadcaster();
    }

    @Override
    public final Context getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final boolean isServiceAvailable() {
        return this.delegate.isServiceAvailable();
    }

    @Override
    public final ServiceConfig getServiceInfo() {
        return this.delegate.getServiceInfo();
    }

    /**
     * Example mappings: 400, 401 and 500 give 10, 408 gives 9, -1 gives 2, -2 gives 8, and any
     * other value, such as 404 or 200, falls to the default of 12.
     */
    public static int mapHttpStatus(int status) {
        switch (status) {
            case -2:
                return 8;
            case -1:
                return 2;
            case 400:
            case 401:
            case 500:
                return 10;
            case 408:
                return 9;
            default:
                return 12;
        }
    }
}
