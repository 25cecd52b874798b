/*
 * Forwards every AccessoryLocalContentsDataSource call to the source given at construction and
 * returns its result unchanged, keeping no state, cache or copy of its own.
 * SettingDataInjection.createLocalContentsDataSource builds a ContentsLocalDataSource from an
 * accessory type, a logger and a preference store, and that source can be passed in.
 */
package com.samsung.android.mateagent.setting.repository;

import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.setting.repository.datasource.SettingDataSource;

import java.util.List;

public class AccessoryLocalContentsRepository implements SettingDataSource.AccessoryLocalContentsDataSource {

    /**
     * Set once in the constructor; with a null source each call throws NullPointerException.
     */
    private SettingDataSource.AccessoryLocalContentsDataSource dataSource;

    public AccessoryLocalContentsRepository(SettingDataSource.AccessoryLocalContentsDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final boolean hasActiveContent() {
        return dataSource.hasActiveContent();
    }

    @Override
    public final String getAppPackage() {
        return dataSource.getAppPackage();
    }

    @Override
    public final long getLastUpdateTime() {
        return dataSource.getLastUpdateTime();
    }

    @Override
    public final boolean hasPendingUpdate() {
        return dataSource.hasPendingUpdate();
    }

    /**
     * getThemeData and getSecondaryData both return a UiDataThemeGroup, each from its own source
     * call.
     */
    @Override
    public final UiDataThemeGroup getThemeData() {
        return dataSource.getThemeData();
    }

    /**
     * Passes the callback to the source untouched and returns the source's int at once.
     * GetUiDataCallback itself declares no methods.
     */
    @Override
    public final int requestLocalContents(GetUiDataCallback callback) {
        return dataSource.requestLocalContents(callback);
    }

    @Override
    public final UiDataThemeGroup getSecondaryData() {
        return dataSource.getSecondaryData();
    }

    @Override
    public final boolean isDownloading() {
        return dataSource.isDownloading();
    }

    @Override
    public final String getContentId() {
        return dataSource.getContentId();
    }

    @Override
    public final boolean hasLocalContents() {
        return dataSource.hasLocalContents();
    }

    @Override
    public final boolean isUpdateRequired() {
        return dataSource.isUpdateRequired();
    }

    @Override
    public final String getContentKey() {
        return dataSource.getContentKey();
    }

    /**
     * The list comes back from the source without a copy being made here.
     */
    @Override
    public final List<String> getContentList() {
        return dataSource.getContentList();
    }

    /**
     * contentKey is forwarded with no null or format check here.
     */
    @Override
    public final UiDataThemeGroup getUiDataByKey(String contentKey) {
        return dataSource.getUiDataByKey(contentKey);
    }

    @Override
    public final boolean isContentValid() {
        return dataSource.isContentValid();
    }

    @Override
    public final String getContentVersion() {
        return dataSource.getContentVersion();
    }
}
