/*
 * Adds an installed flag, defaulting to true, to AppInfo for the watch package list.
 */
package com.samsung.android.mateagent.setting.content.adapter;

import com.samsung.android.mateagent.model.appinfo.AppInfo;

public class VoWatchPackageListItem extends AppInfo {

    public boolean installed = true;

    private boolean downloadPending = false;

}
