/*
 * Empty implementation of the server contents interface, which declares no methods.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

public class ContentsServerDataSource implements SettingDataSource.AccessoryServerContentsDataSource {
}
