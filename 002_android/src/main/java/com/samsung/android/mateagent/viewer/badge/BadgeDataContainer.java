/*
 * Keeps BadgeData entries in a list and finds them by resource id with a linear scan. add never
 * checks for an existing id, so duplicates can coexist: get and contain stop at the first match,
 * while remove(String) drops all of them.
 */
package com.samsung.android.mateagent.viewer.badge;

import java.util.ArrayList;
import java.util.List;

public class BadgeDataContainer {
    private List<BadgeData> mBadgeDataList = new ArrayList<>();

    public void add(BadgeData data) {
        mBadgeDataList.add(data);
    }

    public BadgeData get(String resourceId) {
        for (BadgeData data : mBadgeDataList) {
            if (data.getResourceId().equals(resourceId)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Removes by equals; BadgeData does not override it, so only that same instance is removed.
     */
    public void remove(BadgeData data) {
        mBadgeDataList.remove(data);
    }

    public void remove(String resourceId) {
        mBadgeDataList.removeIf(data -> data.getResourceId().equals(resourceId));
    }

    public boolean contain(String resourceId) {
        boolean isContain = false;

        for (BadgeData data : mBadgeDataList) {
            if (data.getResourceId().equals(resourceId)) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }
}
