package com.samsung.android.mateagent.viewer.badge;

/**
 * Badge state of an item
 */
public final class BadgeStatus {
    // flag for item expired
    public boolean isExpired;

    // item identifier
    public Long referenceId;

    // flag for new item
    public boolean isNew;
    public int mType;

    /**
     * referenceId is boxed and may be null. All fields stay public and can be changed after
     * construction.
     */
    public BadgeStatus(boolean expired, Long referenceId, boolean isNew, int type) {
        this.isExpired = expired;
        this.referenceId = referenceId;
        this.isNew = isNew;
        this.mType = type;
    }
}
