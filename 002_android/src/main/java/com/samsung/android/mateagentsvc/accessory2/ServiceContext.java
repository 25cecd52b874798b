/*
 * Lists what an accessory action handler can reach; ClientManager implements it directly, and
 * ForwardingContext handlers forward each call to the ClientManager that registered them.
 */
package com.samsung.android.mateagentsvc.accessory2;

import android.content.Context;

import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;

interface ServiceContext {
    AccessoryRegistry getAccessoryRegistry();

    FshClientManager getBroadcaster();

    DatabaseManager getAgentModel();

    Context getContext();

    SvcResourceClient getFshManager();

    ServiceConfig getServiceInfo();

    boolean isFeatureEnabled();

    boolean isServiceAvailable();

    void notifyReset();
}
