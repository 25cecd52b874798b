/*
 * Callbacks through which a setup run reports its download, install and apply progress, its
 * success, and its failure with a message.
 */
package com.samsung.android.mateagent.contentLoading.watch.setupwizard;

import com.samsung.android.mateagent.model.appinfo.AppInfo;

public interface SetupWizardListener {
    void onSuccess(AppInfo appInfo);

    void onDownloaded(AppInfo appInfo);

    void onFailed(String msg);

    void onInstalled(AppInfo appInfo);

    void onApplied(AppInfo appInfo);
}
