/*
 * Keeps download entries in one list in insertion order and answers lookups scoped to a resource
 * id: the first pending entry, an entry by item id, the count or list of pending entries, and
 * removal by item id or of all older items. Completion is read from each entry's flag, not from
 * list membership, so a finished entry stays in the list until remove or removeOlder drops it.
 */
package com.samsung.android.mateagent.viewer.domain.model;

import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;

public class DownloadQueueData {
    private final String TAG = "DownloadQueueData";
    /**
     * Entries may repeat because add does no duplicate check; get returns the first match, while
     * remove drops every match.
     */
    private List<ContentDownloadInfo> mDownloadInfoList;
    private LogUtil mLogUtil;

    public DownloadQueueData(LogUtil logUtil) {
        mLogUtil = logUtil;
        mDownloadInfoList = new ArrayList<>();
    }

    public void add(ContentDownloadInfo info) {
        Logger2.debug(TAG, "add Item : " + info.getItemId());
        mDownloadInfoList.add(info);
    }

    /**
     * Returns the earliest-added entry of this resource whose completed flag is false, or null
     * when none is left.
     */
    public ContentDownloadInfo getNext(String resourceId) {
        Logger2.debug(TAG, "getNext");
        for (ContentDownloadInfo info : mDownloadInfoList) {
            if (info.getResourceId().equals(resourceId) && !info.isCompleted()) {
                return info;
            }
        }
        return null;
    }

    public ContentDownloadInfo get(String resourceId, long itemId) {
        for (ContentDownloadInfo info : mDownloadInfoList) {
            if (info.getResourceId().equals(resourceId) && info.getItemId() == itemId) {
                Logger2.debug(TAG, "get - itemId : " + itemId);
                return info;
            }
        }
        return null;
    }

    /**
     * Matches by resource id and item id rather than by reference, so every entry with the same
     * pair is removed, including copies built elsewhere.
     */
    public void remove(ContentDownloadInfo info) {
        Logger2.debug(TAG, "remove");
        for (ListIterator<ContentDownloadInfo> itr =
             mDownloadInfoList.listIterator(); itr.hasNext(); ) {
            ContentDownloadInfo i = itr.next();
            if (i.getResourceId().equals(info.getResourceId())&&
                    i.getItemId() == info.getItemId()) {
                itr.remove();
                Logger2.debug(TAG, info.getItemId() + " removed");
            }
        }
    }

    /**
     * Drops entries of this resource whose item id is strictly below the criterion. For example,
     * ids 3, 5 and 7 with criterion 5 leave 5 and 7 and return true; with criterion 3 nothing is
     * removed and the result is false.
     */
    public boolean removeOlder(String resourceId, long criterionItemId) {
        Logger2.debug(TAG, "removeOlder");
        boolean isContentRemoved = false;
        for (ListIterator<ContentDownloadInfo> itr =
             mDownloadInfoList.listIterator(); itr.hasNext(); ) {
            ContentDownloadInfo i = itr.next();
            if (i.getResourceId().equals(resourceId)&&
                    i.getItemId() < criterionItemId) {
                itr.remove();
                isContentRemoved = true;
            }
        }
        return isContentRemoved;
    }

    public int getDownloadingCount(String resourceId) {
        int count = 0;
        for (ContentDownloadInfo info : mDownloadInfoList) {
            if (info.getResourceId().equals(resourceId) && !info.isCompleted()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<ContentDownloadInfo> getActiveDownloads(String resourceId) {
        return mDownloadInfoList.stream()
                .filter(i -> i.getResourceId().equals(resourceId) && !i.isCompleted())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Clears the mobile-data permission on every entry of the resource, whether completed or not.
     */
    public void resetAllMobileDataUseOptions(String resourceId) {
        mDownloadInfoList.stream()
                .filter(i -> i.getResourceId().equals(resourceId))
                .forEach(i -> i.setCanUseMobileData(false));
    }
}
