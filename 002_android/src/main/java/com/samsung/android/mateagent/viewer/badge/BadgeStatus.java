package com.samsung.android.mateagent.viewer.badge;

/**
 * Badge state of an item
 */
public final class BadgeStatus {
    // flag for new item
    public boolean isNew;

    // time the badge is shown from
    public Long time;

    // flag for badge use
    public boolean useBadge;
    public int mType;

    /**
     * time is boxed and may be null. All fields stay public and can be changed after
     * construction.
     */
    public BadgeStatus(boolean isNew, Long time, boolean useBadge, int type) {
        this.isNew = isNew;
        this.time = time;
        this.useBadge = useBadge;
        this.mType = type;
    }
}
