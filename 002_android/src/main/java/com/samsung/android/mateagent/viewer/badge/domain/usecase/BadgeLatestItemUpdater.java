/*
 * Raises the latest item id in the repository's badge record and stamps when that happened; the
 * change stays in memory until BadgeRepository.saveData writes it.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;
import com.samsung.android.matecommon.library.util.Logger2;

public final class BadgeLatestItemUpdater {
    private BadgeRepository repository;

    public BadgeLatestItemUpdater(BadgeRepository repository) {
        this.repository = repository;
    }

    /*
     * 최신 아이템 아이디와 등장 시간 업데이트
     * */
    public final void updateLatestItemId(long latestItemId) {
        Logger2.debug("BadgeRepository", "updateLatestItemId - latestItemID: " + latestItemId);

        // Only a strictly larger id counts. Repeating 20 keeps the old time, while 25 replaces it
        // with now.
        if (this.repository.badgeData.getLatestItemId() < latestItemId) {
            this.repository.badgeData.setLatestItemId(latestItemId);
            this.repository.badgeData.setLatestItemIdTime(System.currentTimeMillis());
        }
    }
}
