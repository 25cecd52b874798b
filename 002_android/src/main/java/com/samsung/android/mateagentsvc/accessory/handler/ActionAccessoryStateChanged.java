/*
 * Handles a report that an accessory was attached or detached. It reads the "attached" flag and
 * the accessory data from the request bundle, and rejects missing data or a type that
 * MateData.isOtherValid refuses. It then updates the shared registry map under that map's lock. It
 * notifies listeners with state 1 for attach or 2 for detach, except when an isType3To5Accessory
 * accessory is detached. It returns a true result bundle, or null when the input is rejected or
 * the detach event is suppressed.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Binder;
import android.os.Bundle;

import com.samsung.android.mateagentsvc.accessory2.AccessoryRegistry;
import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.Collections;

/**
 * Requests for accessory state changed
 */
public final class ActionAccessoryStateChanged extends ForwardingContext {

    @Override
    public Bundle execute(Bundle params, int serviceId, int pid) {
        if (params == null) {
            return null;
        }
        Logger2.info("ActionAccessoryStateChanged", "execute");

        // A missing "attached" key defaults to false, so the request is handled as a detach.
        boolean attached = params.getBoolean("attached", false);
        MateData mateData = MateDataBundles.fromBundle(params);

        if (mateData == null) {
            Logger2.error("ActionAccessoryStateChanged", "wrong accessory data");
            return null;
        }

        if (!MateData.isOtherValid(mateData.type)) {
            Logger2.error("ActionAccessoryStateChanged", "no mate accessory service type");
            return null;
        }

        AccessoryRegistry accessoryRegistry = getAccessoryRegistry();
        int accessoryCount;
        // register the accessory if unknown, drop it again when detached
        synchronized (accessoryRegistry.accessoryMap) {
            String serialNo = mateData.serialNo;
            // On detach a missing entry is first added and then removed by the next step, so the
            // end result is that the serial number is absent either way; on attach an existing
            // entry is kept as it is.
            if (accessoryRegistry.accessoryMap.get(serialNo) == null) {
                accessoryRegistry.accessoryMap.put(serialNo,
                        new AccessoryRegistry.AccessoryEntry(mateData, null, null, (byte) 0));
            }
            if (!attached) {
                accessoryRegistry.accessoryMap.remove(serialNo);
            }
            // The count is read inside the lock so it matches the map right after this change, not
            // a later one made by another thread.
            accessoryCount = accessoryRegistry.accessoryMap.size();
        }
        Logger2.info("FshAccessoryMgr", "update - count of active accessory: " + accessoryCount);

        int fuid = mateData.mServiceId;
        String accessorySerialNo = mateData.serialNo;
        int callingPid = Binder.getCallingPid();
        Logger2.info("ActionAccessoryStateChanged",
                "ActionAccessoryStateChanged [0x%08x:%s] attached[%s] uid[%d], pid[%d]", Logger2.maskId(fuid), Logger2.maskString(accessorySerialNo),
                attached, Binder.getCallingUid(), callingPid);

        // The registry has already been updated at this point, so a detached accessory of these
        // types leaves the map but no event is broadcast and the caller gets null.
        if (mateData.isType3To5Accessory() && !attached) {
            Logger2.info("ActionAccessoryStateChanged", "Do not dispatch detach event");
            return null;
        }
        // The event is sent only when the registry returns exactly two ids, used as the
        // single-item lists of the notification; otherwise nothing is broadcast but the result is
        // still true.
        String[] ids = accessoryRegistry.getAccessoryIds(fuid, accessorySerialNo);
        if (ids != null && ids.length == 2) {
            getBroadcaster().notifyStateChanged(Collections.singletonList(ids[0]), Collections.singletonList(ids[1]),
                    attached ? 1 : 2);
        }

        Logger2.info("ActionAccessoryStateChanged", "accessoryStateChanged %s pid[%d] / %s", attached, callingPid, mateData);
        return BundleBuilder.createResult(true);
    }
}
