/*
 * Loads one art book's badge record into the shared BadgeRepository, prunes expired entries and
 * returns its map of item id to time. It must run before BadgeInfoChecker or saveData, which rely
 * on repository.badgeData and on the expiry window set here.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.BadgeDataContainer;
import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.util.HashMap;

public final class GetBadgeDataUseCase {
    private BadgeRepository repository;

    public GetBadgeDataUseCase(BadgeRepository repository) {
        this.repository = repository;
    }

    public final HashMap<Long, Long> getBadgeData(String artBookId) {
        Logger2.debug("BadgeRepository", "getBadgeData");
        // The window is set only while it is still zero: 300000 ms (5 minutes) when
        // EnfUrl.isPrePrd2() is true, otherwise 86400000 ms (one day).
        if (this.repository.badgeDisappearedTime == 0L) {
            Logger2.debug("BadgeRepository", "setBadgeDisappearedTime - set mNewBadgeDisappearedTime");
            // 배지 유지 시간: 1일 또는 5분
            this.repository.badgeDisappearedTime = !EnfUrl.isPrePrd2() ? 86400000L : 300000L;
        }
        Logger2.debug("BadgeRepository", "setBadgeDisappearedTime : " + this.repository.badgeDisappearedTime);

        BadgeDataContainer badgeDataContainer = this.repository.dataStore.readBadgeDataFromPreference(artBookId);
        // Replaces any previously loaded record with the one read for artBookId.
        this.repository.badgeData = badgeDataContainer.get(artBookId);
        if (this.repository.badgeData != null) {
            Logger2.debug("BadgeRepository", "loadBadgeData : " + this.repository.badgeData.toString());
        } else {
            Logger2.debug("BadgeRepository", "Badge data is null");
        }

        this.repository.checkExpiredByLatestItemTime();

        return this.repository.badgeData.getHashMapBadgeTimes();
    }
}
