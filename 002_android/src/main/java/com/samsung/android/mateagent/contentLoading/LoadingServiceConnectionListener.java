/*
 * Starts the helper's loading once the theme service connects; timeouts and disconnects are
 * ignored, so nothing loads unless connection succeeds.
 */
package com.samsung.android.mateagent.contentLoading;

import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;

/**
 * start loading content after service is connected.
 */
public final class LoadingServiceConnectionListener implements ServiceConnectionListener {
    final LoadingHelper helper;

    public LoadingServiceConnectionListener(LoadingHelper loadingHelper) {
        this.helper = loadingHelper;
    }

    @Override
    public final void onServiceConnected() {
        this.helper.startLoading();
    }

    @Override
    public final void onTimeout() {
    }

    @Override
    public final void onServiceDisconnected() {
    }
}
