/*
 * A Gson-serialized list of per-resource summaries that records the oldest item id for each
 * resource. An unknown resource reads as 0. Setting a value updates an existing summary or appends
 * a new one, so each resource id appears at most once. resourceId must not be null, because the
 * lookup calls equals on it.
 */
package com.samsung.android.mateagent.viewer.data;

import java.util.ArrayList;
import java.util.List;

public class ContentsPreference {

    private List<Summary> mSummaries = new ArrayList<Summary>();

    public long getOldestItemId(String resourceId) {
        long oldestId = 0;

        Summary summary = getSummary(resourceId);

        if (summary != null) {
            oldestId = summary.oldestItemId;
        }

        return oldestId;
    }

    public void setOldestItemId(String resourceId, long oldestItemId) {

        Summary summary = getSummary(resourceId);

        if (summary != null) {
            summary.oldestItemId = oldestItemId;

        } else {
            summary = new Summary();
            summary.resourceId = resourceId;
            summary.oldestItemId = oldestItemId;
            mSummaries.add(summary);
        }
    }

    private Summary getSummary(String resourceId) {

        for (Summary summary : mSummaries) {

            if (resourceId.equals(summary.resourceId)) {
                return summary;
            }
        }

        return null;
    }

    static final class Summary {
        String resourceId;
        long oldestItemId;

    }

}
