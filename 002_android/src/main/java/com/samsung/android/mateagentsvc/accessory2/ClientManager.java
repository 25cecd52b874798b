/*
 * Routes incoming actions to per-action handlers and gives them the accessory registry, client
 * broadcaster, database, context and service state through the ServiceContext interface. The
 * constructor builds the broadcaster and registry first and then registers each handler. register
 * points the delegate of each ForwardingContext handler back at this object. After each dispatch,
 * if clients are registered outside debug mode and the service is unavailable, an error callback
 * to clients is scheduled on the owner's dispatcher. update rebuilds the registry's map from a
 * list of items.
 */
package com.samsung.android.mateagentsvc.accessory2;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateagentsvc.accessory.handler.ActionAccessoryStateChanged;
import com.samsung.android.mateagentsvc.accessory.handler.ActionNewAccessorySetupCompleted;
import com.samsung.android.mateagentsvc.accessory.handler.ActionRegisterCallback;
import com.samsung.android.mateagentsvc.accessory.handler.ActionRequestExtra;
import com.samsung.android.mateagentsvc.accessory.handler.ActionRequestRemainingTime;
import com.samsung.android.mateagentsvc.accessory.handler.ActionRequestServiceVersion;
import com.samsung.android.mateagentsvc.accessory.handler.AccessoryDataHandler;
import com.samsung.android.mateagentsvc.accessory.handler.AccessoryFailHandler;
import com.samsung.android.mateagentsvc.accessory.handler.AccessoryUpdateHandler;
import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.mateagentsvc.core.ClientHost;
import com.samsung.android.mateagentsvc.core.ServiceHub;
import com.samsung.android.mateagentsvc.callback.ItemSource;
import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;

import java.util.List;

public final class ClientManager extends ActionHandler implements ItemSource, ServiceContext {
    private final AccessoryRegistry accessoryRegistry;
    private final DatabaseManager agentModel;
    private final FshClientManager broadcaster;
    private final Context mContext;
    /**
     * Supplies the condition read by isFeatureEnabled and the callback run by notifyReset.
     */
    private final ClientHost.Callbacks uiCallbacks;
    /**
     * Created on the first getFshManager call and reused afterwards; guarded by this object's
     * lock.
     */
    private SvcResourceClient fshManager;
    /**
     * Sends one error callback to each client not yet released and then marks it released, so a
     * later run skips it. A client whose call throws RemoteException stays unreleased and is tried
     * again on the next run. The notify condition is checked again here because the task runs
     * later than the dispatch that queued it.
     */
    private final Runnable errorCallbackTask = () -> {
        if (shouldNotifyClients()) {
            FshClientManager clients = ClientManager.this.broadcaster;
            int beginBroadcast = clients.callbacks.beginBroadcast();
            try {
                if (beginBroadcast == 0) {
                    Logger2.info("FshClientMgr", "callbackToClientOnServiceError: no client");
                } else {
                    // One bundle is built and reused for every client in this broadcast.
                    Bundle build = new BundleBuilder().putInt("paramInt0", 8).bundle;
                    for (int i = 0; i < beginBroadcast; i++) {
                        IAgentServiceCallback broadcastItem = clients.callbacks.getBroadcastItem(i);
                        FshClientManager.ClientInfo clientInfo = (FshClientManager.ClientInfo) clients.callbacks.getBroadcastCookie(i);
                        if (broadcastItem != null && clientInfo != null && !clientInfo.released) {
                            try {
                                Logger2.info("FshClientMgr", "callbackToClientOnServiceError code[0x%x] pid[%d] pkgName[%s]", 8, Integer.valueOf(clientInfo.pid), clientInfo.mPackageName);
                                broadcastItem.executeAction(8519941, build);
                                clientInfo.released = true;
                            } catch (RemoteException e) {
                                if (Logger2.isDebuggable()) {
                                    Logger2.warn("FshClientMgr", e.toString());
                                }
                            }
                        }
                    }
                }
            } finally {
                // Being in finally, this pairs every beginBroadcast, including the zero-client
                // path and a runtime exception from a callback.
                clients.callbacks.finishBroadcast();
            }
        }
    };

