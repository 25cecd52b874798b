/*
 * Resumes a renewal after an uninstall. Whatever the outcome, it posts requestRenewalData to the
 * main looper. A failed uninstall is only logged and does not stop the renewal request.
 */
package com.samsung.android.mateagent.setup.update;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.mateagent.setup.remove.ContentUninstaller;
import com.samsung.android.matecommon.library.util.Logger;

final class UninstallHandler implements ContentUninstaller.UninstallCallback {

    final ContentRenewalUpdater updater;

    UninstallHandler(ContentRenewalUpdater _updater) {
        updater = _updater;
    }

    @Override
    public void onProgress(int progress) {
        Logger.i("fupdate_ContentRenewal", "onUninstallProgress :: " + progress);
    }

    @Override
    public void onFinished(boolean success) {
        Logger.i("fupdate_ContentRenewal", "onUninstallResult :: " + success);
        new Handler(Looper.getMainLooper()).post(this::refreshAfterUninstall);
    }

    /**
     * Continue the update process after uninstall
     */
    private void refreshAfterUninstall() {
        updater.requestRenewalData();
    }
}
