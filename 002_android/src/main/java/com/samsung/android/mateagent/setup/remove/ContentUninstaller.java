/*
 * Removes installed content for one accessory by queuing service-off actions on a LoadingInvoker
 * and passing its progress and result to an UninstallCallback. When the auth contents' lock data
 * has a theme list, startUninstall builds the invoker and queues theme removal, binding the theme
 * service first if no proxy is set. It then queues the buds, auto-launch and lockscreen steps on
 * the same invoker and runs them all with one executeAction. Without themes it builds the invoker
 * and queues only those three steps. prepareLoader must run before any queuing call, and destroy
 * releases the invoker once a final result is reported.
 */
package com.samsung.android.mateagent.setup.remove;

import android.content.Context;

import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.contentLoading.LoadingHelper;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public final class ContentUninstaller {
    private Context mContext;
    private Logger mLogUtil;
    private DatabaseManager mDbManager;
    private UiDataAuthContents authContents;
    private String mSerialNumber;
    /**
     * Proxy handed to the invoker when it is already set; while it is null, loadAndUninstallThemes
     * binds the theme service instead.
     */
    private ThemePlatformProxy contentService = null;
    /**
     * When this is set after theme removal is queued, only that theme action is executed and the
     * other steps are skipped; with no themes, startUninstall returns without doing any work.
     */
    public boolean cancelled = false;
    UninstallCallback mUninstallCallback;
    LoadingInvoker contentLoader;
    /**
     * Sum of finished steps in percent points: 100 per step, or 100 per theme for theme removal.
     * It is added to the running step's progress to get the overall figure.
     */
    int accumulatedProgress;

    public ContentUninstaller(Context mContext, Logger mLogUtil, DatabaseManager mDbManager, UiDataAuthContents authContents, String mSerialNumber, UninstallCallback mUninstallCallback) {
        this.mContext = mContext;
        this.mLogUtil = mLogUtil;
        this.mDbManager = mDbManager;
        this.authContents = authContents;
        this.mSerialNumber = mSerialNumber;
        this.mUninstallCallback = mUninstallCallback;
    }

    /**
     * Builds a fresh invoker, then queues theme removal either at once with the existing proxy or
     * after the theme service connects.
     */
    private void loadAndUninstallThemes() {
        prepareLoader(true);

        if (contentService != null) {
            contentLoader.themeProxy = contentService;
            uninstallThemes();
            if (cancelled) {
                // Runs just the queued theme removal; the buds, auto-launch and lockscreen steps
                // are never queued.
                contentLoader.executeAction();
                return;
            }
            // Passing false keeps the invoker built above, so the theme action already queued on
            // it runs together with the other steps.
            uninstall(false);
        }
        else {
            // A failed or dropped connection before connecting reports a failed result to
            // mUninstallCallback.
            contentLoader.bindThemeService(new ServiceConnectionListener() {
                // Set on connection so that a later disconnect or timeout does not report failure
                // for an uninstall that is already under way.
                private boolean connected = false;

                @Override
                public final void onTimeout() {
                    if (!connected) {
                        sendBindFailed();
                    }
                }

                @Override
                public final void onServiceDisconnected() {
                    if (!connected) {
                        sendBindFailed();
                    }
                }

                @Override
                public final void onServiceConnected() {
                    connected = true;
                    uninstallThemes();
                    if (cancelled) {
                        contentLoader.executeAction();
                        return;
                    }
                    uninstall(false);
                }
            });
        }
    }

    /**
     * isPreparing true builds a new invoker; callers that already queued work on the current
     * invoker pass false to keep it.
     */
    void uninstall(boolean isPreparing) {
        prepareLoader(isPreparing);
        uninstallContent();
    }

    private void sendBindFailed() {
        Logger.d("UninstallContent", "theme service not connected");
        if (mUninstallCallback != null) {
            mUninstallCallback.onFinished(false);
        }
        destroy();
    }

    /**
     * With no themes and cancelled set, this returns without ever calling the callback.
     */
    public void startUninstall() {
        Logger.d("UninstallContent", "startUninstallContent()");
        if (authContents.lockData.hasThemeList()) {
            loadAndUninstallThemes();
            return;
        }
        if (cancelled) {
            return;
        }
        uninstall(true);
    }

    /**
     * Creates the invoker with a listener that turns per-service progress into one overall
     * percentage and reports the final result. When isPreparing is false it does nothing, so the
     * previous invoker and its queue are kept.
     */
    private void prepareLoader(boolean isPreparing) {
        if (!isPreparing) {
            return;
        }
        ContentLoadingCallback callback = new ContentLoadingCallback() {
            @Override
            public final void onStart(int code, String message) {
            }

            @Override
            public final void onError(int code, int subErr) {
                Logger.d("UninstallContent", "onError :: %d, %d", code, subErr);
                // Any single error ends the whole uninstall: failure is reported and the invoker
                // is destroyed.
                sendFailedCallback();
                destroy();
            }

            @Override
            public final void onProgress(int serviceType, int progress) {
                if (progress % 10 == 0) {
                    Logger.d("UninstallContent", "onProgress : " + serviceType + " : " + progress);
                }
                // Each theme counts as a separate content item in the overall progress
                int divisor;
                // The divisor is the number of queued actions (at least 1) plus one slot for each
                // theme beyond the first, using getLimit(7) for the theme service type. For
                // example, 3 actions including a 4-theme removal give 3 + 3 = 6.
                if (contentLoader != null) {
                    divisor = contentLoader.actionCount;
                    if (divisor <= 0) {
                        divisor = 1;
                    }
                    int themeCount = contentLoader.getLimit(7);
                    if (themeCount > 1) {
                        divisor = (themeCount - 1) + divisor;
                    }
                } else {
                    divisor = 1;
                }
                // Integer division truncates. With 300 accumulated, a step at 50 and a divisor of
                // 6, the result is 350 / 6 = 58.
                int totalProgress = (accumulatedProgress + progress) / divisor;
                if (progress % 10 == 0) {
                    Logger.d("UninstallContent", "%d = (%d + %d) / %d",
                             totalProgress,
                             progress, accumulatedProgress, divisor);
                }
                sendProgressCallback(totalProgress);
            }

            @Override
            public final void onSuccess(int serviceType) {
                Logger.d("UninstallContent", "onSuccess : " + serviceType);
                // Service type 0 marks completion of the whole run: progress is forced to 100,
                // success is reported and the invoker is released.
                if (serviceType == 0) {
                    sendProgressCallback(100);
                    sendSuccessCallback();
                    destroy();
                } else if (serviceType != 7) {
                    accumulatedProgress += 100;
                } else {
                    // Theme removal (type 7) adds 100 for each of its getLimit items, or 100 if
                    // the limit is not positive. This matches the extra divisor slots above; a
                    // limit of 1 adds no slot and 100 points.
                    int i = 1;
                    if (contentLoader != null) {
                        int s = contentLoader.getLimit(serviceType);
                        if (s > 0) {
                            i = s;
                        }
                    }
                    accumulatedProgress += i * 100;
                }
            }

            @Override
            public final void onCancelled(int serviceType) {
            }

            private void sendProgressCallback(int progress) {
                if (mUninstallCallback != null) {
                    mUninstallCallback.onProgress(progress);
                }
            }

            private void sendSuccessCallback() {
                Logger.d("UninstallContent", "sendSuccessCallback()");
                if (mUninstallCallback != null) {
                    mUninstallCallback.onFinished(true);
                }
            }

            private void sendFailedCallback() {
                Logger.d("UninstallContent", "sendFailedCallback()");
                if (mUninstallCallback != null) {
                    mUninstallCallback.onFinished(false);
                }
            }
        };

        // The invoker shares this uninstaller's logger and database manager and reports through
        // the listener built above.
        contentLoader = new LoadingInvoker(mContext, mSerialNumber);
        contentLoader.mLogUtil = mLogUtil;
        contentLoader.mDbManager = mDbManager;
        contentLoader.listener = callback;
    }

    void uninstallThemes() {
        Logger.d("UninstallContent", "uninstallTheme");
        // Flattens every theme of every group into one list, so a single type-7 request covers all
        // of them; a null or empty group list queues nothing.
        List<UiDataThemeGroup> lMmaxpThemeList = authContents.lockData.getAllThemeGroups();
        if (lMmaxpThemeList != null && !lMmaxpThemeList.isEmpty()) {
            ArrayList<UiDataTheme> themes = new ArrayList<>();
            for (UiDataThemeGroup group : lMmaxpThemeList) {
                themes.addAll(group.themes);
            }
            contentLoader.loadThemeForCurrentDevice(7, themes, true);
        } else {
            Logger.d("UninstallContent", "theme list is empty");
        }
    }

    /**
     * These requests only queue work. Nothing runs until executeAction().
     */
    private void uninstallContent() {
        Logger.d("UninstallContent", "uninstallContent");
        uninstallBuds2();
        uninstallAutoLaunch();
        uninstallLockscreen2();
        // Starts every queued step, including any theme removal queued earlier on the same
        // invoker.
        contentLoader.executeAction();
    }

    private void uninstallBuds2() {
        Logger.d("UninstallContent", "uninstallBuds()");
        // Each step is queued only when the auth contents show that kind of content, so only these
        // steps count in the progress divisor.
        if (authContents.hasShortcuts()) {
            contentLoader.loadBuds(LoadingHelper.LOADING_TYPE.SERVICE_OFF, mSerialNumber);
        }
    }

    private void uninstallAutoLaunch() {
        Logger.d("UninstallContent", "uninstallAutoLaunch");
        if (authContents.hasSelectedApp()) {
            contentLoader.loadAutoLaunch(LoadingHelper.LOADING_TYPE.SERVICE_OFF, mSerialNumber, (String) null);
        }
    }

    private void uninstallLockscreen2() {
        Logger.d("UninstallContent", "uninstallLockscreen()");
        if (authContents.hasWallpaper()) {
            contentLoader.loadLockscreen(LoadingHelper.LOADING_TYPE.SERVICE_OFF, mSerialNumber, false);
        }
    }

    /**
     * Entry point with the same behaviour as startUninstall.
     */
    public final void execute() {
        startUninstall();
    }

    /**
     * onProgress receives the overall percentage; onFinished gets true after the completion event,
     * or false on an error or a failed theme bind.
     */
    public static interface UninstallCallback {
        void onProgress(int progress);

        void onFinished(boolean success);
    }

    /**
     * Does nothing before prepareLoader has created an invoker.
     */
    public final void destroy() {
        if (contentLoader != null) {
            contentLoader.destroy();
        }
    }
}
