/*
 * Concrete FsManager that mirrors the service's accessory list in a map keyed by uniqueId, guarded
 * by locking the map itself. connect stores the service, installs the retry and error hooks on
 * ListenerMgr and posts doConnect, which fetches the list, fills the map and reports through
 * notifyInitialized or notifyError. Later service events arrive through ActionExecutor as
 * registerResource and unregisterResource; these post their work to the same thread scheduler,
 * update the map and notify the listener. Any nonzero error that ListenerMgr dispatches comes back
 * through onInternalError and closes the manager.
 */
package com.samsung.android.sdk.friends.client;

import android.os.RemoteException;

import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.ListenerMgr;
import com.samsung.android.sdk.friends.action.FsAction;
import com.samsung.android.sdk.friends.connector.ServiceApi;
import com.samsung.android.sdk.friends.util.FslLog;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class FslManagerImpl extends FsManager implements FsAction.RegistrationAction {
    /**
     * A LinkedHashMap keeps insertion order, so accessory lists come out in the order entries were
     * fetched or first registered.
     */
    private final HashMap<String, AccessoryImpl> accessories = new LinkedHashMap<>();
    private ListenerMgr<FsAccessory> listenerMgr;
    private ServiceApi.FriendsServiceApi remoteService;

    public FslManagerImpl(ListenerMgr<FsAccessory> listenerMgr) {
        this.listenerMgr = listenerMgr;
    }

    public boolean connect(ServiceApi.FriendsServiceApi service, int serviceType,
                          List<Integer> serviceIds) {
        this.remoteService = service;

        final int _serviceType = serviceType;
        // ListenerMgr.onBound runs this after a rebind; it refetches with a null list, so only the
        // result code is used.
        listenerMgr.connectTask = () -> retryConnect(_serviceType);
        // Makes every nonzero error, including the disconnect timeout, close this manager.
        listenerMgr.errorCallback = this::onInternalError;
        // Returns false only when the thread scheduler refuses the task, which makes
        // FsManager.create return null.
        return listenerMgr.post(() -> doConnect(_serviceType, serviceIds));
    }

    private void retryConnect(int serviceType) {
        int code = this.remoteService.fetchFriends(null, serviceType, null);
        if(code!=0) listenerMgr.notifyError(code);
    }

    private void onInternalError(int code) {
        if(code!=0) {
            FslLog.debug(TAG, "closed internally due to onError: "+code);
            close();
        }
    }

    @SuppressWarnings("unchecked")
    private void doConnect(int serviceType, List serviceIds) {
        // error code reported when the service cannot be connected
        int code = 1;

        if (this.remoteService.connect()) {
            ArrayList<AccessoryData2> list = new ArrayList<>();

            // A result of 0 means success; any other code goes to notifyError, which also closes
            // the manager through onInternalError.
            code = this.remoteService.fetchFriends(list, serviceType, serviceIds);
            if(code == 0) {
                synchronized (accessories) {
                    // Clearing first drops entries left from an earlier fetch; null records are
                    // skipped, and a repeated uniqueId keeps the later record.
                    accessories.clear();
                    list.stream()
                        .filter(FslManagerImpl::isNonNullData)
                        .forEach(this::addAccessory);
                }
                // getAccessoryList copies under the lock, so the listener gets a snapshot that
                // includes detached entries, unlike getAccessories.
                listenerMgr.notifyInitialized(getAccessoryList());
                return;
            }
        }
        listenerMgr.notifyError(code);
    }

    private void addAccessory(AccessoryData2 p) {
        putAccessory(p.uniqueId, new AccessoryImpl(this.remoteService, p));
    }

    private void putAccessory(String uniqueId, AccessoryImpl p) {
        synchronized (accessories) {
            accessories.put(uniqueId, p);
        }
    }

    private List<FsAccessory> getAccessoryList() {
        synchronized (accessories) {
            return new ArrayList<>(accessories.values());
        }
    }

    @Override
    public final void close() {
        // The listener side is closed first so no queued event reaches the app while accessories
        // are torn down; a failed unregister is only logged.
        listenerMgr.close();
        if(remoteService!=null && !remoteService.unregister()) {
            FslLog.debug(TAG, "failed to unregister callback");
        }

        synchronized (accessories) {
            // Closing each wrapper makes any reference the app still holds throw FslException.
            accessories.values().stream()
                .filter(FslManagerImpl::isNonNullAccessory)
                .forEach(AccessoryImpl::close);
            accessories.clear();
        }
    }

    private AccessoryImpl findAccessory(String uniqueId) {
        synchronized (accessories) {
            return accessories.get(uniqueId);
        }
    }


    @Override
    public final boolean registerResource(String uniqueId, int serviceType, int serviceId,
                                          String serialNumber, String token, String jsonData,
                                          long timestamp, int event, int flags
    ) {
        // The work runs on the thread scheduler, so the binder call returns at once with whether
        // it was queued. event and flags swap places between this signature and updateAccessory's,
        // and the lambda maps them by name.
        return listenerMgr.post(() -> updateAccessory(
            uniqueId, serviceType, serviceId, serialNumber, token, jsonData, timestamp, flags, event
        ));
    }

    private void updateAccessory(String uniqueId, int serviceType, int serviceId,
                                 String serialNumber, String token, String jsonData,
                                 long timestamp, int flags, int event) {
        AccessoryImpl p = findAccessory(uniqueId);
        // An unknown uniqueId creates a detached entry with jsonData as its resource id, and then
        // the event applies; for example, event 1 on a new id yields an attached accessory.
        if (p == null) {
            p = new AccessoryImpl(this.remoteService, AccessoryData2.create(
                uniqueId, serviceType, serviceId, serialNumber, token, jsonData, timestamp, flags, false
            ));
            putAccessory(uniqueId, p);
        }

        // Only events 1, 2 and 4 change state; any other event still reaches the listener with the
        // accessory unchanged.
        switch (event) {
            case 1: // attached
                p.setAttached(true);
                p.setTimestamp(timestamp);
                break;
            case 2: // detached
                p.setAttached(false);
                p.setTimestamp(timestamp);
                break;
            case 4: // token and resource id changed
                if(p.data!=null) p.data.resourceToken = token;
                if(p.data!=null) p.data.mResourceId = jsonData;
                break;
            default:
                break;
        }
        listenerMgr.notifyAccessoryStateChanged(p, event);
    }

    private void notifyError(int error) {
        listenerMgr.notifyError(error);
    }

    @Override
    public final boolean unregisterResource(int error) {
        // The value is passed to the listener as an error; 0 still reaches onError but does not
        // close the manager.
        return listenerMgr.post(()->notifyError(error));
    }

    @Override
    public final FsAccessory getAccessory(int serviceType,
                                              String serialNumber) {
        if(serialNumber==null) return null;

        FsAccessory ret = null;
        synchronized (accessories) {
            // Returns the first attached accessory in map order whose service id equals
            // serviceType and whose serial matches; an accessory that throws FslException is
            // logged and skipped.
            for(FsAccessory p : accessories.values()) {
                try {
                    if(p!=null && p.isAttached() && p.getServiceId()==serviceType
                        && p.getSerialNumber().equals(serialNumber)) {
                        ret = p;
                        break;
                    }
                } catch (FslException e) {
                    FslLog.e(TAG, e.getLocalizedMessage());
                }
            }
        }
        return ret;
    }

    @Override
    public final List<FsAccessory> getAccessories() {
        List<FsAccessory> res = new ArrayList<>();
        synchronized (accessories) {
            for (FsAccessory p : accessories.values()) {
                try {
                    // Only attached accessories are returned, in a new list the caller may change.
                    if (p != null && p.isAttached()) {
                        res.add(p);
                    }
                } catch (FslException e) {
                    FslLog.e(TAG, e.getLocalizedMessage());
                }
            }
        }
        return res;
    }

    @Override
    public final boolean updateResource(int serviceType, String serialNumber,
                                           String resourceId, String json) {
        try {
            // Unlike the registration callbacks, these remote calls run on the caller's thread; a
            // RemoteException is logged and reported as false.
            return remoteService.updateFriend(serviceType, serialNumber, resourceId, json);
        } catch (RemoteException e) {
            FslLog.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public final boolean isAvailable() {
        try {
            return remoteService.requestSync();
        } catch (RemoteException e) {
            FslLog.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public final boolean setEnabled(boolean enabled) {
        try {
            return remoteService.setAutoSync(enabled);
        } catch (RemoteException e) {
            FslLog.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }

    private static boolean isNonNullAccessory(AccessoryImpl a) {
        return a!=null;
    }

    private static boolean isNonNullData(AccessoryData2 r) {
        return r!=null;
    }

    private static final String TAG = "MgrFslImpl";
}
