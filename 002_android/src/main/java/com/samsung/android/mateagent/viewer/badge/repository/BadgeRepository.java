/*
 * Holds the loaded art book's badge record and expiry window, decides which badges have expired
 * and saves through BadgeDataStore. When the latest item itself is older than the window, all
 * times are dropped and ids up to the latest count as expired. Otherwise each item time is checked
 * and the expired-id threshold may rise.
 */
package com.samsung.android.mateagent.viewer.badge.repository;

import com.samsung.android.mateagent.viewer.support.BadgeTimeSource;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.badge.BadgeData;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BadgeRepository {
    /**
     * Zero until GetBadgeDataUseCase sets it.
     */
    public long badgeDisappearedTime; // 업데이트 삭제 시간 체크를 위한 변수
    /**
     * Set by GetBadgeDataUseCase; the expiry checks and saveData dereference it.
     */
    public BadgeData badgeData;
    public BadgeDataStore dataStore;
    private LogUtil mLogUtil;
    private BadgeTimeSource timeProvider;

    public BadgeRepository(LogUtil mLogUtil, BadgeDataStore dataStore, BadgeTimeSource timeProvider) {
        this.dataStore = dataStore;
        this.mLogUtil = mLogUtil;
        this.timeProvider = timeProvider;
    }

    /**
     * 새 아이템 중 최신 날짜값으로 삭제함
     */
    public final void checkExpiredByLatestItemTime() {
        Logger2.debug("BadgeRepository", "checkExpiredByLatestItemTime");
        // A fresh record with latestItemIdTime 0 lands here, since now minus 0 exceeds either
        // window.
        if (System.currentTimeMillis() - this.badgeData.getLatestItemIdTime() > badgeDisappearedTime) {
            Logger2.debug("BadgeRepository", "mMaxExpiredItemId updated to mLatestItemId : " + this.badgeData.getMaxExpiredItemId());
            this.badgeData.setMaxExpiredItemId(this.badgeData.getLatestItemId());
            this.badgeData.setHashMapBadgeTimes(new HashMap<Long, Long>());
        } else {
            this.checkExpiredBySingleItemTime();
        }
    }

    /**
     *  새 아이템들의 등장 시간을 비교해 삭제함
     */
    private void checkExpiredBySingleItemTime() {
        Logger2.debug("BadgeRepository", "checkExpiredBySingleItemTime");
        for (Iterator<Map.Entry<Long, Long>> iterator =
             this.badgeData.getHashMapBadgeTimes().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Long, Long> entry = iterator.next();
            Long id = entry.getKey();
            Long time = entry.getValue();

            // Ids below the threshold are removed. Ids at or above it stay while their time is 0
            // or within the window, and once expired they may raise the threshold and are removed.
            // A raise mid-loop also removes later-visited smaller ids in the same pass.
            if (id >= this.badgeData.getMaxExpiredItemId()) {
                if (time != 0 &&  System.currentTimeMillis() - time > badgeDisappearedTime) {
                    if (id > this.badgeData.getMaxExpiredItemId()) {
                        this.badgeData.setMaxExpiredItemId(id);
                        Logger2.debug("BadgeRepository", "mMaxExpiredItemId updated to : " + this.badgeData.getMaxExpiredItemId());
                    }
                } else {
                    continue;
                }
            }
            iterator.remove();
        }
    }

    /*
     * 데이터 저장하기
     * */
    public final void saveData() {
        Logger2.debug("BadgeRepository", "saveData");
        Logger2.debug("BadgeRepository", "updateExpiredItemValue");
        // Example with a one-day window: reference id 10 set at T, latest 20, threshold 5, now
        // T+25h. Since 5 is not above 10, the times differ and 25h exceeds the window, the
        // threshold becomes 10 and the reference moves to 20.
        if (this.badgeData.getMaxExpiredItemId() > this.badgeData.getExpireReferenceId()) {
            Logger2.info("BadgeRepository", "updateExpiredItemValue updated by id");
            this.badgeData.setExpireReferenceId(this.badgeData.getLatestItemId());
            this.badgeData.setExpireReferenceIdTime(this.badgeData.getLatestItemIdTime());
        } else if (this.badgeData.getLatestItemIdTime() != this.badgeData.getExpireReferenceIdTime()) {
            if (System.currentTimeMillis() - this.badgeData.getExpireReferenceIdTime() > badgeDisappearedTime) {
                Logger2.info("BadgeRepository", "updateExpiredItemValue updated by time");
                this.badgeData.setMaxExpiredItemId(this.badgeData.getExpireReferenceId());
                this.badgeData.setExpireReferenceId(this.badgeData.getLatestItemId());
                this.badgeData.setExpireReferenceIdTime(this.badgeData.getLatestItemIdTime());
            }
        }

        // Pruning follows the threshold update so the new threshold applies before saving.
        this.checkExpiredByLatestItemTime();

        this.badgeData.setDataVersion(1L);

        Logger2.info("BadgeDataStore", "saveBadgeData: " + this.badgeData.toString());
        this.dataStore.save();
    }

    /*
     * Drops the stored badge data of one art book (when its service is removed) and saves the rest.
     * */
    public final void removeBadgeData(String artBookId) {
        Logger2.debug("BadgeRepository", "removeBadgeData");
        // The read refreshes the store's container from preferences, so save() writes the
        // persisted data without this art book.
        this.dataStore.readBadgeDataFromPreference(artBookId).remove(artBookId);
        this.dataStore.save();
    }
}
