/*
 * Holds the badge bookkeeping for one resource: the newest item id and its receive time, an expiry
 * bound and reference, a data version and a map of item ids to receive times. It is a plain
 * mutable holder with a getter and setter for each field. BadgeDataContainer finds instances by
 * resource id, and a map of this shape is what BadgeLegacyConverter.updatePagingItemId scans to
 * lower the expiry bound.
 */
package com.samsung.android.mateagent.viewer.badge;

import java.util.HashMap;

public class BadgeData {
    /**
     * Lookup key for BadgeDataContainer; its get, contain and remove(String) call equals on it, so
     * a null here makes those calls throw.
     */
    private String mResourceId;

    // top of list data set item id
    private long mLatestItemId;

    // show new icon in top of list data set's receiving time
    private long mLatestItemIdTime;

    // max item Id (age out)
    private long mMaxExpiredItemId;

    private long mExpireReferenceId;

    // expire reference id's receiving time
    private long mExpireReferenceIdTime;

    // paging data set version
    private long mDataVersion;

    // saved all id afterwards list data set's receiving time
    private HashMap<Long, Long> mHashMapBadgeTimes;

    /**
     * Every value is stored as passed, with no checks; the parameter expireReferenceTime fills
     * mExpireReferenceIdTime.
     */
    public BadgeData(String resourceId, long latestItemId, long latestItemIdTime, long maxExpiredItemId,
            long expireReferenceId, long expireReferenceTime, long dataVersion, HashMap<Long, Long> hashMapBadgeTimes) {
        this.mResourceId = resourceId;
        this.mLatestItemId = latestItemId;
        this.mLatestItemIdTime = latestItemIdTime;
        this.mMaxExpiredItemId = maxExpiredItemId;
        this.mExpireReferenceId = expireReferenceId;
        this.mExpireReferenceIdTime = expireReferenceTime;
        this.mDataVersion = dataVersion;
        // The map is kept by reference, so later changes made by the caller, or through
        // getHashMapBadgeTimes, show up in this object.
        this.mHashMapBadgeTimes = hashMapBadgeTimes;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        this.mResourceId = resourceId;
    }

    public long getLatestItemId() {
        return mLatestItemId;
    }

    public void setLatestItemId(long latestItemId) {
        this.mLatestItemId = latestItemId;
    }

    public long getLatestItemIdTime() {
        return mLatestItemIdTime;
    }

    public void setLatestItemIdTime(long latestItemIdTimeTemp) {
        this.mLatestItemIdTime = latestItemIdTimeTemp;
    }

    public long getMaxExpiredItemId() {
        return mMaxExpiredItemId;
    }

    public void setMaxExpiredItemId(long maxExpiredItemId) {
        this.mMaxExpiredItemId = maxExpiredItemId;
    }

    public long getDataVersion() {
        return mDataVersion;
    }
    public long getExpireReferenceId() {
        return mExpireReferenceId;
    }

    public void setExpireReferenceId(long expireReferenceId) {
        this.mExpireReferenceId = expireReferenceId;
    }

    public long getExpireReferenceIdTime() {
        return mExpireReferenceIdTime;
    }

    public void setExpireReferenceIdTime(long expireReferenceTime) {
        this.mExpireReferenceIdTime = expireReferenceTime;
    }

    public void setDataVersion(long dataVersion) {
        this.mDataVersion = dataVersion;
    }

    public HashMap<Long, Long> getHashMapBadgeTimes() {
        return mHashMapBadgeTimes;
    }

    public void setHashMapBadgeTimes(HashMap<Long, Long> hashMapBadgeTimes) {
        this.mHashMapBadgeTimes = hashMapBadgeTimes;
    }
}
