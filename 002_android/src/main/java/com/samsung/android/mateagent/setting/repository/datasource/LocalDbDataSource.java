/*
 * Answers accessory information queries for the settings layer by forwarding each call either to
 * the DatabaseManager fetched once from DbManagerProvider or to static helpers in MateData,
 * ActivationPolicy and AccessoryNameUtil. The manager is the only state kept. Method names are
 * generic and do not say what is stored, so each body is the guide to which database value it maps
 * to. Methods that use localDb need isAvailable to be true first.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

import android.content.Context;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.util.AccessoryNameUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.HashMap;
import java.util.List;

public class LocalDbDataSource implements SettingDataSource.AccessoryInfoDataSource {
    /**
     * Can be null; isAvailable reports this, and the other database methods use it without a
     * check.
     */
    private final DatabaseManager localDb;

    public LocalDbDataSource(Context context) {
        localDb = DbManagerProvider.getDbManager(context);
    }

    @Override
    public final boolean isAvailable() {
        return localDb != null;
    }

    @Override
    public final void setValueById(int serviceId, String value) {
        // Writes the theme updated version for the service; getPathById reads the same value back
        // through getThemeUpdatedVersion.
        localDb.setThemeUpdatedVersion(serviceId, value);
    }

    @Override
    public final String getValueById(int serviceId, String fallback) {
        // The fallback is handed to the database call rather than applied here.
        return localDb.getServerResourceId(serviceId, fallback);
    }

    @Override
    public final String getNameById(int serviceId) {
        return localDb.getServiceName(serviceId);
    }

    @Override
    public final boolean isValidId(int serviceId) {
        // Static id check through MateData with no database access, so it does not depend on
        // isAvailable.
        return MateData.isValidServiceId(serviceId);
    }

    @Override
    public final void clearValue(String key) {
        // Stores null as the key's block reason instead of deleting the row, which unblocks it.
        localDb.setBlockedAcc(key, null);
    }

    @Override
    public final String getPathById(int serviceId) {
        return localDb.getThemeUpdatedVersion(serviceId);
    }

    @Override
    public final String getLocalizedName(Context context, int serviceId) {
        return AccessoryNameUtil.getAccessoryName(context, serviceId);
    }

    @Override
    public final byte getByteById(int serviceId) {
        // The accessory type int is narrowed to byte, so only its low 8 bits survive: a type of
        // 258 comes back as 2.
        return (byte) MateData.getAccessoryType(serviceId);
    }

    @Override
    public final String getDescriptionById(int serviceId) {
        return localDb.getContentType(serviceId);
    }

    @Override
    public final int getRecordCount() {
        // Fetches the setup wizard service id list only to take its size.
        return localDb.getSetupWizardServiceIds().size();
    }

    @Override
    public final String getStringById(int serviceId) {
        return localDb.getContentVersion(serviceId);
    }

    @Override
    public final long getTimestampById(int serviceId) {
        return localDb.getServiceRefreshTimestamp(serviceId);
    }

    @Override
    public final boolean isValidKey(String key) {
        return MateData.isValidSerialNo(key);
    }

    @Override
    public final List<String[]> getAllRecords() {
        return localDb.getSetupWizardEntries();
    }

    @Override
    public final boolean isSupportedDevice(int serviceId) {
        return MateData.isKnownType(serviceId);
    }

    @Override
    public final int getIntById(int serviceId) {
        return localDb.getServiceType(serviceId);
    }

    @Override
    public final long getLongValue(String key) {
        // getLongValue and putLongValue share the per-key feature state, the same value in which
        // LocalPrefDataSource keeps the location bit 64.
        return localDb.getFeatureState(key);
    }

    @Override
    public final String getStringValue(String key) {
        return localDb.getFirmwareVersion(key);
    }

    @Override
    public final boolean hasRecords() {
        return localDb.hasSupportedFeatureFlag();
    }

    @Override
    public final HashMap<String, String> getRecordMap() {
        return localDb.getBlockedAccessories();
    }

    @Override
    public final boolean isConnectedDevice(int serviceId) {
        return MateData.isInSetC(serviceId);
    }

    @Override
    public final String getTextValue(String key) {
        return localDb.getResRegisterLastResult(key);
    }

    @Override
    public final boolean isFeatureOn(int serviceId) {
        return MateData.isType3To5(serviceId);
    }

    @Override
    public final long getTimestampValue(String key) {
        return localDb.getAttachedTimestamp(key);
    }

    @Override
    public final boolean putLongValue(String key, long value) {
        return localDb.setFeatureState(key, value);
    }

    @Override
    public final String getTypeById(int serviceId) {
        return localDb.getThemePackageName(serviceId);
    }

    @Override
    public final int getMapSize() {
        // Fetches the whole blocked map again only to count it, giving the same number as
        // getRecordMap().size().
        return localDb.getBlockedAccessories().size();
    }

    @Override
    public final boolean saveValueById(int serviceId, String value) {
        // Despite the save-style name, this calls the database's isAccessoryAttached query for the
        // service and value and returns its answer.
        return localDb.isAccessoryAttached(serviceId, value);
    }

    @Override
    public final long getLongById(int serviceId) {
        return localDb.getSupportedFeature(serviceId);
    }

    @Override
    public final AccessoryData getAccessoryData() {
        // Comes from ActivationPolicy rather than localDb, so it does not depend on isAvailable.
        return ActivationPolicy.getActivatedAccessory2();
    }

    @Override
    public final int getIntValue(String key) {
        return localDb.getAutoLaunch(key);
    }
}
