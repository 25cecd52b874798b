/*
 * Holds what a registered client wants to hear about: its session, accessory id, match type,
 * timeout and service ids. ClientManager reads the type and service ids when matching accessories
 * against it.
 */
package com.samsung.android.mateagentsvc.client;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

public final class CallbackFilter {
    int mType;
    private long timeout;
    private int sessionId;
    private String accessoryId;
    List<Integer> serviceIds;

    public CallbackFilter(int sessionId, String accessoryId, int type, long timeout, List<Integer> serviceIds) {
        this.sessionId = sessionId;
        this.accessoryId = accessoryId;
        this.mType = type;
        this.timeout = timeout;
        // An empty list is stored as null, which the matcher treats as matching every service.
        this.serviceIds = serviceIds != null && serviceIds.size() != 0 ? serviceIds : null;
    }

    @Override
    public final String toString() {
        return Logger2.formatMessage("%s|%d|%d|%d|%d", Logger2.abbreviateString(this.accessoryId), this.sessionId, this.mType, this.timeout, this.serviceIds != null ? this.serviceIds.size() : 0);
    }
}
