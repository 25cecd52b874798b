/*
 * Wraps an AccessoryInfoDataSource and hands every interface call straight to it, returning the
 * result unchanged, so the repository adds no caching, copying or checks. Its one method with
 * logic, getErrorCode, turns the source's availability into a string resource id for the settings
 * screen. The source is fixed at construction; SettingDataInjection.createInfoDataSource returns a
 * LocalDbDataSource that can be passed in.
 */
package com.samsung.android.mateagent.setting.repository;

import android.content.Context;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.repository.datasource.SettingDataSource;

import java.util.HashMap;
import java.util.List;

public class AccessoryInfoRepository implements SettingDataSource.AccessoryInfoDataSource {

    /**
     * Set once in the constructor. With a null source each delegating call throws
     * NullPointerException, and so does getErrorCode through isAvailable.
     */
    private SettingDataSource.AccessoryInfoDataSource dataSource;

    public AccessoryInfoRepository(SettingDataSource.AccessoryInfoDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final void clearValue(String key) {
        dataSource.clearValue(key);
    }

    /**
     * Returns the source's own list object, since no copy is made here. Whether changes the caller
     * makes reach the source depends on the source.
     */
    @Override
    public final List<String[]> getAllRecords() {
        return dataSource.getAllRecords();
    }

    @Override
    public final byte getByteById(int id) {
        return dataSource.getByteById(id);
    }

    @Override
    public final AccessoryData getAccessoryData() {
        return dataSource.getAccessoryData();
    }

    @Override
    public final int getIntValue(String key) {
        return dataSource.getIntValue(key);
    }

    @Override
    public final long getLongValue(String key) {
        return dataSource.getLongValue(key);
    }

    /**
     * Passes the source's map through without copying, the same as getAllRecords.
     */
    @Override
    public final HashMap<String, String> getRecordMap() {
        return dataSource.getRecordMap();
    }

    @Override
    public final int getRecordCount() {
        return dataSource.getRecordCount();
    }

    @Override
    public final boolean hasRecords() {
        return dataSource.hasRecords();
    }

    @Override
    public final boolean isAvailable() {
        return dataSource.isAvailable();
    }

    /**
     * The message (a string resource id) the settings screen shows while the data source can't be
     * read; 0, no message, while it is available.
     */
    public final int getErrorCode() {
        // Re-reads availability on every call instead of caching it, so once the source becomes
        // available the next call returns 0.
        return isAvailable() ? 0 : R.string.the_service_is_not_available_try_again_later;
    }

    @Override
    public final int getMapSize() {
        return dataSource.getMapSize();
    }

    @Override
    public final String getStringValue(String key) {
        return dataSource.getStringValue(key);
    }

    @Override
    public final String getValueById(int id, String value) {
        return dataSource.getValueById(id, value);
    }

    @Override
    public final boolean isValidKey(String key) {
        return dataSource.isValidKey(key);
    }

    @Override
    public final long getTimestampValue(String key) {
        return dataSource.getTimestampValue(key);
    }

    /**
     * The boolean is the source's own success flag; a false result is not retried or reported
     * here.
     */
    @Override
    public final boolean putLongValue(String key, long value) {
        return dataSource.putLongValue(key, value);
    }

    @Override
    public final int getIntById(int id) {
        return dataSource.getIntById(id);
    }

    /**
     * Returns nothing, so the caller gets no result for the write. saveValueById takes the same id
     * and value and reports the source's flag.
     */
    @Override
    public final void setValueById(int id, String value) {
        dataSource.setValueById(id, value);
    }

    @Override
    public final String getNameById(int id) {
        return dataSource.getNameById(id);
    }

    @Override
    public final String getStringById(int id) {
        return dataSource.getStringById(id);
    }

    @Override
    public final String getTypeById(int id) {
        return dataSource.getTypeById(id);
    }

    @Override
    public final String getDescriptionById(int id) {
        return dataSource.getDescriptionById(id);
    }

    @Override
    public final long getTimestampById(int id) {
        return dataSource.getTimestampById(id);
    }

    @Override
    public final String getPathById(int id) {
        return dataSource.getPathById(id);
    }

    @Override
    public final boolean isValidId(int id) {
        return dataSource.isValidId(id);
    }

    @Override
    public final long getLongById(int id) {
        return dataSource.getLongById(id);
    }

    @Override
    public final boolean saveValueById(int id, String value) {
        return dataSource.saveValueById(id, value);
    }

    /**
     * isSupportedDevice, isConnectedDevice and isFeatureOn each take an accessory type int and
     * forward it without validation. The source alone decides what an unknown type yields.
     */
    @Override
    public final boolean isSupportedDevice(int accessoryType) {
        return dataSource.isSupportedDevice(accessoryType);
    }

    @Override
    public final boolean isConnectedDevice(int accessoryType) {
        return dataSource.isConnectedDevice(accessoryType);
    }

    @Override
    public final String getTextValue(String key) {
        return dataSource.getTextValue(key);
    }

    @Override
    public final boolean isFeatureOn(int accessoryType) {
        return dataSource.isFeatureOn(accessoryType);
    }

    /**
     * The Context and name id are forwarded as given. The caller's context is used for this one
     * lookup and is not stored here.
     */
    @Override
    public final String getLocalizedName(Context context, int name) {
        return dataSource.getLocalizedName(context, name);
    }
}
