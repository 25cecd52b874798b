/*
 * Keeps accessory entries in memory, keyed by a string that ClientManager.update takes from each
 * item's serial number, and fills each entry's cp service id and resource id lazily from callers
 * or the database. updateAccessoryInfo checks given ids against an entry and fills unset ones.
 * getAccessoryIds answers from the cache or asks the database and writes the answer back.
 * getAccessoryState asks the database for registered accessories and reports which of them are
 * cached. Reads and writes of the map and of an entry's two ids are done while holding the map's
 * own lock, while database calls run outside it.
 */
package com.samsung.android.mateagentsvc.accessory2;

import android.util.ArrayMap;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AccessoryRegistry {
    /**
     * Public so ClientManager.update can rebuild it; any code that touches it must synchronize on
     * this map, as the methods here do.
     */
    public final Map<String, AccessoryEntry> accessoryMap;
    /**
     * May be null; then getAccessoryIds returns null after a cache miss, and getAccessoryState
     * reports not found.
     */
    private final DatabaseManager agentBackend;

    AccessoryRegistry(DatabaseManager service) {
        this.agentBackend = service;
        this.accessoryMap = new ArrayMap<>();
    }

    /**
     * Returns true only when an entry exists under dispName with the same serviceId and neither
     * stored id differs from the given one; stored ids that are still null take the given values.
     * Example: for an entry with cpServiceId "A" and no resourceId, a call with "A" and "R" stores
     * "R" and returns true. A call with "B" and "R" still stores "R" before failing on the cp
     * service id, because the resource id is filled first.
     */
    public final boolean updateAccessoryInfo(int serviceId, String dispName, String cpServiceId, String resourceId) {
        boolean z;
        synchronized (this.accessoryMap) {
            AccessoryEntry accessory = this.accessoryMap.get(dispName);
            if (accessory == null || serviceId != accessory.serviceId) {
                z = false;
            } else if (accessory.resourceId != null && !accessory.resourceId.equals(resourceId)) {
                Logger2.warn("FshAccessoryMgr", "updateAccessoryInfoIfExists - not matched resource id %s %s", Logger2.mask(accessory.resourceId), Logger2.mask(resourceId));
                z = false;
            } else {
                if (accessory.resourceId == null) {
                    accessory.resourceId = resourceId;
                }
                // Same rule for the cp service id, except that this branch decides the result.
                if (accessory.cpServiceId == null) {
                    accessory.cpServiceId = cpServiceId;
                    z = true;
                } else if (accessory.cpServiceId.equals(cpServiceId)) {
                    z = true;
                } else {
                    Logger2.warn("FshAccessoryMgr", "updateAccessoryInfoIfExists - not matched cp service id %s %s", Logger2.mask(accessory.cpServiceId), Logger2.mask(cpServiceId));
                    z = false;
                }
            }
        }
        // Logged after the lock is released.
        Logger2.info("FshAccessoryMgr", "updateAccessoryInfoIfExists returns %s / [0x%08x:%s] %s %s", Boolean.valueOf(z), Logger2.hexArg(serviceId), Logger2.mask(dispName), Logger2.mask(cpServiceId), Logger2.mask(resourceId));
        return z;
    }

    /**
     * Returns cp service id then resource id, from the cache when both are set and otherwise from
     * the database. Returns null when there is no database or its answer is not exactly two
     * elements. A cache hit builds a new array on each call.
     */
    public final String[] getAccessoryIds(int serviceId, String dispName) {
        String[] ids;
        AccessoryEntry accessory;
        synchronized (this.accessoryMap) {
            accessory = this.accessoryMap.get(dispName);
            if (accessory != null && accessory.resourceId != null && accessory.cpServiceId != null) {
                ids = new String[]{accessory.cpServiceId, accessory.resourceId};
                return ids;
            }
        }
        // The database query runs without the lock, so another thread may fill the ids meanwhile;
        // the write-back below only fills fields still null, so ids already cached win over the
        // database's.
        DatabaseManager backend = this.agentBackend;
        if (backend != null) {
            ids = backend.getCpServiceIdAndResourceId(serviceId, dispName);
        } else {
            ids = null;
        }
        if (ids == null || ids.length != 2) {
            return null;
        }
        // Writes go to the entry object read under the first lock; if update rebuilt the map in
        // between, that object is no longer in the map and later lookups do not see the
        // write-back.
        if (accessory != null) {
            synchronized (this.accessoryMap) {
                if (accessory.cpServiceId == null) {
                    accessory.cpServiceId = ids[0];
                }
                if (accessory.resourceId == null) {
                    accessory.resourceId = ids[1];
                }
            }
        }
        return ids;
    }

    /**
     * Passes the caller's lists and a local device-id list to the database query. Then, for each
     * device id in that local list, it appends one flag to states: true when that id is cached.
     * resourceIds is read at the same index as the device id, so it must hold at least as many
     * elements. Example: if the query returns a positive count with device ids "a" and "b", and
     * only "a" is cached, states gains true then false and the method returns true.
     */
    final boolean getAccessoryState(String appTheme, List<String> serviceIds, List<String> cpServiceIds, List<String> dispNames, List<String> resourceIds, List<Boolean> states) {
        int count = 0;
        List<String> deviceIds = new ArrayList<>();
        DatabaseManager backend = this.agentBackend;
        if (backend != null && backend.getRegisteredAccessoryInfo(appTheme, serviceIds, deviceIds, cpServiceIds, dispNames, resourceIds) > 0) {
            for (String dispName : deviceIds) {
                boolean exist = false;
                AccessoryEntry entry;
                synchronized (this.accessoryMap) {
                    entry = this.accessoryMap.get(dispName);
                    // Only a missing resource id is filled; one already cached is kept even if the
                    // database value differs.
                    if (entry != null && entry.resourceId == null) {
                        entry.resourceId = resourceIds.get(count);
                    }
                }
                if (entry != null) {
                    exist = true;
                }
                states.add(Boolean.valueOf(exist));
                count++;
            }
            // Reached when the database reports a positive count yet adds no device ids, so no
            // states are appended.
            if (count == 0) {
                Logger2.warn("FshAccessoryMgr", "getAccessoryState returns false");
            }
            return count > 0;
        } else {
            // Also taken when there is no database or the query returns zero or less.
            Logger2.warn("FshAccessoryMgr", "getAccessoryState not found");
            return false;
        }
    }

    /**
     * serviceId and the fields copied from MateData never change, while cpServiceId and resourceId
     * always start null and are filled later by AccessoryRegistry under the map lock.
     */
    public static final class AccessoryEntry {
        final int serviceId;
        String cpServiceId;
        String resourceId;
        private final int type;
        private final int version;
        private final byte[] payload;
        private final String packageName;
        private final long lastUpdated;

        // The string and byte arguments are ignored; both ids start unset.
        public AccessoryEntry(MateData accServiceInfo, String ignoredResourceId, String ignoredCpServiceId, byte ignoredMarker) {
            this(accServiceInfo, null, null);
        }

        private AccessoryEntry(MateData accServiceInfo, String resourceId, String cpServiceId) {
            this.serviceId = accServiceInfo.mServiceId;
            this.type = accServiceInfo.type;
            this.version = accServiceInfo.version;
            this.payload = accServiceInfo.data;
            this.packageName = accServiceInfo.serialNo;
            this.lastUpdated = accServiceInfo.timeStamp;
            this.resourceId = resourceId;
            this.cpServiceId = cpServiceId;
        }

        /**
         * Formats one log line per entry; the payload length is -1 when there is no payload, so a
         * missing payload can be told apart from an empty one.
         */
        @Override
        public final String toString() {
            Object[] objArr = new Object[6];
            objArr[0] = Logger2.formatTime(this.lastUpdated);
            objArr[1] = Logger2.hexArg(this.serviceId);
            objArr[2] = Logger2.mask(this.packageName);
            objArr[3] = Integer.valueOf(this.type);
            objArr[4] = Integer.valueOf(this.version);
            objArr[5] = Integer.valueOf(this.payload != null ? this.payload.length : -1);
            return Logger2.format("%s | 0x%08x | %s | %d | %d | %d\n", objArr);
        }
    }
}
