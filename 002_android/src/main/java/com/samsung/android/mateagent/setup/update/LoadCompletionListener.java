/*
 * Continues the renewal once the theme service binds: it runs updateTheme and then updateContent.
 * Timeout and disconnect are ignored, so the renewal stops silently in those cases.
 */
package com.samsung.android.mateagent.setup.update;

import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;

final class LoadCompletionListener implements ServiceConnectionListener {

    final ContentRenewalUpdater updater;

    LoadCompletionListener(ContentRenewalUpdater _updater) {
        updater = _updater;
    }

    @Override
    public void onTimeout() {}

    @Override
    public void onServiceConnected() {
        updater.updateTheme();
        updater.updateContent();
    }

    @Override
    public void onServiceDisconnected() {}
}
