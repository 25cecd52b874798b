/*
 * Decides whether one art book item shows a "new" badge from the record BadgeRepository currently
 * holds, and packs the answer with the caller's display flags into a BadgeStatus.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.BadgeStatus;
import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.HashMap;

public final class BadgeInfoChecker {
    private BadgeRepository repository;

    public BadgeInfoChecker(BadgeRepository repository) {
        this.repository = repository;
    }

    /**
     * Needs repository.badgeData already loaded by GetBadgeDataUseCase. A stored non-zero time
     * means new since that time, and a stored 0 means not new. An unstored item is new from now
     * when no id has expired yet or its id exceeds the latest id. For example, with latest 50,
     * item 51 is new and item 45 is not.
     */
    public final BadgeStatus checkBadgeInformation(long artBookItemId, boolean onlyNaughtyType, int seletedIndex) {
        boolean isNew = false;
        long showTime = 0L;

        Logger2.debug("BadgeRepository", "checkBadgeInformation - itemId: " + artBookItemId,
            ", maxExpiredItemId: " + this.repository.badgeData.getMaxExpiredItemId());

        HashMap<Long, Long> hashMap = this.repository.badgeData.getHashMapBadgeTimes();

        if (hashMap.containsKey(artBookItemId)) {
            if (hashMap.get(artBookItemId) != 0L) {
                showTime = hashMap.get(artBookItemId);
                isNew = true;
            }
        } else if (this.repository.badgeData.getMaxExpiredItemId() == 0L) {
            showTime = System.currentTimeMillis();
            isNew = true;
        } else {
            if (this.repository.badgeData.getLatestItemId() < artBookItemId) {
                showTime = System.currentTimeMillis();
                isNew = true;
            }
        }

        Logger2.debug("BadgeRepository", "isNew: " + isNew);

        BadgeStatus badgeStatus = new BadgeStatus(isNew, showTime, onlyNaughtyType, seletedIndex);
        return badgeStatus;
    }
}
