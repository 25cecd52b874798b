/*
 * Turns status callbacks from the theme service into the next steps of ThemeValidator's uninstall
 * chain. A callback with a success value posts its work to the main looper, which removes the
 * matching entry from the shared list and, in most cases, asks ThemeValidator for the next one.
 * Any other value ends the run through destroyTheme.
 */
package com.samsung.android.mateagent.contentLoading.validator;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.mateagent.contentLoading.ContentLoadingPrefs;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.theme.StatusListener;

import java.util.ArrayList;

final class ThemeStatusListener extends StatusListener.Stub {
    /**
     * This is the same list object ThemeValidator built. It is changed only from main-looper
     * posts, so removals here shrink the queue that uninstallNextTheme reads.
     */
    final ArrayList themeList;

    ThemeStatusListener(ArrayList themeList) {
        this.themeList = themeList;
    }

    @Override
    public void onUpdate(String pkgName, int result) {
    }

    @Override
    public void onProgress(String pkgName, String details, int process) {
        // Only progress 100 continues the chain, and any other value tears the service connection
        // down.
        if (process != 100) {
            ThemeValidator.destroyTheme();
            return;
        }

        (new Handler(Looper.getMainLooper())).post(() -> removeThemeOnStateChange(pkgName, themeList));
    }

    private static void removeThemeOnStateChange(String pkgName, ArrayList themeList) {
        Logger2.info("Validator", "onStateChangeCompleted removed " + ThemeValidator.removeSavedDataForTheme(pkgName, themeList));
        ThemeValidator.uninstallNextTheme(ThemeValidator.themePlatformProxy, themeList);
    }

    @Override
    public void onStart(String pkgName, int result) {
    }

    @Override
    public void onStop(String pkgName, int result) {
        // Only result 1 counts as success here. The entry is removed, but this callback does not
        // advance the chain.
        if (result != 1) {
            ThemeValidator.destroyTheme();
            return;
        }

        (new Handler(Looper.getMainLooper())).post(() -> logInstallCompleted(pkgName, themeList));
    }

    private static void logInstallCompleted(String pkgName, ArrayList themeList) {
        Logger2.info("Validator", "onInstallCompleted removed : " + ThemeValidator.removeSavedDataForTheme(pkgName, themeList));
    }

    @Override
    public void onResume(String pkgName, int result) {
        if (result != 100) {
            ThemeValidator.destroyTheme();
            return;
        }

        (new Handler(Looper.getMainLooper())).post(() -> handleUninstallCompleted(pkgName, themeList));
    }

    private static void handleUninstallCompleted(String pkgName, ArrayList themeList) {
        boolean removed = ThemeValidator.removeSavedDataForTheme(pkgName, themeList);
        Logger2.info("Validator", "onUninstallCompleted removed : " + removed);
        if (removed) {
            // When the last entry is gone, the service is released and the whole saved pref list
            // is dropped. Otherwise only this package's pref entry is removed, always with the
            // "##themes" suffix whatever its type was.
            if (themeList.size() <= 0) {
                ThemeValidator.destroyTheme();
                ContentLoadingPrefs.remove("validationThemePkgList");
            } else {
                ContentLoadingPrefs.removeEntry("validationThemePkgList", pkgName + "##themes");
            }
        }

        // This runs even when nothing was removed. On an empty list it only calls destroyTheme
        // again, which does nothing once the proxy is null.
        ThemeValidator.uninstallNextTheme(ThemeValidator.themePlatformProxy, themeList);
    }

    @Override
    public void onPause(String pkgName, int result) {
    }

    @Override
    public void onComplete() {
        (new Handler(Looper.getMainLooper())).post(() -> ThemeStatusListener.handleInitCompleted(this.themeList));
    }

    private static void handleInitCompleted(ArrayList themeList) {
        // Whichever of this and ThemeValidator's 2-second timeout runs first sets initCompleted
        // and starts the chain, and the other then does nothing.
        if (!ThemeValidator.initCompleted) {
            Logger2.info("Validator", "onInitializationCompleted");
            ThemeValidator.initCompleted = true;
            ThemeValidator.uninstallNextTheme(ThemeValidator.themePlatformProxy, themeList);
        }
    }
}
