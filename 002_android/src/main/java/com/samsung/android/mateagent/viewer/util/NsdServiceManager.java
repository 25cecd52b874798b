package com.samsung.android.mateagent.viewer.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the services the agent last reported as gone from the device (the serial numbers and
 * resource ids of its status event), so a download session can tell whether its own service is
 * among them.
 */
public final class NsdServiceManager {
    private final Set<String> serialNumbers = new HashSet<>();
    private final Set<String> resourceIds = new HashSet<>();

    /**
     * Replaces the previous report; a null list counts as empty.
     */
    public void update(List<String> removedSerials, List<String> removedResourceIds) {
        serialNumbers.clear();
        resourceIds.clear();
        serialNumbers.addAll(removedSerials != null ? removedSerials : new ArrayList<>());
        resourceIds.addAll(removedResourceIds != null ? removedResourceIds : new ArrayList<>());
    }

    /**
     * True when both the serial number and the resource id of a session are in the last report.
     */
    public boolean isRemoved(String serialNumber, String resourceId) {
        return serialNumbers.contains(serialNumber) && resourceIds.contains(resourceId);
    }
}
