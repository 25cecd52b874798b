/*
 * Runs the accessory setup loading screen as a numbered step sequence in processStep. Each step
 * either hands work to the LoadingInvoker and waits for its onSuccess or onError callback, or
 * moves straight to another step. A LoadingTimer meanwhile animates progress, step messages and
 * background images. Three bus-subscribed onDataReceived handlers supply install lists,
 * requirement flags and backgrounds before the steps use them, and lifecycle calls toggle bits in
 * mState that gate step processing. Setup completes only after the last step has set FINISHING and
 * the timer has set isFinished; it then posts a notification when stopped, or runs completeSetup
 * on an executor thread.
 */
package com.samsung.android.mateagent.setup.wizard.loading;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.contentLoading.LoadingHelper;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.mateagent.setup.datasource.model.SetupState;
import com.samsung.android.mateagent.setup.datasource.AccountService;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.setup.remove.ContentUninstaller;
import com.samsung.android.mateagent.setup.update.UpdateTrigger;
import com.samsung.android.mateagent.setup.wizard.SetupCompleteControl;
import com.samsung.android.mateagent.setup.wizard.SetupTrigger;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadingPresenter implements ContentLoadingCallback, Loading.Presenter, LoadingTimer.LoadingTimerCallback {
    /**
     * Error codes passed to onError. The first two are folded into ERROR_TIME_OUT_INSTALL and also
     * set AGENT_ONLY; onFailed sets AGENT_ONLY only for 703.
     */
    static final int BT_DISCONNECTED = -10;
    static final int ERROR_NETWORK_DISABLE = -4;
    static final int ERROR_TIME_OUT_INSTALL = 703;
    private static final String TAG = "LoadingPresenter";
    // Bits kept in mState
    private static final int STOPPED = 0x1;
    /**
     * Set by refresh and cleared by destroy2. While set, start and resume return early, canProceed
     * blocks steps below 1029, and error dialogs are not scheduled.
     */
    private static final int DETACHED = 0x10;
    /**
     * Set by timeout, disconnect and network errors. Makes resume return before any step runs,
     * until reset clears it.
     */
    private static final int AGENT_ONLY = 0x100;
    /**
     * Set by showCompletionNotification and never cleared in this class. From then on, processStep
     * and onFinish both go straight back to showCompletionNotification.
     */
    private static final int FINISHING = 0x1000;
    /**
     * Set by onError; only reset reads and clears it.
     */
    private static final int ABNORMAL_TERMINATED = 0x2000;
    public final Loading.View view;
    public UiDataAuthContents authContents;
    /**
     * Copied from isForceUpdateRequired in the init data; this class doesn't read it.
     */
    public boolean isInstallRequired;
    /**
     * False on a first start, set to true on a restart, and otherwise holds the negated result of
     * complete2, or true when the theme invoker is missing.
     */
    public boolean setupFailed;
    final Logger mLogUtil;
    SetupState setupState;
    public LoadingInvoker loadingInvoker;
    /**
     * Last step processStep was asked to run. It starts at 1000, so resume and destroy2 re-enter
     * the step that was in progress.
     */
    public int currentStep; public LoadingTimer loadingTimer;
    /**
     * Set by onFinish once the first countdown ends. Completion waits for this, and restartTimer
     * uses the short 5000 ms period after it.
     */
    public boolean isFinished = false;
    /**
     * Bit set of the STOPPED, DETACHED, AGENT_ONLY, FINISHING and ABNORMAL_TERMINATED flags,
     * changed only through addState and removeState.
     */
    private int mState;
    public final SetupCompleteControl setupCompleteControl; private final AccessoryData mAccessoryData;
    private EventManager taskChecker;
    private DatabaseManager dbManager = null;
    private Context mContext;
    /**
     * Image backgrounds from SetupState. This is null while video backgrounds are used or before
     * the data arrives, and onTick and onFinish skip image rotation in that case.
     */
    private List<String> backgroundPaths = null;
    private ArrayList<UiDataTheme> themeList;
    /**
     * Index into themeList of the theme applied at step 1029. It is only updated when a default
     * theme is found, so it otherwise keeps its previous value, which is 0 at first.
     */
    private int selectedThemeIndex;
    /**
     * Position in backgroundPaths of the image shown. It is reset to 0 on new SetupState data, and
     * restartTimer also uses it.
     */
    private int backgroundIndex;
    private BitFlagHelper bitFlagHelper;
    private final AccountService marketingUpdater;
    private final WifiChecker setupStore;
    private boolean isAppInstallRequired = false;
    /**
     * Defaults to true until init data arrives, so app installs are treated as direct unless the
     * data says otherwise.
     */
    private boolean isDirectAppInstall = true;
    private boolean isThemeReady = false;
    private boolean needsSetupSync;
    private boolean isThemeInstallRequired = false;
    private boolean isWatchInstallRequired = false;
    private boolean isBudsRequired = false;
    private boolean isBackgroundVideo = false;
    /**
     * Ordered message codes, one per progress band. onTick picks the entry for the current
     * progress, so the list must hold at least the 1001 entry before dividing by its size.
     */
    private ArrayList<Integer> progressSteps = new ArrayList<>();
    /**
     * Parallel to installUrls and installHashes: entry i of each list describes the same app. All
     * three are read at installIndex in step 1012.
     */
    private List<String> installPackages = null;
    private List<String> installUrls = null;
    private List<String> installHashes = null;
    /**
     * Next direct-install app to fetch. -1 means no direct install was set up; step 1015
     * increments it, and advanceStep stops once it reaches the package count.
     */
    private int installIndex = -1;
    private InitDataState setupInit;
    /**
     * Index of the last progressSteps message shown, so onTick shows each message once. It is set
     * to the list size after the finishing message.
     */
    private int lastShownStep;
    /**
     * Chooses between a fresh preparation path (prepareLoading, then runSetupUpdate) and
     * re-entering currentStep in start and resume.
     */
    private boolean isFirstStart;

    /**
     * Registers itself as the view's presenter and as the timer's callback, so timer ticks reach
     * onTick and onFinish here. The database manager is resolved once from the context.
     */
    public LoadingPresenter(Context context, Loading.View view, AccessoryData data,
                            SetupCompleteControl setupCompleteControl, AccountService marketingUpdater,
                            WifiChecker setupStore, Logger logUtil, LoadingTimer loadingTimer,
                            BitFlagHelper bitFlagHelper, EventManager taskChecker, boolean isFirstStart) {
        this.view = view;
        this.view.setPresenter(this);
        mContext = context;
        dbManager = DbManagerProvider.getDbManager(mContext);
        mAccessoryData = data;
        this.setupCompleteControl = setupCompleteControl;
        this.marketingUpdater = marketingUpdater;
        this.setupStore = setupStore;
        mLogUtil = logUtil;
        this.loadingTimer = loadingTimer;
        this.loadingTimer.callback = this;
        currentStep = 1000;
        this.bitFlagHelper = bitFlagHelper;
        this.isFirstStart = isFirstStart;
        this.taskChecker = taskChecker;
    }

    /**
     * Requires init data from onDataReceived(InitDataState), because setupInit's fields are read
     * here. After updating the setup content, it asks the fragment to finish one second later.
     */
    private void runSetupUpdate() {
        UpdateTrigger.updateContentForSetup(mContext, mAccessoryData, setupInit.locationSupported,
                setupInit.isThemeRequired, setupInit.cpUrlPP, setupInit.cpUrlTnC);

        // Posted to the main looper because finishing the fragment touches UI, while callers such
        // as start may run on other threads.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            finishLoadingFragment();
        }, 1000L);
    }

    /**
     * The view must actually be a LoadingFragment; the cast fails otherwise.
     */
    private void finishLoadingFragment() {
        LoadingFragment loadingFragment = ((LoadingFragment) view);
        loadingFragment.onFinishRequested();
    }

    /**
     * Entry point for the setup run. It does nothing while stopped or detached. On a first start
     * it checks connectivity and triggers the content update; otherwise it restarts the timer and
     * re-enters the saved step.
     */
    @Override
    public final void start() {
        Logger.info(TAG, "start()");
        if (hasState(LoadingPresenter.STOPPED) || hasState(LoadingPresenter.DETACHED)) {
            return;
        }

        // While the setup wizard is active for this accessory's service id and serial, the update
        // service is stopped first.
        if (dbManager.isSetupWizardActive(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState))) {
            UpdateTrigger.stopUpdateService(mContext);
        }

        if (isFirstStart) {
            new Handler(Looper.getMainLooper()).post(this::hideLoadingMessage);
            setupFailed = false;
            if (prepareLoading()) {
                runSetupUpdate();
            }
        } else {
            // The restart path flags the run as failed before re-entering the step; completeSetup
            // later overwrites this with complete2's result.
            setupFailed = true;
            restartTimer();
            processStep(currentStep);
        }
    }

    /**
     * Runs on the main looper via start, because it changes the visibility of a fragment view.
     */
    private void hideLoadingMessage() {
        LoadingFragment loadingFragment = (LoadingFragment) view;
        Logger.debug("LoadingFragment", "hideLoadingMessage()");
        if (loadingFragment.messageText != null) {
            loadingFragment.messageText.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * Only marks the presenter as stopped. Running steps continue, but showCompletionNotification
     * then shows a notification instead of completing setup.
     */
    @Override
    public final void pause() {
        Logger.info(TAG, "pause()");
        addState(LoadingPresenter.STOPPED);
    }

    /**
     * Clears STOPPED and then repeats start's path, except that it doesn't hide the message or
     * restart the timer. It is blocked by AGENT_ONLY as well as DETACHED.
     */
    @Override
    public final void resume() {
        Logger.info(TAG, "resume()");
        removeState(LoadingPresenter.STOPPED);

        if (hasState(LoadingPresenter.AGENT_ONLY) || hasState(DETACHED)) {
            return;
        }
        if (dbManager.isSetupWizardActive(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState))) {
            UpdateTrigger.stopUpdateService(mContext);
        }

        if (isFirstStart) {
            if (prepareLoading()) {
                runSetupUpdate();
            }
        } else {
            processStep(currentStep);
        }
    }

    /**
     * Acts as reattach despite its name: it clears DETACHED, re-enters the saved step unless
     * stopped, and resumes the timer that refresh paused.
     */
    @Override
    public final void destroy2() {
        Logger.info(TAG, "attached()");
        removeState(LoadingPresenter.DETACHED);
        if (!hasState(LoadingPresenter.STOPPED)) {
            processStep(currentStep);
        }
        loadingTimer.resume();
    }

    /**
     * Acts as detach despite its name: it sets DETACHED, pauses the timer and disposes the
     * invoker, so a step in flight won't call back.
     */
    @Override
    public final void refresh() {
        Logger.info(TAG, "detached()");
        addState(LoadingPresenter.DETACHED);
        // Pause the running timer
        LoadingTimer loadingTimer = this.loadingTimer;
        // Pauses by hand: it cancels and drops the countdown and marks the timer paused, so
        // processStep and destroy2 later call loadingTimer.resume.
        if (loadingTimer.running && !loadingTimer.paused) {
            if (loadingTimer.countDownTimer == null) {
                Logger.warn("LoadingTimer", "Timer is null");
            } else {
                loadingTimer.paused = true;
                loadingTimer.countDownTimer.cancel();
                loadingTimer.countDownTimer = null;
            }
        }
        if (this.loadingInvoker != null) {
            this.loadingInvoker.dispose();
        }
    }

    /**
     * Retry after an error. It resets the progress UI, disposes the invoker, clears the error bits
     * and calls start again, which still returns at once if STOPPED or DETACHED is set.
     */
    @Override
    public final void reset() {
        Logger.info(TAG, "retry()");
        this.view.showNetworkDialog();
        this.view.updateProgress(0);
        this.view.showLoadingMessage(1001);
        if (this.loadingInvoker != null) {
            this.loadingInvoker.dispose();
        }

        if (hasState(ABNORMAL_TERMINATED)) {
            removeState(ABNORMAL_TERMINATED);
        }
        removeState(AGENT_ONLY);

        // A retry from theme apply or later goes back to theme download at 1025, because applying
        // needs the themeList that 1025 builds.
        if (currentStep >= 1029) {
            currentStep = 1025;
        }

        start();
    }

    /**
     * Stores the init data and derives the install mode. installIndex becomes 0 only for direct
     * installs the accessory supports, so step 1012 can start at the first package.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(InitDataState initData) {
        Logger.info(TAG, "onDataReceived() SetupInit");
        setupInit = initData;
        setupCompleteControl.setupInfo = initData;
        isAppInstallRequired = initData.isAppInstallRequired;
        isInstallRequired = initData.isForceUpdateRequired;
        isDirectAppInstall = initData.isDirectAppInstall;
        needsSetupSync = initData.locationSupported;
        if (isAppInstallRequired && isDirectAppInstall && AccessoryData.InternalState.isAppInstallSupported(mAccessoryData.internalState)) {
            installIndex = 0;
        }
        if (initData.isMultiResolutionSupported) {
            AccessoryData.AccessoryDataBuilder.setNew(mAccessoryData, (initData.isMultiResolutionSupported) ? 1 : 0);
        }
        Logger.verbose(TAG, " - mIsAppInstallRequired: %s", isAppInstallRequired);
        Logger.verbose(TAG, " - mIsDirectAppInstall: %s", isDirectAppInstall);
        Logger.verbose(TAG, " - app install required: %s", initData.installAppCount);
    }

    /**
     * A null state is ignored. Video mode gives the first video path to the view; image mode keeps
     * the whole image list for rotation by onTick and onFinish, and shows the first image.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(SetupState setupState) {
        this.setupState = setupState;
        if (this.setupState != null) {
            Logger.info(TAG, "onDataReceived() " + Logger.mask(this.setupState.toString()));
            isBackgroundVideo = this.setupState.isVideoBackground;
            view.setVideoBackground(isBackgroundVideo);
            if (isBackgroundVideo) {
                List<String> backgroundVideoPaths = this.setupState.bgVideoPathList;
                if (backgroundVideoPaths == null || backgroundVideoPaths.size() == 0) {
                    Logger.error(TAG, "Background Video not available.");
                } else {
                    view.setVideoPath(backgroundVideoPaths.get(0));
                }
            } else {
                this.backgroundPaths = this.setupState.bgImagePathList;
                if (this.backgroundPaths == null || this.backgroundPaths.size() == 0) {
                    Logger.error(TAG, "Background Images not available.");
                } else {
                    backgroundIndex = 0;
                    for (String path : this.backgroundPaths) {
                        Logger.debug(TAG, "path : " + Logger.mask(path));
                    }
                    view.setImagePath(this.backgroundPaths.get(backgroundIndex));
                }
            }
        }
    }

    /**
     * Takes the auth contents, copies their flags into the accessory state, and derives the watch,
     * buds and theme requirement flags before rebuilding progressSteps.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(UiDataAuthContents uiData) {
        Logger.info(TAG, "onDataReceived() for UiDataAuthContents");
        authContents = uiData;
        setupCompleteControl.mUiDataAuth = uiData;

        AccessoryData mAccessoryData = this.mAccessoryData;
        long accessory_flag;
        accessory_flag = uiData.getFlags();
        if (mAccessoryData != null) {
            // The long flags are narrowed to int, so only the low 32 bits reach the accessory
            // state.
            AccessoryData.InternalState.setFlags(AccessoryData.getInternalState(mAccessoryData), (int) accessory_flag);
        }
        isWatchInstallRequired = authContents.hasLockItems();
        isBudsRequired = authContents.hasShortcuts();
        isThemeInstallRequired = authContents.hasContents();

        Logger.verbose(TAG, " - mIsWatchInstallRequired: %s", isWatchInstallRequired);
        Logger.verbose(TAG, " - mIsBudsRequired: %s", isBudsRequired);
        Logger.verbose(TAG, " - mIsThemeInstallRequired: %s", isThemeInstallRequired);

        // Install lists and the launch info are taken only from completed contents; otherwise the
        // lists keep their previous values.
        if (uiData.isCompleted()) {
            installPackages = authContents.lockData.getPackageNames();
            installUrls = authContents.lockData.getItemNames();
            installHashes = authContents.lockData.getItemDescriptions();

            AppLinkInfo appLinkInfo = uiData.lockData.getAppLaunchInfo();
            AccessoryData mAccessoryData1 = this.mAccessoryData;
            if (mAccessoryData1 != null) {
                AccessoryData.InternalState.setDeviceModel(AccessoryData.getInternalState(mAccessoryData1), appLinkInfo);
            }
        }
        buildProgressSteps();
    }

    /**
     * Example: with a supported direct app install and watch items, the list becomes [1001, 1012,
     * 1020, 1024]; adding themes appends 1025 and 1029. onTick maps progress bands onto this
     * order.
     */
    private void buildProgressSteps() {
        progressSteps.clear();
        progressSteps.add(1001);
        if (isAppInstallRequired && isDirectAppInstall) {
            if (AccessoryData.InternalState.isAppInstallSupported(mAccessoryData.internalState)) {
                progressSteps.add(1012);
            }
        }
        if (isWatchInstallRequired) {
            progressSteps.add(1020);
            progressSteps.add(1024);
        }
        if (isThemeInstallRequired) {
            progressSteps.add(1025);
            progressSteps.add(1029);
        }
    }

    /**
     * Sends the stored marketing sign-in value with the accessory's resource id. The onError
     * callback, whatever its name, stores the same value through setAutoUpdateEnabled, while
     * onFailure only logs.
     */
    final void requestMarketingInfo() {
        boolean isSignIn = MatePreference.getInstance().getBoolean(SettingPreferenceKeys.KEY_MARKETING_INFO_SERVER_VALUE, false);
        ServiceCallbacks.ErrorListener resultListener = new ServiceCallbacks.ErrorListener() {
            @Override
            public final void onError(String result) {
                setupStore.setAutoUpdateEnabled(isSignIn);
            }

            @Override
            public final void onFailure(String message, int httpStatus, long detailCode, String detailMsg) {
                mLogUtil.error(TAG, "Marketing information update fail, httpStatus = " + httpStatus + " detailCode = " + detailCode + " detailMsg : " + detailMsg);
            }
        };
        marketingUpdater.updateResInfo(isSignIn, AccessoryData.InternalState.getResourceId(mAccessoryData.internalState), resultListener);
    }

    /**
     * Runs on an executor thread from showCompletionNotification. It records the complete state,
     * then either launches the theme service when feature bit 4 is set on the new or connected
     * accessory, or finishes directly, first uninstalling the old accessory's contents when its
     * service differs.
     */
    private void completeSetup() {
        Logger.info(TAG, "setupCompleted() ");
        if (needsSetupSync) {
            setupStore.setSerialNumber(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
        }

        SetupCompleteState state;

        // INSTALL_APP_REQUIRED covers only installs that are not direct; direct installs were
        // already done in step 1012.
        if (authContents != null && authContents.lockData.getPackageNames() != null && isAppInstallRequired
                && !isDirectAppInstall && AccessoryData.InternalState.isAppInstallSupported(mAccessoryData.internalState)) {
            state = SetupCompleteState.INSTALL_APP_REQUIRED;
        } else {
            state = SetupCompleteState.COMPLETED;
        }

        AccessoryData.AccessoryDataBuilder.setSetupCompleteState(mAccessoryData, state);
        boolean needSetTheme = BitFlagHelper.hasBit4(AccessoryData.InternalState.getFeatureFlags(mAccessoryData.internalState));
        AccessoryData connectedAccessory = setupStore.getAccessoryData();
        if (connectedAccessory != null) {
            if (BitFlagHelper.hasBit4(AccessoryData.InternalState.getFeatureFlags(connectedAccessory.internalState))) {
                needSetTheme = true;
            }
        }
        // complete2's result decides success; on failure the accessory is unregistered by
        // reportSetupFailure.
        setupFailed = !setupCompleteControl.complete2(state);
        if (!setupFailed) {
            if (needSetTheme) {
                // The theme path needs the invoker created by the step sequence; without it the
                // run is reported as failed.
                if (loadingInvoker == null) {
                    Logger.error(TAG, "Illegal access. Invoker is null");
                    setupFailed = true;
                    reportSetupFailure();
                    return;
                }
                Logger.debug(TAG, "Start Loading Theme");
                String targetSerialNumber = null;
                if (connectedAccessory != null) {
                    targetSerialNumber = AccessoryData.InternalState.getSerialNumber(connectedAccessory.internalState);
                }
                // The package is passed only after step 1026 has marked the theme ready; otherwise
                // null is passed.
                String themePkgName = !isThemeReady ? null : authContents.getTheme().packageName;

                List<String> packages = (isAppInstallRequired && !isDirectAppInstall && AccessoryData.InternalState.isAppInstallSupported(mAccessoryData.internalState)) ? installPackages : null;

                // If the theme service doesn't start, this returns without reporting completion or
                // requesting marketing info.
                if (!view.launchTheme(mAccessoryData, themePkgName, packages, targetSerialNumber)) {
                    Logger.error(TAG, "failed to start loading theme service");
                    return;
                }
                requestMarketingInfo();
                view.onSetupComplete(true, true);
            } else {
                // Set only when an uninstall was started. In that case the marketing request and
                // view completion move into the uninstaller's callback.
                boolean uninstallResult = false;
                if (connectedAccessory != null) {
                    String connectedAccessorySerialNumber = AccessoryData.InternalState.getSerialNumber(connectedAccessory.internalState);
                    int service_id_prev = AccessoryData.InternalState.getServiceId(connectedAccessory.internalState);
                    int service_id_new = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
                    // Uninstalling happens only when the connected accessory has a serial number
                    // and its service id differs from the new one.
                    if (!com.google.common.base.Strings.isNullOrEmpty(connectedAccessorySerialNumber) && service_id_new != service_id_prev) {
                        UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(mContext,
                                AccessoryData.InternalState.getServiceId(connectedAccessory.internalState), null, mLogUtil,
                                new PreferenceStoreImpl());

                        // Content is uninstalled only when requestLocalSync on the previous
                        // service's contents returns 700.
                        if (uiDataAuthContents.requestLocalSync() == 700) {
                            new ContentUninstaller(mContext, mLogUtil,
                                    dbManager, uiDataAuthContents,
                                    AccessoryData.InternalState.getSerialNumber(connectedAccessory.internalState),
                                    new ContentUninstaller.UninstallCallback() {
                                        @Override
                                        public final void onProgress(int progress) {
                                            mLogUtil.debug("LoadingPresenter", "onUninstallProgress :: " + progress);
                                        }

                                        @Override
                                        public final void onFinished(boolean result) {
                                            mLogUtil.debug("LoadingPresenter", "onUninstallResult :: " + result);
                                            // Completion continues on the main looper whatever
                                            // result the uninstall reports.
                                            new Handler(Looper.getMainLooper()).post(this::resumeAfterUninstall);
                                        }

                                        private void resumeAfterUninstall() {
                                            requestMarketingInfo();
                                            if (!setupState.hasWelcomeImagePath()) {
                                                view.onSetupComplete(true, false);
                                            } else {
                                                view.scheduleChangeFragment();
                                            }
                                        }
                                    }).startUninstall();
                            uninstallResult = true;
                        }
                    }
                }

                // Finishes directly: without a welcome image setup completes at once; with one,
                // the view schedules a fragment change.
                if (!uninstallResult) {
                    requestMarketingInfo();
                    if (!setupState.hasWelcomeImagePath()) {
                        view.onSetupComplete(true, false);
                    } else {
                        view.scheduleChangeFragment();
                    }
                }
            }
        } else {
            Logger.error(TAG, "setup complete failed");
            reportSetupFailure();
        }
    }

    /**
     * Unregisters the accessory and tells the view that setup failed.
     */
    private void reportSetupFailure() {
        setupCompleteControl.unregisterAccessory2();
        view.onSetupComplete(false, false);
    }

    /**
     * Called when the last step is reached and again from onFinish. Setting FINISHING makes the
     * timer's end call back here, so the real work runs only once isFinished is true.
     */
    private void showCompletionNotification() {
        view.dismissAllDialogs();
        addState(LoadingPresenter.FINISHING);
        if (isFinished) {
            loadingTimer.stop();
            // While stopped, only a notification is shown, in priority order: theme ready, then
            // direct app installed, then watch items, else no APK.
            if (hasState(LoadingPresenter.STOPPED)) {
                if (isThemeReady) {
                    view.showNotification(NotificationType.READY_TO_INSTALL_THEMES);
                } else if (installIndex >= 0) {
                    view.showNotification(NotificationType.INSTALL_COMPLETE_APK);
                } else if (isWatchInstallRequired) {
                    view.showNotification(NotificationType.INSTALL_COMPLETE_APK);
                } else {
                    view.showNotification(NotificationType.INSTALL_COMPLETE_NO_APK);
                }
            } else if (!hasState(LoadingPresenter.STOPPED) && !hasState(LoadingPresenter.DETACHED)) {
                LoadingPresenter presenter = this;
                ExecutorProvider.getInstance().getExecutor().execute(() -> presenter.completeSetup());
            }
        }
    }

    /**
     * Ends the run: it stops the timer, shows the error dialog unless detached, and marks the
     * abnormal end that reset later clears.
     */
    private void onError(int errorCode) {
        Logger.error(TAG, "onError: " + String.valueOf(errorCode));
        // Disconnect, network and timeout errors are reported to the view as 703, and they block
        // resume through AGENT_ONLY.
        if ((errorCode == BT_DISCONNECTED) || (errorCode == ERROR_NETWORK_DISABLE) || (errorCode == ERROR_TIME_OUT_INSTALL)) {
            addState(AGENT_ONLY);
            errorCode = ERROR_TIME_OUT_INSTALL;
        }

        loadingTimer.stop();
        if (!hasState(LoadingPresenter.DETACHED)) {
            view.scheduleErrorDialog(errorCode);
        }
        addState(ABNORMAL_TERMINATED);
        view.showAbnormalTerminate();
    }

    /**
     * Runs before every step through canProceed. Without Wi-Fi or mobile data it reports error 1,
     * and when isPolicyRequired is false it reports error 0; each returns false, so no step runs.
     */
    private boolean prepareLoading() {
        if (!setupStore.isWifiConnected() && !setupStore.isMobileDataConnected()) {
            onError(1);
            return false;
        } else {
            view.onLoadingStep(1);
            if (!marketingUpdater.isPolicyRequired()) {
                onError(0);
                return false;
            }
            view.showNetworkDialog();
        }
        return true;
    }

    /**
     * Gates each processStep pass: connectivity, attachment, a live setup activity, and the event
     * manager still owning this accessory. If another accessory owns the task, the wizard activity
     * is finished.
     */
    private boolean canProceed(int step) {
        if (!prepareLoading()) {
            return false;
        }

        // While detached, only the theme apply steps (1029 and up) may continue.
        if (hasState(LoadingPresenter.DETACHED) && step < 1029) {
            return false;
        }

        if (SetupTrigger.getInstance().activity == null) {
            Logger.error(TAG, "Setupwizard is destroyed.");
            return false;
        }

        if (!taskChecker.isWorkingOn(mAccessoryData)) {
            Logger.error(TAG, "Illegal Access. This is not working Task");
            SetupTrigger trigger = SetupTrigger.getInstance();
            if (trigger.activity != null) {
                trigger.activity.finish();
            }
            return false;
        }

        return true;
    }

    // Steps: 1000-1002 accessory, 1012-1015 app install, 1020-1024 service,
    // 1025-1026 theme download, 1029-1033 theme apply.
    private void processStep(int step) {
        // Steps that only lead to another step reassign step and loop instead of recursing; steps
        // that start invoker work return and resume later through onSuccess.
        for (;;) {
            Logger.info(TAG, "process : " + step);

            // Once finishing, any step request is redirected to completion, so late callbacks
            // don't restart work.
            if (hasState(LoadingPresenter.FINISHING)) {
                showCompletionNotification();
                return;
            }
            // Recorded before the gate checks, so a blocked step is retried by resume or destroy2.
            this.currentStep = step;

            if (!canProceed(step)) {
                loadingTimer.stop();
                return;
            }

            // Restarts a stopped timer, for example after onError, and resumes one paused by
            // refresh, before the step's work begins.
            if (!loadingTimer.running) {
                restartTimer();
            }

            if (loadingTimer.paused) {
                loadingTimer.resume();
            }

            // Applies the single theme chosen in step 1025 as invoker type 8; onSuccess type 8
            // then continues at 1030.
            if (step == 1029) {
                if (!loadingInvoker.isRunning()) {
                    ArrayList<UiDataTheme> targetList = new ArrayList<>();
                    targetList.add(themeList.get(selectedThemeIndex));
                    loadingInvoker.loadThemeForCurrentDevice(8, targetList, false);
                    loadingInvoker.executeAction();
                }
                return;
            }
            if (step == 1030) {
                step = 1033;
                continue;
            }

            switch (step) {
                case 1000:
                    step = 1001;
                    continue;
                case 1001:
                    if (!loadingInvoker.isRunning()) {
                        loadingInvoker.loadContent(mAccessoryData);
                        loadingInvoker.executeAction();
                    }
                    return;
                case 1002:
                    advanceStep();
                    return;
                case 1012:
                    // All three install lists must be non-empty and installIndex set, or the run
                    // fails with 10005.
                    if (ListUtil.isEmpty(installPackages)
                            || ListUtil.isEmpty(installUrls)
                            || ListUtil.isEmpty(installHashes) || installIndex < 0) {
                        onFailed(10005L);
                        return;
                    }
                    if (!loadingInvoker.isRunning()) {
                        loadingInvoker
                                .loadApk(installPackages.get(installIndex), installUrls.get(installIndex),
                                        installHashes.get(installIndex));
                        loadingInvoker.executeAction();
                    }
                    return;
                case 1013:
                    step = 1014;
                    continue;
                case 1014:
                    return;
                case 1015:
                    // Moves to the next package before advanceStep. Example with two packages:
                    // index 0 → 1012 → 1015 → 1 → 1012 → 1015 → 2, then advanceStep sees 2 == size
                    // and clears the install flag.
                    installIndex++;
                    advanceStep();
                    return;
                case 1020:
                    if (!loadingInvoker.isRunning()) {
                        loadingInvoker
                                .loadAppList(LoadingHelper.LOADING_TYPE.SERVICE_ON, AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState),
                                        authContents.lockData.getAppItems());
                        loadingInvoker.executeAction();
                    }
                    return;
                case 1021:
                case 1022:
                case 1023:
                    return;
                // Clearing the flag makes advanceStep skip the service step and move on to themes
                // or completion.
                case 1024:
                    isWatchInstallRequired = false;
                    advanceStep();
                    return;
                case 1025:
                    // A download already in progress is left alone; its onSuccess will advance the
                    // sequence.
                    if (loadingInvoker.isRunning()) {
                        Logger.error(TAG, "isProcessing.");
                        return;
                    }

                    if (!(authContents == null || !authContents.hasContents())) {
                        ArrayList<UiDataTheme> targetList = new ArrayList<>();
                        // Themes are chosen by the group keyed on getOsVersion. When no group
                        // matches, an empty list is still handed to downloadThemes.
                        String selectedThemeSN = setupStore.getOsVersion();
                        UiDataThemeGroup smallArrayList = authContents.getContentsFor(selectedThemeSN);
                        if (smallArrayList != null) {
                            if (smallArrayList.themes.size() > 0) {
                                for (UiDataTheme theme : smallArrayList.themes) {
                                    // Each theme's install path is set to the app files directory
                                    // plus its package name before download.
                                    theme.apkPath = mContext.getFilesDir().getAbsolutePath() + File.separator + theme.packageName;
                                    targetList.add(theme);
                                    if (theme.isDefaultTheme()) {
                                        selectedThemeIndex = targetList.indexOf(theme);
                                    }
                                }
                            }
                        }
                        // Saved so step 1029 can apply the theme at selectedThemeIndex.
                        themeList = targetList;

                        loadingInvoker.downloadThemes(targetList, "");
                        loadingInvoker.executeAction();
                    } else {
                        Logger.error(TAG, "Illegal access when download theme.");
                        onFailed(10001L);
                    }
                    return;
                // Marks the theme as ready for completeSetup and for the notification.
                case 1026:
                    isThemeInstallRequired = false;
                    isThemeReady = true;
                    advanceStep();
                    return;
                case 1033:
                    showCompletionNotification();
                    return;
                default:
                    Logger.error(TAG, "Unknown step : " + String.valueOf(step));
                    return;
            }
        }
    }

    /**
     * Converts the countdown into 0-100 progress, then updates the background image and the step
     * message from it.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
        // The first term credits time before a shortened timer; the second is the fraction
        // elapsed. Example: duration 10000, 5000 ms left → 33 + 50 = 83.
        int progress = (int) (((15000.0F - (float) loadingTimer.duration) / 15000.0F) * (float) 100)
                + (int) (((float) 1 - ((float) millisUntilFinished / (float) loadingTimer
                .duration)) * (float) 100);

        if (!isBackgroundVideo && backgroundPaths != null && !backgroundPaths.isEmpty()) {
            int backgroundCount = backgroundPaths.size();
            // While a theme install is pending, the last image is left out of the rotation.
            if (isThemeInstallRequired) {
                backgroundCount--;
            }
            // Example: 4 images with a theme pending gives count 3; at 50% floor(3 × 0.5) = 1, and
            // at 100% 3 is clamped to 2.
            int targetIndex = (int) Math.floor(backgroundCount * (progress / (float) 100));
            if (backgroundCount != 0 && targetIndex >= backgroundCount) {
                targetIndex = backgroundCount - 1;
            }
            if (backgroundIndex != targetIndex) {
                backgroundIndex = targetIndex;
                view.setImagePath(backgroundPaths.get(backgroundIndex));
                view.changeBackground();
            }
        }
        view.updateProgress(progress);

        // Guarantees at least one entry, so the band width below never divides by an empty list
        // size.
        if (progressSteps.isEmpty()) {
            buildProgressSteps();
        }

        // After finishing with no theme pending, message 1011 is shown once; lastShownStep is set
        // to the list size so it isn't repeated.
        if (hasState(LoadingPresenter.FINISHING) && !isThemeInstallRequired) {
            if (lastShownStep != progressSteps.size()) {
                lastShownStep = progressSteps.size();
                view.showLoadingMessage(1011);
            }
        } else {
            // Band width is 100 / size in integer math. Example: 4 steps gives width 25, so
            // progress 60 picks index 2.
            int currentStep = progress / (100 / progressSteps.size());
            if (currentStep < progressSteps.size() && lastShownStep != currentStep) {
                lastShownStep = currentStep;
                view.showLoadingMessage(progressSteps.get(currentStep));
            }
        }
    }

    /**
     * Picks the next stage in fixed order: direct app installs, then the service step, then theme
     * download, then completion.
     */
    private void advanceStep() {
        if (isAppInstallRequired && isDirectAppInstall
                && AccessoryData.InternalState.isAppInstallSupported(mAccessoryData.internalState)) {
            if (ListUtil.isEmpty(installPackages)) {
                onFailed(10005L);
            } else if (installIndex < installPackages.size()) {
                processStep(1012);
            } else {
                // When every package is done, the flag is cleared and this recurses once to pick
                // the following stage.
                isAppInstallRequired = false;
                advanceStep();
            }
        } else if (isWatchInstallRequired) {
            processStep(1020);
        } else if (isThemeInstallRequired) {
            processStep(1025);
        } else {
            showCompletionNotification();
        }
    }

    /**
     * Message 1009 while a theme install is pending, 1010 otherwise.
     */
    private void showInstallingMessage() {
        view.showLoadingMessage(isThemeInstallRequired ? 1009 : 1010);
    }

    /**
     * Starts the countdown driving onTick: a long run before onFinish, and 5000 ms periods after
     * it.
     */
    private void restartTimer() {
        if (!isFinished) {
            int backgroundSize = 1;
            if (backgroundPaths != null && !backgroundPaths.isEmpty()) {
                backgroundSize = backgroundPaths.size();
            }
            // The division is on longs, so any index below the image count gives the full 15000
            // ms; for example, index 1 of 3 gives (1 - 0) × 15000.
            loadingTimer.start((1 - (long) backgroundIndex / backgroundSize) * 15000L);
        } else {
            loadingTimer.start(5000L);
        }
    }

    /**
     * At the end of the countdown progress is pinned to 100. If the steps are already finishing,
     * setup completes; otherwise a 5000 ms looping timer takes over until
     * showCompletionNotification stops it.
     */
    @Override
    public final void onFinish() {
        Logger.debug(TAG, "onFinish");
        isFinished = true;

        view.updateProgress(100);

        showInstallingMessage();

        if (hasState(LoadingPresenter.FINISHING)) {
            showCompletionNotification();
        } else {
            // The replacement timer ignores ticks, so progress stays at 100; its onFinish restarts
            // itself and rotates the background images.
            loadingTimer = new LoadingTimer(new LoadingTimer.LoadingTimerCallback() {
                @Override
                public final void onTick(long millisUntilFinished) { }

                @Override
                public final void onFinish() {
                    if (loadingTimer == null) {
                        return;
                    }
                    showInstallingMessage();
                    // Restarted before the STOPPED check, so the loop keeps running while stopped
                    // and only skips the image change.
                    loadingTimer.start(5000L);

                    if (hasState(STOPPED)) {
                        return;
                    }
                    if (!isBackgroundVideo) {

                        if (backgroundPaths == null || backgroundPaths.isEmpty()) {
                            mLogUtil.error(TAG, "Background Image List is null");
                            return;
                        }
                        int backgroundSize = backgroundPaths.size();
                        if (isThemeInstallRequired) {
                            backgroundSize--;
                        }
                        // Example: 3 images with a theme pending gives size 2, so the index cycles
                        // 0 → 1 → 0.
                        backgroundIndex++;
                        if (backgroundIndex >= backgroundSize) {
                            backgroundIndex = 0;
                        }

                        view.setImagePath(backgroundPaths.get(backgroundIndex));
                        view.changeBackground();
                    }
                }
            });
            loadingTimer.start(5000L);
        }
    }

    /**
     * True once the sequence has reached 1033, which processStep enters from 1030 after the theme
     * apply succeeds.
     */
    public final boolean isApplyingTheme() {
        boolean result;
        result = currentStep >= 1033;
        Logger.debug(TAG, "isApplyingTheme" + result);
        return result;
    }

    @Override
    public final String getContentType() {
        return AccessoryData.InternalState.getContentType(mAccessoryData.internalState);
    }

    @Override
    public final boolean isFallbackPlayback() {
        return AccessoryData.InternalState.isMultiResolutionEnabled(mAccessoryData.internalState);
    }

    @Override
    public final int getServiceId() {
        return AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
    }

    @Override
    public final String getSerialNumber() {
        return AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
    }

    @Override
    public final void setBusy(boolean busy) {
    }

    /**
     * Returns null when the accessory has no scan result.
     */
    @Override
    public final BluetoothDevice getBluetoothDevice() {
        ScanResult scanResult;
        if ((scanResult = AccessoryData.InternalState.getScanResult(mAccessoryData.internalState)) == null) {
            Logger.info("LoadingPresenter", "scanResult is null");
            return null;
        }

        return scanResult.getDevice();
    }

    @Override
    public final void onStart(int target, String text) {
    }

    /**
     * Unlike onError, this leaves the timer running and doesn't set ABNORMAL_TERMINATED. The long
     * reason is narrowed to int for the dialog.
     */
    private void onFailed(long reason) {
        Logger.error(TAG, "onFailed : " + String.valueOf(reason));

        if (reason == ERROR_TIME_OUT_INSTALL) {
            addState(AGENT_ONLY);
        }
        if (!hasState(LoadingPresenter.DETACHED)) {
            view.scheduleErrorDialog((int) reason);
        }
        view.showAbnormalTerminate();
    }

    private void addState(int reason) {
        mState |= reason;
    }

    private void removeState(int reason) {
        mState &= (~reason);
    }

    /**
     * True if any bit of target is set. Every call logs both values in hex.
     */
    private boolean hasState(int target) {
        Logger.debug(TAG, "hasState : %05x %05x", mState, target);
        return (mState & target) != 0;
    }

    /**
     * The invoker's action type is ignored; only the error code is used.
     */
    @Override
    public final void onError(int type, int errorCode) {
        onError(errorCode);
    }

    /**
     * Shows the abnormal end only while attached.
     */
    @Override
    public final void onCancelled(int type) {
        if (!hasState(LoadingPresenter.DETACHED)) {
            view.showAbnormalTerminate();
        }
    }

    /**
     * Maps a finished invoker action to its next step: 1 → 1002, 14 → 1015, 5 → 1024, 2 → 1026 and
     * 8 → 1030.
     */
    @Override
    public final void onSuccess(int type) {
        switch (type) {
            case 1:
                processStep(1002);
                break;
            case 2:
                // Types 2 and 8 are accepted only when they match the step that started them;
                // otherwise the run fails with 10001.
                if (currentStep == 1025) {
                    processStep(1026);
                } else {
                    Logger.error(TAG, "Illegal Access. %d", type);
                    onFailed(10001L);
                }
                break;
            case 5:
                processStep(1024);
                break;
            case 8:
                if (currentStep == 1029) {
                    processStep(1030);
                } else {
                    Logger.error(TAG, "Illegal Access, %d", type);
                    onFailed(10001L);
                }
                break;
            case 14:
                processStep(1015);
                break;
            default:
                Logger.error(TAG, "Illegal Access. Unknown process index");
        }
    }

    /**
     * Only logs progress values that are multiples of 10.
     */
    @Override
    public final void onProgress(int type, int value) {
        if (value % 10 == 0) {
            Logger.debug(TAG, "index : %d, progress : %d", type, value);
        }
    }
}
