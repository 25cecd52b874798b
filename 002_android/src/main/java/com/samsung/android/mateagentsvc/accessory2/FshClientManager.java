/*
 * Tracks remote SDK clients of an agent service, decides which accessory services each client may
 * see, and pushes accessory events to them. A caller first builds a client record and reply bundle
 * with createClientInfo, then passes that pair with its callback to registerCallback.
 * registerCallback stores the record twice: as the callback's cookie in the callback list, and in
 * a map keyed by the callback's binder. Each record holds a resource-to-cpSvcId map that decides
 * which broadcasts reach the client, and notifyStateChanged can add entries to it. Unregistration
 * and callback death remove the map entry, and the map backs getClientCount and hasMaxClients.
 */
package com.samsung.android.mateagentsvc.accessory2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.samsung.android.mateagentsvc.core.AccessHelper;
import com.samsung.android.mateagentsvc.callback.CallbackDiedListener;
import com.samsung.android.mateagentsvc.callback.SdkCallbackList;
import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FshClientManager implements CallbackDiedListener {
    /**
     * Supplies the accessory registry, the Context and the DatabaseManager used for accessory
     * lookups and signature checks.
     */
    private final ServiceContext sessionContext;
    /**
     * Each registered callback carries its ClientInfo as cookie, which the broadcasts and
     * notifyDied read back.
     */
    final SdkCallbackList<IAgentServiceCallback> callbacks;
    /**
     * Holds the same ClientInfo objects keyed by callback binder; every access locks on the map
     * itself because ArrayMap is not thread-safe.
     */
    private final Map<IBinder, ClientInfo> clientInfos;

    @Override
    public final void notifyDied(Object callbackObject, Object cookie) {
        IAgentServiceCallback callback = (IAgentServiceCallback) callbackObject;
        ClientInfo clientInfo = (ClientInfo) cookie;
        if (clientInfo != null) {
            int pid = clientInfo.pid;
            int uid = clientInfo.uid;
            Logger2.info("FshClientMgr", "onCallbackDied mPid[%d] mUid[%d]", pid, uid);
        }
        removeClient(callback.asBinder());
    }

    FshClientManager(ServiceContext serviceContext) {
        this.sessionContext = serviceContext;
        // Passing this routes death notices of registered callbacks back to notifyDied.
        this.callbacks = new SdkCallbackList<>(this);
        this.clientInfos = new ArrayMap<>();
    }

    /**
     * Builds a client record plus the reply bundle listing the accessory services the package may
     * use. Returns {ClientInfo, Bundle} for registerCallback, or null when nothing is found or
     * nothing is permitted.
     */
    public final Object[] createClientInfo(int uid, int pid, long timestamp, String packageName, List<String> requestedCpSvcIds) {
        ClientInfo clientInfo = new ClientInfo(uid, pid, timestamp, packageName, requestedCpSvcIds);
        List<String> foundCpSvcIds = new ArrayList<>();
        List<String> resourceIds = new ArrayList<>();
        List<Boolean> attachedStates = new ArrayList<>();
        ArrayList<String> accessoryIds = new ArrayList<>();
        String clientPackageName = clientInfo.mPackageName;
        List<String> grantedCpSvcIds = new ArrayList<>();
        List<String> grantedResourceIds = new ArrayList<>();
        List<Boolean> grantedAttachedStates = new ArrayList<>();
        Bundle bundle;
        // The registry fills four out-lists that are read as parallel lists by position; a false
        // result means there is nothing to report, and the method returns null.
        if (this.sessionContext.getAccessoryRegistry().getAccessoryState(clientInfo.mPackageName, requestedCpSvcIds,
                foundCpSvcIds, accessoryIds, resourceIds, attachedStates)) {
            BundleBuilder builder = new BundleBuilder();
            int resourceCount = resourceIds.size();
            int foundCount = foundCpSvcIds.size();
            int attachedCount = attachedStates.size();
            // Returns the subset of found cpSvcIds the package is allowed to use; an empty subset
            // ends in a warning and a null result.
            List<String> permittedCpSvcIds = AccessHelper.verifyAccessGranted(this.sessionContext.getContext(),
                    this.sessionContext.getAgentModel(), clientPackageName, foundCpSvcIds);
            if (permittedCpSvcIds.size() != 0) {
                // Stops at the shortest of the three lists. Example: found [A,B,C], resources
                // [r1,r2], attached [t,f,t] and permitted [B] give only index 1, so the result is
                // [B], [r2], [f].
                for (int index = 0; index < resourceCount && index < foundCount && index < attachedCount; index++) {
                    String cpSvcId = foundCpSvcIds.get(index);
                    if (permittedCpSvcIds.contains(cpSvcId)) {
                        // Recording the mapping is what lets notifyClient and notifyStateChanged
                        // later reach this client for that resource.
                        clientInfo.putResourceMapping(cpSvcId, resourceIds.get(index));
                        grantedCpSvcIds.add(cpSvcId);
                        grantedResourceIds.add(resourceIds.get(index));
                        grantedAttachedStates.add(attachedStates.get(index));
                    }
                }
                // Debug-only logging of masked ids; empty ids are skipped by the filter helpers.
                if (Logger2.isDebugEnabled()) {
                    if (requestedCpSvcIds != null && requestedCpSvcIds.size() > 0) {
                        requestedCpSvcIds.stream().filter(id -> isValidRequestedId(id)).forEach(id -> logRequestedId(id));
                    }
                    foundCpSvcIds.stream().filter(id -> isValidFoundId(id)).forEach(id -> logFoundId(id));
                }
                // The reply carries paramInt0 0 and three arrays whose positions line up: granted
                // cpSvcIds, their resource ids, and their attached flags.
                BundleBuilder filled = builder.putInt("paramInt0", 0).putStringList("arrayCpSvcId", grantedCpSvcIds)
                        .putStringList("arrayResId", grantedResourceIds);
                boolean[] attached = toBooleanArray(grantedAttachedStates);
                filled.bundle.putBooleanArray("arrayAttached", attached);
                bundle = filled.bundle;
            } else {
                Logger2.warn("FshClientMgr", "createClientInfo - no granted cpSvcId");
                bundle = null;
            }
        } else {
            bundle = null;
        }
        // The element order, record first and bundle second, is what registerCallback expects.
        if (bundle != null) {
            return new Object[]{clientInfo, bundle};
        }
        return null;
    }

    /**
     * Accepts only the two-element pair from createClientInfo. On success it returns that pair's
     * bundle; the map is written only after the callback list accepts the callback, so the two
     * stay in step. Any missing part or refused registration yields null with an error log.
     */
    public final Bundle registerCallback(IAgentServiceCallback callback, Object[] clientData) {
        Bundle bundle;
        if (clientData != null && clientData.length == 2) {
            ClientInfo clientInfo = (ClientInfo) clientData[0];
            bundle = (Bundle) clientData[1];
            if (!(clientInfo == null || bundle == null || !this.callbacks.register(callback, clientInfo))) {
                IBinder asBinder = callback.asBinder();
                synchronized (this.clientInfos) {
                    this.clientInfos.put(asBinder, clientInfo);
                }
                return bundle;
            }
        }
        bundle = null;
        if (bundle == null) {
            Logger2.error("FshClientMgr", "failed to register callback");
        }
        return bundle;
    }

    /**
     * The map entry is removed first and regardless of the outcome; false, with an error log,
     * means the callback list did not hold this callback.
     */
    public final boolean unregisterCallback(IAgentServiceCallback callback) {
        removeClient(callback.asBinder());
        if (this.callbacks.unregister(callback)) {
            return true;
        }
        Logger2.error("FshClientMgr", "failed to unregister callback");
        return false;
    }

    private void removeClient(IBinder binder) {
        synchronized (this.clientInfos) {
            this.clientInfos.remove(binder);
        }
    }

    /**
     * Counts map entries, that is, callbacks that completed registerCallback and have not been
     * removed.
     */
    final int getClientCount() {
        int size;
        synchronized (this.clientInfos) {
            size = this.clientInfos.size();
        }
        return size;
    }

    // A package may hold at most two registered clients.
    public final boolean hasMaxClients(String packageName) {
        // Counts map records whose package name equals the argument. For example, two records of
        // that package plus one of another give 2, which returns true.
        int count = 0;
        synchronized (this.clientInfos) {
            for (ClientInfo clientInfo : this.clientInfos.values()) {
                int nextCount;
                if (clientInfo.mPackageName.equals(packageName)) {
                    nextCount = count + 1;
                } else {
                    nextCount = count;
                }
                count = nextCount;
            }
        }
        Logger2.info("FshClientMgr", "hasMaxClients %s:%d", packageName, Integer.valueOf(count));
        return count >= 2;
    }

    /**
     * Delivers one action to the single client whose callback binder matches and whose resource
     * map holds resourceId.
     */
    public final void notifyClient(IBinder binder, String resourceId, int action, Bundle bundle) {
        int beginBroadcast = this.callbacks.beginBroadcast();
        try {
            // Zero means no callbacks are registered, so nothing is sent.
            if (beginBroadcast != 0) {
                int index = 0;
                while (index < beginBroadcast) {
                    try {
                        IAgentServiceCallback callback = this.callbacks.getBroadcastItem(index);
                        ClientInfo clientInfo = (ClientInfo) this.callbacks.getBroadcastCookie(index);
                        // All four checks must pass; after one delivery the loop breaks, so at
                        // most one client is called.
                        if (!(callback == null || !callback.asBinder().equals(binder) || clientInfo == null || !clientInfo.containsResourceId(resourceId))) {
                            callback.executeAction(action, bundle);
                            break;
                        }
                    } catch (RemoteException e) {
                        if (Logger2.isDebugEnabled()) {
                            Logger2.warn("FshClientMgr", e.toString());
                        }
                    }
                    index++;
                }
            }
        } finally {
            // Runs in finally so every beginBroadcast is closed even when a callback throws.
            this.callbacks.finishBroadcast();
        }
    }

    /**
     * Broadcasts an accessory state change to every client the change concerns. State 16 is
     * handled as a batch over all id pairs; every other state uses only the first pair.
     */
    public final void notifyStateChanged(List<String> cpSvcIds, List<String> resourceIds, int state) {
        int beginBroadcast = this.callbacks.beginBroadcast();
        try {
            if (beginBroadcast != 0) {
                Bundle bundle = null;
                int index = 0;
                while (index < beginBroadcast) {
                    try {
                        IAgentServiceCallback callback = this.callbacks.getBroadcastItem(index);
                        ClientInfo clientInfo = (ClientInfo) this.callbacks.getBroadcastCookie(index);
                        boolean matched = true;
                        // Batch case: for each client, collects the (cpSvcId, resourceId) pairs up
                        // to the shorter list that its resource map already holds. Example: pairs
                        // (A,r1),(B,r2) and a client mapping r1->A and r2->C give paramStrA0 [A]
                        // and paramStrA1 [r1].
                        if (state == 16) {
                            Map<String, String> arrayMap = new ArrayMap<>();
                            for (int pos = 0; pos < cpSvcIds.size() && pos < resourceIds.size(); pos++) {
                                String cpSvcId = cpSvcIds.get(pos);
                                String resourceId = resourceIds.get(pos);
                                if (clientInfo.matchesResourceMapping(cpSvcId, resourceId)) {
                                    arrayMap.put(resourceId, cpSvcId);
                                }
                            }
                            int size = arrayMap.size();
                            if (size > 0) {
                                // Both arrays come from the same map, so a cpSvcId and its
                                // resource id share a position.
                                String[] matchedResourceIds = arrayMap.keySet().toArray(new String[size]);
                                String[] matchedCpSvcIds = arrayMap.values().toArray(new String[size]);
                                bundle = new BundleBuilder().putInt("paramInt0", state)
                                        .putStringArray("paramStrA0", matchedCpSvcIds)
                                        .putStringArray("paramStrA1", matchedResourceIds).bundle;
                                Logger2.info("FshClientMgr", "callbackToClientOnStateChanged %d", Integer.valueOf(state));
                            } else {
                                // A client with no matching pair gets no callback.
                                matched = false;
                            }
                        } else {
                            // The lists must hold at least one element here.
                            String cpSvcId = cpSvcIds.get(0);
                            String resourceId = resourceIds.get(0);
                            if (callback != null) {
                                if (clientInfo != null) {
                                    // States 1, 2 and 8 need an existing exact mapping, state 4
                                    // may add a mapping, and every other state is not delivered.
                                    switch (state) {
                                        case 1:
                                        case 2:
                                        case 8:
                                        case 16:
                                            matched = clientInfo.matchesResourceMapping(cpSvcId, resourceId);
                                            break;
                                        case 4:
                                            // When the resource is already mapped to this cpSvcId,
                                            // matched keeps its initial true value.
                                            if (!clientInfo.matchesResourceMapping(cpSvcId, resourceId)) {
                                                // A cpSvcId already known under another resource is
                                                // accepted, and the new resource is added.
                                                if (!clientInfo.containsCpSvcId(cpSvcId)) {
                                                    // Otherwise the cpSvcId must be in the list
                                                    // requested at creation and must pass the signature
                                                    // check below.
                                                    if (!clientInfo.hasGrantedCpSvcId(cpSvcId)) {
                                                        matched = false;
                                                    } else {
                                                        String packageName = clientInfo.mPackageName;
                                                        boolean granted = false;
                                                        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(cpSvcId)) {
                                                            Context context = this.sessionContext.getContext();
                                                            DatabaseManager databaseManager = this.sessionContext.getAgentModel();
                                                            // Access holds only when the package's signature
                                                            // hash and the fingerprint stored for this package
                                                            // and cpSvcId are both non-empty and equal.
                                                            String appSignature = AccessHelper.getPackageSignatureHash(context, packageName);
                                                            String grantedSignature = databaseManager.getAppFingerprint(packageName, cpSvcId);
                                                            granted = !TextUtils.isEmpty(appSignature)
                                                                    && !TextUtils.isEmpty(grantedSignature)
                                                                    && appSignature.equals(grantedSignature);
                                                            Logger2.info("AccessMgr", "verifyIfAccessIsGranted returns %s / %s",
                                                                    granted, packageName);
                                                        }
                                                        if (!granted) {
                                                            matched = false;
                                                        } else {
                                                            // Storing the mapping lets later events for this
                                                            // resource reach the client without another check.
                                                            clientInfo.putResourceMapping(cpSvcId, resourceId);
                                                            matched = true;
                                                        }
                                                    }
                                                } else {
                                                    clientInfo.putResourceMapping(cpSvcId, resourceId);
                                                    matched = true;
                                                }
                                            }
                                            break;
                                        default:
                                            matched = false;
                                            break;
                                    }
                                } else {
                                    matched = false;
                                }
                                if (!matched) {
                                    Logger2.info("FshClientMgr", "isMatchedCpAccessory returns false");
                                }
                                if (matched) {
                                    // Built for the first matching client and reused for later
                                    // ones; in this branch the ids and state are the same for
                                    // every client, so the content is identical.
                                    if (bundle == null) {
                                        bundle = new BundleBuilder().putString("resourceId", resourceId).putString("cpSvcId", cpSvcId)
                                                .putInt("paramInt0", state).bundle;
                                    }
                                    Logger2.info("FshClientMgr", "callbackToClientOnStateChanged %s %s %d %s(%d)",
                                            Logger2.mask(cpSvcId), Logger2.mask(resourceId), Integer.valueOf(state),
                                            clientInfo.mPackageName, Integer.valueOf(clientInfo.pid));
                                }
                            } else {
                                matched = false;
                            }
                        }
                        // Both branches use the same action code; only the bundle layout differs,
                        // batch arrays versus single ids.
                        if (matched) {
                            // Deliver the accessory state change to the client.
                            callback.executeAction(8519937, bundle);
                        }
                    } catch (RemoteException e) {
                        if (Logger2.isDebugEnabled()) {
                            Logger2.warn("FshClientMgr", e.toString());
                        }
                    }
                    index++;
                }
            } else {
                // Logged when no callbacks are registered.
                Logger2.info("FshClientMgr", "callbackToClientOnStateChanged: no client");
            }
        } finally {
            this.callbacks.finishBroadcast();
        }
    }

    /**
     * Filter used only by the debug logging in createClientInfo; empty ids are not logged.
     */
    private static boolean isValidRequestedId(String cpSvcId) {
        return !TextUtils.isEmpty(cpSvcId);
    }

    private static void logRequestedId(String cpSvcId) {
        Logger2.debug("FshClientMgr", "createClientInfo - requested cpServiceId: " + Logger2.mask(cpSvcId));
    }

    private static boolean isValidFoundId(String cpSvcId) {
        return !TextUtils.isEmpty(cpSvcId);
    }

    private static void logFoundId(String cpSvcId) {
        Logger2.debug("FshClientMgr", "createClientInfo - found cpServiceId: " + Logger2.mask(cpSvcId));
    }

    /**
     * Unboxes the flags in list order, so index i matches index i of the other reply arrays.
     */
    private static boolean[] toBooleanArray(List<Boolean> list) {
        boolean[] values = new boolean[list.size()];
        int i = 0;
        for (Boolean value : list) {
            values[i] = value.booleanValue();
            i++;
        }
        return values;
    }

    /**
     * Per-client record: the manager reads uid, pid and package name directly, and resourceMap
     * decides which events the client receives. Each map is guarded by locking on itself.
     */
    static final class ClientInfo {
        // Maps resource id to cpSvcId.
        private final Map<String, String> resourceMap = new ArrayMap<>();
        int uid;
        int pid;
        private long timestamp;
        String mPackageName;
        /**
         * The caller's list is stored as given, and hasGrantedCpSvcId locks on it.
         */
        private final List<String> requestedCpSvcIds;
        boolean released;

        private ClientInfo(int uid, int pid, long timestamp, String mPackageName, List<String> requestedCpSvcIds) {
            this.uid = uid;
            this.pid = pid;
            this.timestamp = timestamp;
            this.mPackageName = mPackageName;
            this.requestedCpSvcIds = requestedCpSvcIds;
            released = false;
        }

        /**
         * True when cpSvcId was in the list requested at creation.
         */
        boolean hasGrantedCpSvcId(String cpSvcId) {
            synchronized (requestedCpSvcIds) {
                return requestedCpSvcIds.contains(cpSvcId);
            }
        }

        /**
         * Empty ids are rejected with false. The resource id is the key, so a new cpSvcId for the
         * same resource replaces the old one.
         */
        boolean putResourceMapping(String cpSvcId, String resourceId) {
            if (!TextUtils.isEmpty(cpSvcId) && !TextUtils.isEmpty(resourceId)) {
                synchronized (resourceMap) {
                    resourceMap.put(resourceId, cpSvcId);
                    return true;
                }
            }
            return false;
        }

        /**
         * True only when the resource is mapped to exactly this cpSvcId; empty ids give false.
         */
        boolean matchesResourceMapping(String cpSvcId, String resourceId) {
            if (!TextUtils.isEmpty(cpSvcId) && !TextUtils.isEmpty(resourceId)) {
                synchronized (resourceMap) {
                    return cpSvcId.equals(resourceMap.get(resourceId));
                }
            }
            return false;
        }

        /**
         * True when the resource maps to any cpSvcId.
         */
        boolean containsResourceId(String resourceId) {
            boolean empty = TextUtils.isEmpty(resourceId);
            boolean found = false;
            if (empty) {
                return false;
            }
            synchronized (resourceMap) {
                if (resourceMap.get(resourceId) != null) {
                    found = true;
                }
                return found;
            }
        }

        /**
         * Scans the map's values, so it finds the cpSvcId under whichever resource holds it.
         */
        boolean containsCpSvcId(String cpSvcId) {
            if (TextUtils.isEmpty(cpSvcId)) {
                return false;
            }
            synchronized (resourceMap) {
                return resourceMap.values().contains(cpSvcId);
            }
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Logger2.mask(mPackageName)).append(" | ").append(pid).append(" | ").append(uid).append(" | ")
                    .append(Logger2.formatTime(timestamp));
            synchronized (resourceMap) {
                if (!resourceMap.isEmpty()) {
                    builder.append(" | ");
                }
                for (String cpSvcId : resourceMap.values()) {
                    builder.append(Logger2.mask(cpSvcId)).append(' ');
                }
            }
            return builder.toString();
        }
    }
}
