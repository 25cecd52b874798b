/*
 * Tracks client callbacks and informs them about accessories. registerClient stores a callback
 * with its filter and answers with parallel arrays describing every attached accessory the filter
 * matches. notifyAccessoryWithCode later sends one accessory's details to each matching callback.
 * Callbacks are copied out of the SdkCallbackList under a private lock before being invoked. When
 * a database model is present, it adds the resource and service ids tied to an accessory's service
 * id and serial number.
 */
package com.samsung.android.mateagentsvc.client;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.mateagentsvc.callback.CallbackDiedListener;
import com.samsung.android.mateagentsvc.callback.SdkCallbackList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ClientManager extends ClientMatcher implements CallbackDiedListener {
    private final ClientContext context;
    /**
     * Guards the beginBroadcast/finishBroadcast pair in snapshotCallbacks, so two snapshots never
     * interleave.
     */
    private final Object mLock = new Object();
    private final DatabaseManager model;
    public final SdkCallbackList<IAgentServiceCallback> callbacks;

    ClientManager(ClientContext context) {
        super(context);
        this.context = context;
        this.model = context.getModel();
        // Passes itself as the CallbackDiedListener, which is how notifyDied is reached.
        this.callbacks = new SdkCallbackList<>(this);
    }

    // Registers the callback and returns the currently attached accessories that match its filter
    public final Bundle registerClient(IAgentServiceCallback callback, CallbackFilter filter) {
        Bundle extras;
        // A failed registration returns null; a successful one with no matching accessory returns
        // an empty bundle instead.
        if (this.callbacks.register(callback, filter)) {
            AccessoryManager accessoryManager = this.context.getAccessoryManager();
            ArrayMap<String, AccessoryManager.AccessoryEntry> attached = new ArrayMap<>();
            BundleBuilder builder = new BundleBuilder();
            // Works on a copy, so the registry lock is not held while matching and querying the
            // database.
            int accessoryCount = accessoryManager.getAttachedAccessories(attached);
            Logger2.logInfoNoFile("FslClientMgr", "accessoryMgr.getAttachedAccessories count = " + accessoryCount);
            if (accessoryCount > 0) {
                List<String> accessoryIdList = new ArrayList<>();
                List<String> serialNoList = new ArrayList<>();
                List<Integer> serviceIdList = new ArrayList<>();
                List<Integer> typeList = new ArrayList<>();
                List<Long> timeStampList = new ArrayList<>();
                List<Integer> attachTypeList = new ArrayList<>();
                int type = filter.mType;
                List<Integer> serviceIds = filter.serviceIds;

                // All six lists are appended together, so index i in each list describes the same
                // accessory.
                for (Map.Entry<String, AccessoryManager.AccessoryEntry> entry : attached.entrySet()) {
                    AccessoryManager.AccessoryEntry entryValue = entry.getValue();
                    MateData target = entryValue.accessory;
                    boolean matched = matches(type, serviceIds, target);
                    if (matched) {
                        accessoryIdList.add(entry.getKey());
                        serialNoList.add(target.serialNo);
                        serviceIdList.add(target.mServiceId);
                        typeList.add(target.type);
                        timeStampList.add(target.timeStamp);
                        attachTypeList.add(entryValue.attachType);
                    }
                }

                int listSize = accessoryIdList.size();
                Logger2.logInfoNoFile("FslClientMgr", "accessoryIdList.size = " + listSize);
                if (listSize > 0) {
                    // Slots stay null when there is no model or no two-element answer, which keeps
                    // these arrays aligned with the id array.
                    String[] cpResourceIdArray = new String[listSize];
                    String[] cpServiceIdArray = new String[listSize];
                    String[] serialNoArray = ListUtil.toStringArray(serialNoList);
                    int[] serviceIdArray = ListUtil.toIntArray(serviceIdList);

                    for (int serviceIdIndex = 0; serviceIdIndex < serviceIdArray.length && serviceIdIndex < serialNoArray.length && serviceIdIndex < listSize && serviceIdIndex < listSize; ++serviceIdIndex) {
                        String[] resources = null;
                        if (this.model != null) {
                            resources = this.model.getCpServiceIdAndResourceId(serviceIdArray[serviceIdIndex], serialNoArray[serviceIdIndex]);
                        }
                        // Element 0 fills the resource slot and element 1 the service slot; for
                        // example, {"r", "s"} puts "r" in paramStrA2 and "s" in paramStrA3.
                        if (resources != null && resources.length == 2) {
                            cpResourceIdArray[serviceIdIndex] = resources[0];
                            cpServiceIdArray[serviceIdIndex] = resources[1];
                        }
                    }
                    BundleBuilder result = builder.putStringArray("paramStrA0", ListUtil.toStringArray(accessoryIdList))
                            .putStringArray("paramStrA1", serialNoArray)
                            .putStringArray("paramStrA2", cpResourceIdArray)
                            .putStringArray("paramStrA3", cpServiceIdArray)
                            .putIntArray("paramIntA0", serviceIdArray)
                            .putIntArray("paramIntA1", ListUtil.toIntArray(typeList))
                            .putIntArray("paramIntA2", ListUtil.toIntArray(attachTypeList));
                    long[] timeStampArray = ListUtil.toLongArray(timeStampList);
                    // Timestamps travel as paramLongA0, in the same order as the other arrays.
                    result.bundle.putLongArray("paramLongA0", timeStampArray);
                    extras = builder.bundle;
                } else {
                    extras = builder.bundle;
                }
            } else {
                extras = builder.bundle;
            }
        } else {
            extras = null;
            Logger2.logErrorNoFile("FslClientMgr", "failed to register a client callback");
        }
        return extras;
    }

    /**
     * Uses -1 as the status when the caller has none.
     */
    public void notifyAccessory(String accessoryId, MateData accessory, int detailStatusCode) {
        this.notifyAccessoryWithCode(accessoryId, accessory, -1, detailStatusCode);
    }

    public void notifyAccessoryWithCode(String accessoryId, MateData accessory, int status, int detailStatusCode) {
        // Skips building the bundle and the database lookup when no client is registered.
        if (this.callbacks.getRegisteredCallbackCount() == 0) {
            return;
        }
        BundleBuilder builder = new BundleBuilder();
        BundleBuilder bundleBuilder = builder.putString("paramStr0", accessoryId)
                .putInt("paramInt0", accessory.type)
                .putInt("paramInt1", accessory.mServiceId)
                .putString("paramStr1", accessory.serialNo)
                .putLong("paramLong0", accessory.timeStamp).putInt("paramInt2", detailStatusCode)
                .putInt("paramInt3", status);
        String[] matchedResources = null;
        if (this.model != null) {
            matchedResources = this.model.getCpServiceIdAndResourceId(accessory.mServiceId, accessory.serialNo);
        }
        if (matchedResources != null && matchedResources.length == 2) {
            bundleBuilder.putString("paramStr2", matchedResources[0]).putString("paramStr3", matchedResources[1]);
        }
        Bundle args = bundleBuilder.bundle;

        // Each matching callback gets the same bundle under action code 8520193. A RemoteException
        // from one client is logged, and the loop continues with the rest.
        for (CallbackEntry cb : this.snapshotCallbacks()) {
            try {
                if (cb.callback != null && cb.filter != null && this.matches(cb.filter.mType, cb.filter.serviceIds, accessory)) {
                    cb.callback.executeAction(8520193, args);
                }
            } catch (RemoteException e) {
                Logger2.logWarnNoFile("FslClientMgr", e.toString());
            }
        }
    }

    /**
     * Walks both lists in step with detail code 16, so accessories must hold at least as many
     * items as accessoryIds.
     */
    public final void notifyAccessories(List<String> accessoryIds, List<MateData> accessories) {
        int index = 0;
        for (String accessoryId : accessoryIds) {
            MateData accessory = accessories.get(index);
            this.notifyAccessory(accessoryId, accessory, 16);
            ++index;
        }
    }

    // Copies the registered callbacks with their filters so they can be called outside the broadcast
    private List<CallbackEntry> snapshotCallbacks() {
        List<CallbackEntry> list = new ArrayList<>();
        Object lock = this.mLock;
        synchronized (lock) {
            int count;
            try {
                count = this.callbacks.beginBroadcast();
                for (int i = 0; i < count; ++i) {
                    IAgentServiceCallback callback = this.callbacks.getBroadcastItem(i);
                    CallbackFilter filter = (CallbackFilter) this.callbacks.getBroadcastCookie(i);
                    list.add(new CallbackEntry(callback, filter));
                }
            } finally {
                // finishBroadcast runs even if reading an item throws, so the list is never left
                // mid-broadcast.
                this.callbacks.finishBroadcast();
            }
            return list;
        }
    }

    @Override
    public final void notifyDied(Object callback, Object cookie) {
        CallbackFilter filter = (CallbackFilter) cookie;
        if (filter != null) {
            Logger2.logWarnNoFile("FslClientMgr", "onCallbackDied " + filter);
        }
    }

    /**
     * Pairs a callback with its filter, so matching can happen after the broadcast is finished.
     */
    static final class CallbackEntry {
        IAgentServiceCallback callback;
        CallbackFilter filter;

        private CallbackEntry(IAgentServiceCallback callback, CallbackFilter filter) {
            this.callback = callback;
            this.filter = filter;
        }
    }
}
