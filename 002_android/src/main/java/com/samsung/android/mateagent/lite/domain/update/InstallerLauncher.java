/*
 * Makes sure an installer of at least version code 104500000 is present before giving the caller's
 * intent back. If one is installed at that version or higher, the software update source is set
 * and the intent returns at once. Otherwise AppInstaller installs it, and one second after the
 * result the same intent returns whatever the result was. The callback is held in a field that
 * each launch() call overwrites.
 */
package com.samsung.android.mateagent.lite.domain.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.mateagent.appupdate.AppInstaller;
import com.samsung.android.mateagent.appupdate.AppUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.function.Consumer;

/** Launch Installer */
public class InstallerLauncher {
    private final Logger mLogUtil;
    private final AppUpdater installer;
    private final WifiChecker setupHelper;
    /**
     * Set by launch() and used on both paths; with overlapping launches the later callback
     * receives both intents.
     */
    private Consumer<Intent> resultCallback;

    public InstallerLauncher(Context context, WifiChecker setupHelper, Logger logUtil) {
        mLogUtil = logUtil;
        installer = new AppInstaller(context, UpdateServiceFactory.create(context));
        this.setupHelper = setupHelper;
    }

    public final void launch(Intent intent, Consumer<Intent> callback) {
        Logger.info(TAG, "run()");
        resultCallback = callback;
        ExecutorProvider.getInstance().getExecutor().execute(() -> startInstaller2(intent));
    }

    /**
     * The result is only logged; the intent is delivered whether or not the install succeeded.
     */
    private void onInstallResult(Intent intent, boolean result) {
        Logger.info(TAG, "Install installer result: %s", result);
        // new Handler() binds to the Looper of the thread running this install callback, so that
        // thread must have one.
        new Handler().postDelayed(() -> deliverResult(intent), 1000);
    }

    private void deliverResult(Intent intent) {
        resultCallback.accept(intent);
    }

    private void startInstaller2(Intent intent) {
        final int installedVersionCode = installer.getVersionCode();
        Logger.d(TAG, " - installedVersionCode : %d", installedVersionCode);
        Logger.d(TAG, " - embeddedVersionCode : %d", 104500000);

        // For example, an installed code of 104600000 takes this branch, while 104400000, or no
        // installer at all, takes the install branch.
        if (installer.isInstalled() && 104500000 <= installedVersionCode) {
            Logger.info(TAG, "startInstaller()");
            // Sets the software update source before handing the intent back when a suitable
            // installer is already present.
            setupHelper.setSoftwareUpdateSource();
            resultCallback.accept(intent);
        } else {
            Logger.e(TAG, "startInstaller() called without installer");
            installer.installApp("", success -> onInstallResult(intent, success));
        }
    }

    private static final String TAG = "lite_GetRepoDownload";
}
