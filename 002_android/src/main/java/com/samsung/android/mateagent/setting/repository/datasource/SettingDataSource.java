/*
 * Groups the data source contracts the settings repository depends on, one nested interface per
 * source: device state, accessory settings, server contents, local contents and accessory info.
 * Each is implemented in this package by a local class (LocalDeviceStateDataSource,
 * LocalPrefDataSource, ContentsServerDataSource, ContentsLocalDataSource, LocalDbDataSource), so
 * callers can depend on the interfaces rather than on the database, preferences or platform
 * helpers.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

import android.content.Context;

import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.repository.GetUiDataCallback;

import java.util.HashMap;
import java.util.List;

public interface SettingDataSource {
    /**
     * Read-only queries about the device, installed packages and connectivity; none of its methods
     * change any setting.
     */
    interface DeviceStateDataSource {
        boolean isTestMode();

        String getOsVersionName();

        String getDeviceId();

        boolean isPackageInstalled(String packageName);

        int getAppVersionCode();

        long getCurrentTime();

        boolean isTablet();

        boolean isLockScreenActive();

        String getPackageLabel(Context context, String packageName);

        boolean isPowerSaving();

        String getAppVersionName();

        boolean isDeveloperMode();

        /**
         * Whether there is room for content downloads (the storage check behind the memory-full
         * dialog).
         */
        boolean isStorageAvailable();

        boolean isNetworkAvailable();

        boolean isWifiConnected();

        boolean isServiceRunning(String className);
    }

    /**
     * Toggles the settings screen can read and change; in LocalPrefDataSource the getter and
     * setter of a pair do not always share a store, e.g. isNotificationOn reads what setLocked
     * writes.
     */
    interface AccessorySettingDataSource {
        void setLocked(boolean agreed);

        boolean isRegistered();

        void setNotified(boolean agreed);

        boolean isAutoUpdate();

        void setAutoUpdate(boolean useWifiOnly);

        boolean isNotificationOn();

        /**
         * Whether the activated accessory may use the current location (its location feature).
         */
        boolean isLocationEnabled();

        /**
         * In LocalPrefDataSource this does nothing when no accessory is activated.
         */
        void setLocationEnabled(boolean enabled);
    }

    /**
     * Declares no methods; ContentsServerDataSource implements it empty.
     */
    interface AccessoryServerContentsDataSource {
    }

    /**
     * Contents access that needs requestLocalContents to run first; in ContentsLocalDataSource
     * most getters read the object that call creates.
     */
    interface AccessoryLocalContentsDataSource {
        String getContentId();

        boolean isUpdateRequired();

        long getLastUpdateTime();

        String getContentKey();

        UiDataThemeGroup getThemeData();

        boolean hasActiveContent();

        /**
         * Loads the local contents synchronously and returns the load's int result.
         */
        int requestLocalContents(GetUiDataCallback callback);

        boolean hasPendingUpdate();

        List<String> getContentList();

        String getAppPackage();

        boolean isContentValid();

        boolean isDownloading();

        UiDataThemeGroup getSecondaryData();

        boolean hasLocalContents();

        UiDataThemeGroup getUiDataByKey(String key);

        String getContentVersion();

        /**
         * Not referenced by any method of this interface.
         */
        enum ContentType {
            CONTENT_TYPE_THEME, CONTENT_TYPE_AOD, CONTENT_TYPE_FONT
        }
    }

    /**
     * Accessory records looked up by service id or by string key, which isValidKey checks as a
     * serial number in LocalDbDataSource; that class shows which database query each generic name
     * maps to.
     */
    interface AccessoryInfoDataSource {
        int getRecordCount();

        boolean hasRecords();

        HashMap<String, String> getRecordMap();

        boolean isAvailable();

        AccessoryData getAccessoryData();

        void setValueById(int serviceId, String value);

        long getLongById(int serviceId);

        String getLocalizedName(Context context, int serviceId);

        boolean saveValueById(int serviceId, String value);

        boolean isSupportedDevice(int serviceId);

        boolean isConnectedDevice(int serviceId);

        int getIntById(int serviceId);

        boolean isFeatureOn(int serviceId);

        String getNameById(int serviceId);

        String getTypeById(int serviceId);

        String getDescriptionById(int serviceId);

        long getTimestampById(int serviceId);

        String getPathById(int serviceId);

        boolean isValidId(int serviceId);

        List<String[]> getAllRecords();

        String getValueById(int serviceId, String fallback);

        /**
         * LocalDbDataSource casts an int type to byte here, keeping only its low 8 bits.
         */
        byte getByteById(int serviceId);

        String getStringById(int serviceId);

        int getMapSize();

        long getTimestampValue(String key);

        /**
         * LocalDbDataSource clears the value by writing null for the key, not by removing the
         * entry.
         */
        void clearValue(String key);

        int getIntValue(String key);

        long getLongValue(String key);

        String getStringValue(String key);

        String getTextValue(String key);

        boolean isValidKey(String key);

        boolean putLongValue(String key, long value);
    }
}
