/*
 * Stores badge records of all art books as one Gson JSON string under VIEWER_NEW_BADGE_ICON_VER1.
 * Reading first migrates data found under the older VIEWER_NEW_BADGE_ICON key, then parses the
 * container and makes sure the requested art book has a record. The parsed container stays in a
 * field, and save() writes whatever the last read left there.
 */
package com.samsung.android.mateagent.viewer.badge.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.support.BadgeTimeSource;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.badge.BadgeData;
import com.samsung.android.mateagent.viewer.badge.BadgeDataContainer;
import com.samsung.android.mateagent.viewer.badge.BadgeLegacyConverter;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 배지 데이터
 * -배지 기본 내용 저장
 * -배지 시간 데이터 저장
 * */
public final class BadgeDataStore {
    private LogUtil mLogUtil;
    public PreferenceStoreImpl preferences;
    /**
     * Null until the first read; each read replaces it, and save() serializes it.
     */
    public BadgeDataContainer badgeDataContainer;
    private BadgeLegacyConverter legacyConverter;

    public BadgeDataStore(LogUtil mLogUtil, PreferenceStoreImpl preferences) {
        this.preferences = preferences;
        this.mLogUtil = mLogUtil;
    }

    /*
     * 저장된 Preference 에서 뱃지 데이터 읽기
     * */
    public final BadgeDataContainer readBadgeDataFromPreference(String artBookId) {
        // Because each read replaces the cached container, unsaved changes held only in the
        // previous container are not written by a later save().
        Logger2.info("BadgeDataStore", "badgeDataReadFromPreference");

        // 구버전 데이터 있는 경우 컨버팅 시작
        if (preferences.contains("VIEWER_NEW_BADGE_ICON")) {
            // Migration runs while the legacy key exists. On success the result is written under
            // the new key and the legacy key is removed, so later reads skip this block.
            BadgeLegacyConverter converter = new BadgeLegacyConverter(preferences, mLogUtil, new BadgeTimeSource());
            legacyConverter = converter;
            Logger2.info("LegacyBadgeDataConverter", "convertBadgeData");
            String badgeIconTimes = converter.preferences.getString("VIEWER_NEW_BADGE_ICON", null);
            BadgeDataContainer convertedContainer = new BadgeDataContainer();
            Logger2.debug("LegacyBadgeDataConverter", "convertBadgeData - badgeIconTimes: " + badgeIconTimes);
            if (badgeIconTimes != null) {
                try {
                    JSONObject badgeIconObject = new JSONObject(badgeIconTimes);
                    // Each top-level key names one art book. Its latestItemId, latestItemIdTime
                    // and a "times" string holding a JSON map of item id to time become one
                    // BadgeData.
                    Iterator<String> keys = badgeIconObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Logger2.debug("LegacyBadgeDataConverter", "convertBadgeData - keys: " + key);
                        JSONObject itemObject = badgeIconObject.getJSONObject(key);
                        Long latestItemId = itemObject.getLong("latestItemId");
                        Long latestItemIdTime = itemObject.getLong("latestItemIdTime");
                        // The TypeToken keeps the generic type so Gson yields Long keys and
                        // values.
                        HashMap<Long, Long> badgeTimes = new Gson().fromJson(itemObject.getString("times"),
                                new TypeToken<HashMap<Long, Long>>() {}.getType());
                        convertedContainer.add(new BadgeData(key, latestItemId, latestItemIdTime,
                                converter.updatePagingItemId(latestItemId, badgeTimes),
                                latestItemId, latestItemIdTime, 0L, badgeTimes));
                    }
                    String resultString = new Gson().toJson(convertedContainer);
                    Logger2.debug("LegacyBadgeDataConverter", "convertBadgeData - resultString: " + resultString);
                    converter.preferences.putString("VIEWER_NEW_BADGE_ICON_VER1", resultString);
                    PreferenceStoreImpl.remove("VIEWER_NEW_BADGE_ICON");
                } catch (JSONException e) {
                    Logger2.error("LegacyBadgeDataConverter", e.toString());
                }
            }
        }

        // 현재버전 배지 데이터 로딩
        String badgeDataString = preferences.getString("VIEWER_NEW_BADGE_ICON_VER1", null);

        Logger2.info("BadgeDataStore", "badgeDataReadFromPreference: " + badgeDataString);
        // An absent or empty string starts a fresh container. Either way, a missing art book gets
        // a default record of zeros, one 1L field and an empty time map.
        if (badgeDataString != null && !badgeDataString.isEmpty()) {
            badgeDataContainer = new Gson().fromJson(badgeDataString, BadgeDataContainer.class);
            if (!badgeDataContainer.contain(artBookId)) {
                BadgeData badgeData = new BadgeData(
                    artBookId, 0L, 0L, 0L, 0L, 0L, 1L, new HashMap<>());
                badgeDataContainer.add(badgeData);
            }
        } else {
            badgeDataContainer = new BadgeDataContainer();
            BadgeData badgeData = new BadgeData(
                artBookId, 0L, 0L, 0L, 0L, 0L, 1L, new HashMap<>());
            badgeDataContainer.add(badgeData);
        }
        return badgeDataContainer;
    }

    /*
     * Preference 에 bagggedata 값 저장
     * */
    public void save() {
        // Overwrites the stored value with the whole container, not just one art book.
        preferences.putString("VIEWER_NEW_BADGE_ICON_VER1", new Gson().toJson(badgeDataContainer));
    }
}
