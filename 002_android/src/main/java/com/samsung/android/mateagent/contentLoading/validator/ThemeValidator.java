/*
 * Uninstalls themes recorded in saved preferences when validation is required, skipping packages
 * the local database still contains. validate schedules the work, a worker thread reads the saved
 * list, and uninstallThemeList binds to the theme service. Once connected, a ThemeStatusListener
 * is registered and uninstallNextTheme acts on the head entry. Each service callback removes that
 * entry and calls uninstallNextTheme again, until the list is empty and destroyTheme unbinds. The
 * static proxy, listener and initCompleted flag are shared with ThemeStatusListener, and
 * destroyTheme nulls the first two so later calls become no-ops.
 */
package com.samsung.android.mateagent.contentLoading.validator;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.contentLoading.ContentLoadingPrefs;
import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.theme.StatusListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class ThemeValidator {
    static ThemePlatformProxy themePlatformProxy;
    static StatusListener.Stub statusListener;
    /**
     * This is reset to false on each new connection and set by whichever of onComplete or the init
     * timeout runs first.
     */
    static boolean initCompleted = false;

    public static void validate() {
        if (ContentLoadingPrefs.isThemeValidationRequired()) {
            // new Handler() uses the calling thread's looper, so validate must be called on a
            // thread that has one. startValidation then runs there after 3 seconds.
            Handler h = new Handler();
            h.postDelayed(ThemeValidator::startValidation, 3000L);
        }
    }

    private static void startValidation() {
        Logger2.info("Validator", "validate");
        DatabaseManager db = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        // A missing database is treated like an empty one, so the saved pref list is then cleared
        // as well.
        if (db != null && db.countAccessories(true) != 0) {
            Logger2.info("Validator", "DB is not empty, validation start.");
            ExecutorService executorService = ExecutorProvider.getInstance().getExecutor();
            executorService.execute(ThemeValidator::uninstallSavedThemes);
            // shutdown still lets the task already submitted run, and only refuses new
            // submissions.
            executorService.shutdown();
        } else {
            Logger2.info("Validator", "DB is empty, validation start.");
            ExecutorService executorService = ExecutorProvider.getInstance().getExecutor();
            executorService.execute(ThemeValidator::uninstallAndClearSavedThemes);
            executorService.shutdown();
        }
    }

    private static void uninstallAndClearSavedThemes() {
        uninstallThemes(true);
    }

    private static void uninstallSavedThemes() {
        uninstallThemes(false);
    }

    private static void uninstallThemes(boolean clear) {
        Logger2.info("Validator", "start uninstallTheme");
        ArrayList<String> themeList = ContentLoadingPrefs.getStringList("validationThemePkgList");
        // uninstallThemeList always returns false, so with clear set the saved pref list is
        // removed right after binding starts. The in-memory list keeps driving the chain.
        if (!ContentLoadingPrefs.isEmptyEntryList(themeList) && !uninstallThemeList(themeList) && clear) {
            ContentLoadingPrefs.remove("validationThemePkgList");
        }
    }

    static void destroyTheme() {
        Logger2.info("Validator", "destroyTheme");
        if (themePlatformProxy != null) {
            if (statusListener != null) {
                // Both fields are nulled so that a second destroyTheme call, such as one from a
                // later callback, skips this block.
                themePlatformProxy.unregisterStatusListener(statusListener);
                statusListener = null;
            }
            themePlatformProxy.unbind();
            themePlatformProxy = null;
        }
    }

    private static boolean uninstallThemeList(final ArrayList<String> themeList) {
        Logger2.info("Validator", "start uninstallThemeList : " + themeList.size());
        themePlatformProxy = new ThemePlatformProxy(AppContextHolder.getContext(), new Logger(), new ServiceConnectionListener() {
            @Override
            public void onServiceConnected() {
                (new Handler(Looper.getMainLooper())).post(() -> startThemeStatusListening(themeList));
            }

            private static void startThemeStatusListening(ArrayList themeList) {
                initCompleted = false;
                Logger2.info("Validator", "initStatusListener");
                statusListener = new ThemeStatusListener(themeList);
                if (themePlatformProxy != null && statusListener != null) {
                    themePlatformProxy.registerStatusListener(statusListener);
                    // With a platform already present the chain starts at once. Otherwise it waits
                    // for onComplete or the 2-second timeout below.
                    if (themePlatformProxy.platform != null) {
                        ThemeValidator.uninstallNextTheme(themePlatformProxy, themeList);
                    } else {
                        // Go on anyway if the initialization callback does not arrive in time.
                        (new Handler(Looper.getMainLooper())).postDelayed(() -> handleInitTimeout(themeList), 2000L);
                    }
                } else {
                    Logger2.error("Validator", "themePlatformProxy or statusListener is null");
                    ThemeValidator.destroyTheme();
                }
            }

            private static void handleInitTimeout(ArrayList themeList) {
                // This is skipped when onComplete already set initCompleted, so the two paths do
                // not both start the chain.
                if (!initCompleted) {
                    Logger2.warn("Validator", "timeout. onInitializationCompleted is not called");
                    ThemeValidator.initCompleted = true;
                    ThemeValidator.uninstallNextTheme(themePlatformProxy, themeList);
                }
            }

            @Override
            public void onServiceDisconnected() {
                destroyTheme();
            }

            @Override
            public void onTimeout() {
                destroyTheme();
            }
        });
        themePlatformProxy.bindService();
        return false;
    }

    /**
     * Removes the first entry that contains the package name as a substring and reports whether
     * one was removed. Null or empty names, or no match, give false. For example, "com.a" matches
     * "com.a.b##themes" as well as "com.a##themes".
     */
    static boolean removeSavedDataForTheme(String themePackageName, ArrayList<String> themeList) {
        if (Strings.isNullOrEmpty(themePackageName)) {
            return false;
        } else {
            Logger2.info("Validator", "removeSavedDataForTheme " + themePackageName);
            Iterator iterator = themeList.iterator();

            String savedTheme;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                savedTheme = (String) iterator.next();
            } while (!savedTheme.contains(themePackageName));

            return themeList.remove(savedTheme);
        }
    }

    /**
     * Acts on the head entry only. Its result arrives later through ThemeStatusListener, which
     * then calls back here.
     */
    static void uninstallNextTheme(ThemePlatformProxy platformProxy, ArrayList<String> themeList) {
        Logger2.info("Validator", "uninstallTheme");
        if (themeList.size() <= 0) {
            destroyTheme();
        } else {
            // Saved entries have the form "<package>##<type>".
            String[] array = themeList.get(0).split("##");
            String pkgName = array.length > 0 ? array[0] : null;
            // For "p##t" this gives package "p" and type "t". An entry without "##" keeps the
            // whole string as the package and uses the type "themes".
            String themeType = array.length > 1 ? array[1] : "themes";
            DatabaseManager mDb = DbManagerProvider.getDbManager(AppContextHolder.getContext());
            // A package the database still contains is kept installed. Its entry is dropped and
            // the next one is handled by recursion, one call level per skipped entry.
            if (mDb.containsThemePackage(pkgName)) {
                Logger2.info("Validator", "uninstallTheme removed " + removeSavedDataForTheme(pkgName, themeList));
                uninstallNextTheme(platformProxy, themeList);
            } else if (platformProxy != null) {
                // An applied theme is replaced by applying null for its type instead of being
                // uninstalled directly.
                if (platformProxy.isApplied(themeType, pkgName)) {
                    platformProxy.applyTheme(themeType, null);
                } else {
                    platformProxy.uninstallTheme(themeType, pkgName);
                }
            }

        }
    }
}
