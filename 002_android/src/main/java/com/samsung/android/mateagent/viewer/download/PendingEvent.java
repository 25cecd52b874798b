/*
 * Event record naming a resource, an item and a status; the one-argument constructor leaves
 * resourceId null and itemId 0.
 */
package com.samsung.android.mateagent.viewer.download;

final class PendingEvent {
    public String resourceId;
    public long itemId;
    public int status;
    public PendingEvent(String resourceId, long itemId, int status) {
        this.resourceId = resourceId;
        this.itemId = itemId;
        this.status = 711;
    }

    public PendingEvent(int status) {
        this.status = status;
    }
}
