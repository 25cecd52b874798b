/*
 * Names a server-contents repository type that adds no fields or methods.
 */
package com.samsung.android.mateagent.setting.repository;

import com.samsung.android.mateagent.setting.repository.datasource.SettingDataSource;

public class AccessoryServerContentsRepository implements SettingDataSource.AccessoryServerContentsDataSource {
}
