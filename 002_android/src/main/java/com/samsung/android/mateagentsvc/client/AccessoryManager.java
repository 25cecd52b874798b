/*
 * Keeps the registry of attached accessories, keyed by an id derived as a name-based UUID of each
 * accessory's data bytes, so identical data always yields the same id. Attach, detach, replace,
 * remove and read calls all synchronize on the map itself. ActionGroup also locks the same map
 * when it restores the registry, so every writer shares one lock.
 */
package com.samsung.android.mateagentsvc.client;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public final class AccessoryManager {
    // Keyed by accessory id, a name-based UUID of the accessory's data
    final ArrayMap<String, AccessoryManager.AccessoryEntry> accessories = new ArrayMap();

    /**
     * Swaps an attached accessory for new data while keeping its attach type. It returns the new
     * id, or null when the old data is not attached. If both data produce the same id, the entry
     * is simply refreshed.
     */
    public final String replaceAccessory(MateData oldData, MateData newData) {
        String oldAccessoryId = UUID.nameUUIDFromBytes(oldData.data).toString();
        Map lock = this.accessories;
        synchronized (lock) {
            AccessoryManager.AccessoryEntry oldEntry = this.accessories.get(oldAccessoryId);
            if (oldEntry != null) {
                this.accessories.remove(oldAccessoryId);
                String newAccessoryId = UUID.nameUUIDFromBytes(newData.data).toString();
                this.accessories.put(newAccessoryId, new AccessoryManager.AccessoryEntry(newData, oldEntry.attachType));
                return newAccessoryId;
            } else {
                return null;
            }
        }
    }

    /**
     * addFlag true attaches and false detaches. A repeat call, such as attaching an attached
     * accessory or detaching a detached one, is refused with null; otherwise the id is returned.
     */
    public final String updateAccessory(MateData data, int attachType, boolean addFlag) {
        String accessoryId = UUID.nameUUIDFromBytes(data.data).toString();
        boolean result;
        int accCount;
        synchronized (this.accessories) {
            AccessoryManager.AccessoryEntry oldEntry = this.accessories.get(accessoryId);
            if (addFlag) {
                if (oldEntry != null) {
                    Logger2.logWarnNoFile("FslAccessoryMgr", "already attached accessory: " + Logger2.maskCode(data.mServiceId));
                    result = false;
                } else {
                    this.accessories.put(accessoryId, new AccessoryManager.AccessoryEntry(data, attachType));
                    result = true;
                }
            } else if (oldEntry == null) {
                Logger2.logWarnNoFile("FslAccessoryMgr", "already detached accessory: " + Logger2.maskCode(data.mServiceId));
                result = false;
            } else {
                this.accessories.remove(accessoryId);
                result = true;
            }

            // The size is read inside the lock, so the logged count reflects the map just after
            // this change.
            accCount = this.accessories.size();
        }

        Logger2.logWarnNoFile("FslAccessoryMgr", "updateAccessory returns %s / current: %d", result, accCount);
        return result ? accessoryId : null;
    }

    /**
     * Removes by id rather than by data; a null, empty or unknown id returns null.
     */
    public final String removeAccessory(String accessoryId) {
        if (TextUtils.isEmpty(accessoryId)) {
            Logger2.logDebug("FslAccessoryMgr", "removeAccessory : accessoryId is invalid");
            return null;
        } else {
            boolean result;
            int accCount;
            synchronized (this.accessories) {
                AccessoryManager.AccessoryEntry oldEntry = this.accessories.get(accessoryId);
                if (oldEntry != null) {
                    Logger2.logWarnNoFile("FslAccessoryMgr", "removed accessory: " + Logger2.maskCode(oldEntry.accessory.mServiceId));
                    this.accessories.remove(accessoryId);
                    result = true;
                } else {
                    Logger2.logWarnNoFile("FslAccessoryMgr", "already removed accessory");
                    result = false;
                }
                accCount = this.accessories.size();
            }

            Logger2.logDebug("FslAccessoryMgr", "updateAccessory returns %s / current: %d", result, accCount);
            return result ? accessoryId : null;
        }
    }

    /**
     * Fills the caller's map with the current entries and returns how many were copied; the entry
     * objects themselves are shared, not cloned.
     */
    final int getAttachedAccessories(ArrayMap<String, AccessoryManager.AccessoryEntry> attached) {
        attached.clear();
        synchronized (this.accessories) {
            String msg = "getAttachedAccessories.size = " + this.accessories.size();
            Logger2.logWarnNoFile("FslAccessoryMgr", msg);
            int index = 0;
            for (Map.Entry<String, AccessoryManager.AccessoryEntry> entry : this.accessories.entrySet()) {
                attached.put(entry.getKey(), entry.getValue());
                index++;
            }
            return index;
        }
    }

    /**
     * Builds a fresh list under the lock, so callers can iterate it without holding the registry
     * lock.
     */
    final List<MateData> getAccessoryList() {
        List<MateData> list = new ArrayList<>();
        synchronized (this.accessories) {
            list.addAll(this.accessories.values().stream()
                    .map(AccessoryManager::extractAccessory)
                    .collect(Collectors.toList()));
        }
        return list;
    }

    public final MateData getAccessory(String accessoryId) {
        if (accessoryId == null) {
            return null;
        }
        synchronized (this.accessories) {
            AccessoryManager.AccessoryEntry entry = this.accessories.get(accessoryId);
            return entry != null ? entry.accessory : null;
        }
    }

    /**
     * Scans linearly for an accessory with the given service id whose stored serial equals
     * serialNo lower-cased. For example, "AB12" matches a stored "ab12" but not a stored "AB12".
     * It returns the key or null, and also returns null for an invalid service id.
     */
    public final String findAccessoryId(int serviceId, String serialNo) {
        if (MateData.isValidServiceId(serviceId) && serialNo != null) {
            synchronized (this.accessories) {
                for (Map.Entry<String, AccessoryManager.AccessoryEntry> entry : this.accessories.entrySet()) {
                    MateData accessory = entry != null ? entry.getValue().accessory : null;
                    boolean matched = accessory != null &&
                            accessory.mServiceId == serviceId && serialNo != null && serialNo.toLowerCase().equals(accessory.serialNo);
                    if (matched) {
                        String key = entry.getKey();
                        return key;
                    }
                }
                return null;
            }
        }
        return null;
    }

    private static MateData extractAccessory(AccessoryManager.AccessoryEntry entry) {
        return entry.accessory;
    }

    /**
     * Pairs accessory data with the way it was attached; replaceAccessory carries the attach type
     * over to the new data.
     */
    static final class AccessoryEntry {
        MateData accessory;
        int attachType;

        AccessoryEntry(MateData data, int type) {
            this.accessory = data;
            this.attachType = type;
        }
    }
}
