/*
 * Lowers a stored expiry bound using a map of item ids to receive times. updatePagingItemId does
 * the work; the constructor stores preferences, a time source and a log helper alongside it.
 */
package com.samsung.android.mateagent.viewer.badge;

import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.support.BadgeTimeSource;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.util.HashMap;

/**
 * Legacy badge data converter
 */
public final class BadgeLegacyConverter {
    public PreferenceStoreImpl preferences;
    private BadgeTimeSource cache;
    private LogUtil mLogUtil;

    public BadgeLegacyConverter(
            PreferenceStoreImpl httpClient,
            LogUtil logUtil,
            BadgeTimeSource cache) {

        this.preferences = httpClient;
        this.mLogUtil = logUtil;
        this.cache = cache;
    }

    public Long updatePagingItemId(Long maxExpiredItemId, HashMap<Long, Long> hashMapBadgeTimes) {
        Logger2.logDebug("LegacyBadgeDataConverter", "updatePagingItemId");

        // Window in milliseconds: 86400000 is one day, cut to 300000 when EnfUrl.isPrePrd2() is
        // true.
        long expiry = 86400000L;
        if (EnfUrl.isPrePrd2()) {
            // 5min
            expiry = 300000L;
        }

        for (HashMap.Entry<Long, Long> mapBadge : hashMapBadgeTimes.entrySet()) {
            Long itemId = mapBadge.getKey();
            Long itemIdTime = mapBadge.getValue();

            // Entries with a zero time are skipped, and the age is measured against the current
            // clock on each pass.
            if (itemIdTime != 0L && System.currentTimeMillis() - itemIdTime < expiry) {
                if (itemId < maxExpiredItemId) {
                    Logger2.logVerbose("LegacyBadgeDataConverter",  "maxExpiredItemId updated to : " + itemId);
                    maxExpiredItemId = itemId;
                }
            }
        }
        // The result is the smallest in-window id below the input, or the input itself, minus one.
        // Example: input 50 with map {40: one minute ago, 30: 0, 20: two days ago} gives 40, then
        // 39. A null map or a null input throws.
        maxExpiredItemId = maxExpiredItemId - 1L;

        return maxExpiredItemId;
    }
}
