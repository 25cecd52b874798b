/*
 * Forwards install-progress callbacks to InstallerActivity. Download progress and completion go to
 * the activity's static helpers. A download failure is mapped to one of three failure states,
 * which is both shown and stored in installState. The install outcome is handed to the injected
 * consumer as a (success, code) pair, and the install-started callback is only logged.
 */
package com.samsung.android.friendsinstaller;

import android.util.Log;

import com.samsung.android.friendsinstaller.b.InstallProgressListener;

import java.util.function.BiConsumer;

final class InstallerListener implements InstallProgressListener {
    final InstallerActivity activity;
    final BiConsumer consumer;

    InstallerListener(InstallerActivity activity, BiConsumer consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }

    @Override
    public final void onDownloadProgress(int progress) {
        InstallerActivity.postProgress(this.activity, progress);
    }

    @Override
    public final void onDownloadCompleted() {
        InstallerActivity.onStateChanged(this.activity, InstallState.SW_READY_TO_INSTALL);
    }

    @Override
    public final void onDownloadFailed2(int errorCode) {
        Log.w("activity_installer", "onDownloadFailed(): " + errorCode);
        // PackageDownloader reports 815 for a generic failure and 816 for HTTP 400, so both map to
        // bad request. 703 maps to low memory. Every other code, including the 0 to 3
        // network-unavailable results, maps to no network.
        switch (errorCode) {
            case 703:
                // The failure state is shown first and assigned to installState afterwards. Code
                // reading installState during the show call still sees the previous state.
                InstallerActivity.showFailureState(this.activity, InstallState.SW_DOWNLOADING_FAILED_LOW_MEMORY);
                this.activity.installState = InstallState.SW_DOWNLOADING_FAILED_LOW_MEMORY;
                return;
            case 815:
            case 816:
                InstallerActivity.showFailureState(this.activity, InstallState.SW_DOWNLOADING_FAILED_BAD_REQUEST);
                this.activity.installState = InstallState.SW_DOWNLOADING_FAILED_BAD_REQUEST;
                return;
            default:
                InstallerActivity.showFailureState(this.activity, InstallState.SW_DOWNLOADING_FAILED_NO_NETWORK);
                this.activity.installState = InstallState.SW_DOWNLOADING_FAILED_NO_NETWORK;
                return;
        }
    }

    @Override
    public final void onInstallRequested() {
        Log.v("activity_installer", "onInstallStarted()");
    }

    @Override
    public final void onInstallSucceeded() {
        Log.v("activity_installer", "onInstallCompleted()");
        // Success always passes code 0. Failure passes the installer's error code unchanged, as
        // the second argument of the untyped BiConsumer.
        this.consumer.accept(Boolean.valueOf(true), 0);
    }

    @Override
    public final void onInstallFailed2(int errorCode) {
        Log.w("activity_installer", "onInstallFailed(): " + errorCode);
        this.consumer.accept(Boolean.valueOf(false), Integer.valueOf(errorCode));
    }
}
