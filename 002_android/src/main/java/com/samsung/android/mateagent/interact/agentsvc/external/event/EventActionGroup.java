/*
 * Turns incoming accessory state-change actions and boot-completed actions into calls on an
 * AgentEventSender. The constructor registers this handler for two action ids. For the
 * state-change id, execute decodes the bundle into MateData and wraps it as AccessoryData with its
 * attached flag, state and scan result. It fills in a service name from the store when none was
 * given, then sends the result with a list built from the owner's task manager items. The store is
 * fetched from the owner on first use and reused afterwards.
 */
package com.samsung.android.mateagent.interact.agentsvc.external.event;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;

import java.util.ArrayList;
import java.util.List;

public final class EventActionGroup extends ActionHandler implements BundleHandler {
    /**
     * Null until an execute call finds a store on the owner; afterwards the same instance serves
     * every later call.
     */
    private DatabaseManager database;
    /**
     * Receives each built accessory event and each boot notification; created once, in the
     * constructor.
     */
    private AgentEventSender accessoryHandler;
    private Logger mLogUtil = new Logger();

    public EventActionGroup(Context context) {
        this.accessoryHandler = new AgentEventSender(context);
        register(2162689, this, new int[]{1, 3, 4, 5, 256});
        // The second action is registered with an empty int array, unlike the first.
        register(2490632, this, new int[0]);
        legacyMode = true;
    }

    @Override
    public final Bundle execute(Bundle arg, int value, int actionId) {
        MateData mateData = null;
        // Only the state-change action carries a bundle to decode. A null bundle for it returns at
        // once, before the store is even fetched.
        if (actionId == 2162689) {
            if (arg == null) {
                return null;
            }

            mateData = MateDataBundles.fromBundle(arg);
        }

        // The database is taken from the owner once and then cached. If none is available,
        // every action is ignored until one is.
        if (this.database == null) {
            this.database = owner.getStore();
            if (this.database == null){
                Logger.warn("EventActionGroup", "no db instance");
                return null;
            }
        }

        switch (actionId) {
            case 2162689: {
                Logger.debug("EventActionGroup", "STATE CHANGED");
                Logger.verbose("EventActionGroup", "service Type 0x%x", mateData != null ? mateData.type : 0);
                if (mateData == null) {
                    Logger.error("EventActionGroup", "Invalid acc format");
                    return null;
                }

                // A bundle without the "attached" key is treated as detached.
                boolean isAttached = arg.getBoolean("attached", false);

                // Set before the scan result is read below, so that Parcelable is unmarshalled
                // with this class loader.
                arg.setClassLoader(RepoGetPolicy.class.getClassLoader());

                AccessoryData accessoryData = new AccessoryData(mateData, isAttached);
                // A missing "paramInt0" key stores -1 as the state.
                int paramInt0 = arg.getInt("paramInt0", -1);
                AccessoryData.InternalState.setState(AccessoryData.getInternalState(accessoryData), paramInt0);

                ScanResult scanResult = arg.getParcelable("scanresult");
                AccessoryData.InternalState.setScanResult(AccessoryData.getInternalState(accessoryData), scanResult);

                // The store lookup by service type runs only when the decoded data carried no
                // service name.
                if (AccessoryData.InternalState.getServiceName(accessoryData.internalState) == null) {
                    AccessoryData.InternalState.setName(accessoryData.internalState, this.database.getServiceName(AccessoryData.InternalState.getServiceType(accessoryData.internalState)));
                }

                // The attached list is rebuilt from the task manager on every state change, not
                // cached.
                this.accessoryHandler.sendAccessoryEvent(accessoryData, getAttachedAccessoryList());
                break;
            }

            case 2490632: {
                Logger.debug("EventActionGroup", "BOOT COMPLETED");
                // This action reads nothing from the bundle, so arg may be null here.
                this.accessoryHandler.handleBootCompleted(false);
                break;
            }

            default: {
                Logger.error("EventActionGroup", "Undefined action : %d", actionId);
                break;
            }
        }

        return null;
    }

    /**
     * Returns a fresh mutable list on each call, holding AccessoryData typed as Parcelable.
     */
    private List<Parcelable> getAttachedAccessoryList() {
        List<Parcelable> services = new ArrayList<>();
        if (owner != null) {
            if (owner.getTaskManager() != null) {
                // Every accessory on this list is wrapped as attached, whatever its own state, and
                // the list is empty when there is no owner or task manager.
                List<MateData> byId = owner.getTaskManager().itemSource.getItems();
                Logger.debug("EventActionGroup", "getAttachedAccessoryList: %d", byId != null ? byId.size() : 0);
                if (byId != null && byId.size() > 0) {
                    for (MateData next : byId) {
                        AccessoryData e = new AccessoryData(next, true);
                        services.add(e);
                    }
                }
            }
        }

        return services;
    }
}
