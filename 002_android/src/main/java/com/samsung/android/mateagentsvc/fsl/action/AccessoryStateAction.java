/*
 * Handles accessory requests selected by action code. Before dispatch, if setup is active for the
 * accessory in the bundle, its type is reconciled with the database and the bundle's data bytes
 * are rewritten. State-change, batch-update and removal requests are posted to the status
 * dispatcher and answered at once with the posting result. The posted handlers update the
 * accessory manager, notify clients through the client manager and forward the event to client
 * services through getUnregisterAction(). Query codes answer synchronously from the database or
 * the stored accessory.
 */
package com.samsung.android.mateagentsvc.fsl.action;

import android.os.Bundle;

import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.mateagentsvc.client.AccessoryManager;
import com.samsung.android.mateagentsvc.client.ClientDelegate;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public final class AccessoryStateAction extends ClientDelegate {
    @Override
    public final Bundle execute(Bundle inBundle, int api, int action) {
        boolean dispatched;
        Bundle resultBundle = null;
        ActionDispatcher handler = getStatus();
        MateData acc = MateDataBundles.fromBundle(inBundle);
        if (acc != null) {
            DatabaseManager db = getModel();
            // Here dispatched only means that setup is active; the variable is reused below as a
            // plain result flag.
            dispatched = db != null && db.isSetupWizardActive(acc.mServiceId, acc.serialNo);
        } else {
            dispatched = false;
        }
        byte[] extraData;
        if (dispatched) {
            DatabaseManager db2 = getModel();
            // Stays 0 when no database is available, so any nonzero accessory type then counts as
            // differing.
            int dbServiceType = 0;
            if (!(acc == null || db2 == null)) {
                dbServiceType = db2.getServiceType(acc.mServiceId);
            }
            // acc is non-null here, because dispatched can only be true when the bundle parsed.
            // Types accepted by isType256 keep their own value.
            if (acc.type != dbServiceType && !MateData.isType256(acc.type)) {
                if (acc.type != dbServiceType) {
                    Logger2.logDebug("FslActionAccessoryState", "read service type value from db. %d -> %d", Integer.valueOf(acc.type), Integer.valueOf(dbServiceType));
                    // Example: accessory type 2 and database type 5 give a copy built with 5,
                    // which replaces the stored accessory. If the manager has no such accessory,
                    // the original bytes are kept.
                    MateData newAcc = MateData.withServiceId(dbServiceType, acc);
                    if (getAccessoryManager().replaceAccessory(acc, newAcc) != null) {
                        extraData = newAcc != null ? newAcc.data : null;
                    } else {
                        Logger2.logErrorNoFile("FslActionAccessoryState", "Failed to update service type. not exist");
                        extraData = acc.data;
                    }
                } else {
                    extraData = acc.data;
                }
                // Written into the caller's bundle before the switch, so the handlers posted below
                // see the corrected bytes.
                inBundle.putByteArray("data", extraData);
            }
        }
        switch (action) {
            case 2162689:
                // The handler runs later on the dispatcher, so the reply reflects only whether
                // posting succeeded.
                resultBundle = BundleBuilder.createResult(handler.postTaskDelayed(() -> onStateChanged(inBundle), 0L));
                break;
            case 2490651:
                resultBundle = BundleBuilder.createResult(handler.postTaskDelayed(() -> handleBatchUpdate(inBundle), 0L));
                break;
            case 2490653: {
                int serviceId = inBundle.getInt("paramInt0");
                DatabaseManager db3 = getModel();
                // Returns the content version for the service id in paramInt0.
                resultBundle = new BundleBuilder().putString("paramStr0", db3.getContentVersion(serviceId)).bundle;
                break;
            }
            case 8520194:
                Logger2.logWarnNoFile("FslActionAccessoryState", "** NOT IMPLEMENTED **");
                break;
            case 2490627: {
                // This query and the next look the accessory up by the key in paramStr0, and
                // answer false when the accessory or the database is missing.
                acc = findAccessoryByKey(inBundle);
                DatabaseManager db2 = getModel();
                if (acc == null || db2 == null || !db2.isNotExpired(acc.mServiceId, acc.serialNo)) {
                    dispatched = false;
                } else {
                    dispatched = true;
                }
                resultBundle = BundleBuilder.createResult(dispatched);
                break;
            }
            case 2490628: {
                acc = findAccessoryByKey(inBundle);
                DatabaseManager db2 = getModel();
                if (acc == null || db2 == null || !db2.isSetupWizardActive(acc.mServiceId, acc.serialNo)) {
                    dispatched = false;
                } else {
                    dispatched = true;
                }
                resultBundle = BundleBuilder.createResult(dispatched);
                break;
            }
            case 2490629:
            case 2490630:
                // 2490630 returns the accessory's extraData and 2490629 its data, both under
                // paramByteA0. An unknown key yields a null result.
                dispatched = action == 2490630;
                acc = findAccessoryByKey(inBundle);
                if (acc != null) {
                    BundleBuilder bundleBuilder = new BundleBuilder();
                    if (dispatched) {
                        extraData = acc.extraData;
                    } else {
                        extraData = acc.data;
                    }
                    bundleBuilder.bundle.putByteArray("paramByteA0", extraData);
                    resultBundle = bundleBuilder.bundle;
                }
                break;
            case 2490631:
                // A detach that shouldSkipDetach rejects is reported as success without posting
                // anything.
                if (shouldSkipDetach(inBundle)) {
                    resultBundle = BundleBuilder.createResult(true);
                    break;
                }
                resultBundle = BundleBuilder.createResult(handler.postTaskDelayed(() -> onServiceRemoved(inBundle), 0L));
                break;
            default:
                break;
        }
        return resultBundle;
    }

    private void onStateChanged(Bundle inBundle) {
        handleAccessoryStateChanged(inBundle);
    }

    private void onServiceRemoved(Bundle inBundle) {
        handleServiceRemoved(inBundle);
    }

    /**
     * True only for a detach (attached false) of an accessory whose type passes isType3To5. Attach
     * events, other types and bundles that fail to parse return false.
     */
    private static boolean shouldSkipDetach(Bundle inBundle) {
        MateData acc = MateDataBundles.fromBundle(inBundle);
        if (acc != null) {
            boolean bAttached = inBundle.getBoolean("attached");
            if (!MateData.isType3To5(acc.type) || bAttached) {
                return false;
            }
            Logger2.logDebug("FslActionAccessoryState", "Do not dispatch detach event");
            return true;
        }
        Logger2.logErrorNoFile("FslActionAccessoryState", "failed to create mate data");
        return false;
    }

    /**
     * Resolves the accessory from the service id in paramInt0 and the token in paramStr0, then
     * reports code 4 to clients and client services. When either lookup fails, it notifies nobody
     * and returns false.
     */
    private boolean handleServiceRemoved(Bundle inBundle) {
        AccessoryManager accessoryManager = getAccessoryManager();
        String uuid = accessoryManager.findAccessoryId(inBundle.getInt("paramInt0"), inBundle.getString("paramStr0"));
        MateData acc = accessoryManager.getAccessory(uuid);
        if (uuid == null || acc == null) {
            return false;
        }
        getClientManager().notifyAccessory(uuid, acc, 4);
        getUnregisterAction().notifyAccessoryState(acc, 4);
        return true;
    }

    /**
     * The manager is updated first, even for detaches that are then skipped, so its state stays
     * current. A null id from updateAccessory means nothing is notified and false is returned.
     */
    private boolean handleAccessoryStateChanged(Bundle inBundle) {
        Logger2.logWarnNoFile("FslActionAccessoryState", "handleAccessoryStateChanged is called");
        MateData acc = MateDataBundles.fromBundle(inBundle);
        if (acc == null) {
            Logger2.logErrorNoFile("FslActionAccessoryState", "failed to create mate data");
            return false;
        }
        boolean stateConnected = inBundle.getBoolean("attached");
        int hciErrCode = inBundle.getInt("paramInt0");
        String uuid = getAccessoryManager().updateAccessory(acc, hciErrCode, stateConnected);
        if (uuid != null) {
            if (shouldSkipDetach(inBundle)) {
                return true;
            }
            int code;
            // Code 1 means attached and 2 detached. The same code goes to clients together with
            // hciErrCode, and to client services.
            if (stateConnected) {
                code = 1;
            } else {
                code = 2;
            }
            getClientManager().notifyAccessoryWithCode(uuid, acc, hciErrCode, code);
            getUnregisterAction().notifyAccessoryState(acc, code);
        }
        return uuid != null;
    }

    private MateData findAccessoryByKey(Bundle input) {
        return getAccessoryManager().getAccessory(input.getString("paramStr0"));
    }

    private void handleBatchUpdate(Bundle input) {
        int[] serviceIds = input.getIntArray("paramIntA0");
        String[] tokens = input.getStringArray("paramStrA0");
        int ctSvcIds;
        if (serviceIds != null) {
            ctSvcIds = serviceIds.length;
        } else {
            ctSvcIds = -1;
        }
        // A null serviceIds gives -1, so the arrays must be non-empty and of equal length, for
        // example two ids and two tokens. Otherwise nothing happens, including the final forward.
        if (ctSvcIds != 0 && ctSvcIds == ListUtil.sizeOf(tokens)) {
            List<String> uuids = new ArrayList();
            List<MateData> accessories = new ArrayList();
            AccessoryManager accessoryManager = getAccessoryManager();
            for (int i = 0; i < serviceIds.length && i < tokens.length; i++) {
                String uuid = accessoryManager.findAccessoryId(serviceIds[i], tokens[i]);
                if (uuid != null) {
                    MateData acc = accessoryManager.getAccessory(uuid);
                    if (acc != null) {
                        uuids.add(uuid);
                        accessories.add(acc);
                    }
                }
            }
            // Pairs that resolve to no stored accessory are dropped. The resolved ones are sent to
            // clients in one call, then removed from the manager unless isInSetA accepts their
            // service id.
            if (uuids.size() > 0 && accessories.size() > 0) {
                getClientManager().notifyAccessories(uuids, accessories);
                for (String uuid2 : uuids) {
                    MateData acc2 = accessoryManager.getAccessory(uuid2);
                    if (!(acc2 == null || MateData.isInSetA(acc2.mServiceId))) {
                        accessoryManager.removeAccessory(uuid2);
                    }
                }
            }
            // Client services receive the original arrays, even when no pair resolved.
            getUnregisterAction().notifyServicesUpdated(serviceIds, tokens);
        }
    }
}