    /**
     * Fields are assigned before any register call, so handlers that receive this object as
     * delegate see a fully built context.
     */
    public ClientManager(Context context, DatabaseManager database, ClientHost.Callbacks uiCallbacks) {
        this.agentModel = database;
        this.mContext = context;
        this.uiCallbacks = uiCallbacks;
        this.broadcaster = new FshClientManager(this);
        this.accessoryRegistry = new AccessoryRegistry(database);
        register(2162689, new ActionAccessoryStateChanged(), new int[0]);
        register(2621697, new ActionRegisterCallback(), new int[0]);
        register(2621698, new AccessoryDataHandler(), new int[0]);
        register(2621699, new AccessoryUpdateHandler(), new int[0]);
        register(2621700, new ActionRequestRemainingTime(), new int[0]);
        register(2621701, new ActionRequestExtra(), new int[0]);
        register(2490631, new ActionNewAccessorySetupCompleted(), new int[0]);
        register(2490651, new AccessoryFailHandler(), new int[0]);
        register(2621702, new ActionRequestServiceVersion(), new int[0]);
    }

    @Override
    public final Bundle dispatch(int action, Bundle data, int serviceId, int reserved) {
        Bundle result = super.dispatch(action, data, serviceId, reserved);
        if (shouldNotifyClients() && !isServiceAvailable()) {
            ActionDispatcher uiHandler = owner.getDispatcher();
            // Cancelling the pending task before posting it again keeps repeated dispatches from
            // queueing one error callback each.
            uiHandler.cancelTask(this.errorCallbackTask);
            uiHandler.postTaskDelayed(this.errorCallbackTask, 100L);
        }
        return result;
    }

    /**
     * True only when at least one client is registered and the service config is not in debug
     * mode; both dispatch and the error task depend on it.
     */
    private boolean shouldNotifyClients() {
        return this.broadcaster.getClientCount() > 0 && !getServiceInfo().isDebugMode();
    }

    @Override
    public final ActionHandler register(int action, BundleHandler service, int... config) {
        super.register(action, service, config);
        if (service instanceof ForwardingContext) {
            ((ForwardingContext) service).delegate = this;
        }
        return this;
    }

    @Override
    public final AccessoryRegistry getAccessoryRegistry() {
        return this.accessoryRegistry;
    }

    @Override
    public final FshClientManager getBroadcaster() {
        return this.broadcaster;
    }

    @Override
    public final SvcResourceClient getFshManager() {
        ServiceHub serviceHub = this.owner;
        // Locking on this means concurrent first calls create only one instance; the owner is read
        // before taking the lock.
        synchronized (this) {
            if (this.fshManager == null) {
                this.fshManager = new SvcResourceClient(this.mContext, serviceHub.getServiceState(), serviceHub.getServiceInfo(), false);
            }
        }
        return this.fshManager;
    }

    @Override
    public final DatabaseManager getAgentModel() {
        return this.agentModel;
    }

    @Override
    public final Context getContext() {
        return this.mContext;
    }

    @Override
    public final ServiceConfig getServiceInfo() {
        return this.owner.getServiceInfo();
    }

    @Override
    public final boolean isServiceAvailable() {
        ServiceHub serviceHub = this.owner;
        if (serviceHub == null) {
            return false;
        }
        ServiceConfig info = serviceHub.getServiceInfo();
        if (info == null || !info.isLoggedIn()) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isFeatureEnabled() {
        // The condition is evaluated on every call rather than cached.
        return this.uiCallbacks.initCondition.get().booleanValue();
    }

    @Override
    public final void notifyReset() {
        this.uiCallbacks.idleCallback.accept(null);
    }

    @Override
    public final void update(List<MateData> list, List<Integer> list2) {
        AccessoryRegistry accessoryRegistry = this.accessoryRegistry;
        if (list != null && list.size() != 0) {
            int size;
            Logger2.info("FshAccessoryMgr", "restoreAccessory " + list.size());
            // Clearing and refilling under the map lock means registry methods see either the old
            // contents or the new ones, never a half-rebuilt map.
            synchronized (accessoryRegistry.accessoryMap) {
                if (accessoryRegistry.accessoryMap.size() > 0) {
                    accessoryRegistry.accessoryMap.clear();
                }
                for (MateData accServiceInfo : list) {
                    if (accServiceInfo != null && accServiceInfo.isOtherAccessory()) {
                        // New entries start without cp service or resource ids, so ids cached
                        // before the rebuild are dropped until later registry calls or database
                        // lookups fill them again.
                        accessoryRegistry.accessoryMap.put(accServiceInfo.serialNo, new AccessoryRegistry.AccessoryEntry(accServiceInfo, null, null, (byte) 0));
                    }
                }
                size = accessoryRegistry.accessoryMap.size();
            }
            Logger2.info("FshAccessoryMgr", "restoreAccessory ends " + size);
        }
    }

    @Override
    public final List<MateData> getItems() {
        return null;
    }
}
