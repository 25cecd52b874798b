/*
 * Runs a foreground service that covers the screen with a loading view while a theme is applied
 * for an accessory, then removes the view and decides what to show next. onStartCommand checks the
 * accessory data, adds the overlay, registers with the mediator hub, arms a 150-second watchdog
 * and binds the theme service through a LoadingInvoker. Once that binding connects, prepareTheme
 * runs on a pool thread, queues service-off and default-theme actions, and executes them. Loader
 * callbacks post progress and completion to the main thread, where finish marks the accessory
 * activated and schedules stopSelf. onDestroy releases the view, timer, loader and mediator
 * registration, and may launch an app or the home screen.
 */
package com.samsung.android.mateagent.setup.wizard.loading;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.samsung.android.appinstall.StatusBarHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.event.EventTask;
import com.samsung.android.mateagent.common.http.HttpErrorPopupLauncher;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.common.util.ViewUtil;
import com.samsung.android.mateagent.contentLoading.LoadingHelper;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.contentLoading.RestoreHelper;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.theme.ServiceConnectionListener;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.TaskMediator;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.setup.loading.LoadingView;
import com.samsung.android.mateagent.setup.update.UpdateTrigger;
import com.samsung.android.mateagent.setup.wizard.app.AutoLaunchControl;
import com.samsung.android.mateagent.setup.wizard.app.InstallAppServiceStarter;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ThemeUtil;
import com.samsung.android.matecommon.library.util.UtilBase;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TaskMediator so MediatorHub can query this service; while registered, it reports
 * itself locked and rejects state changes.
 */
public class LoadingThemeService extends Service implements TaskMediator {
    private static final String TAG = "LoadingThemeService";
    Logger mLogUtil = new Logger();
    private DatabaseManager mDbManager = null;
    private AccessoryData mAccessoryData;
    private UiDataAuthContents mUiDataAuth;
    LoadingInvoker contentLoader = null;
    /**
     * Set only when the loader reports error code 6; when true, onDestroy skips the app
     * auto-launch and home-screen steps.
     */
    boolean errorOccurred;
    /**
     * Grows by 100 on each onSuccess with a non-zero result, so later onProgress values are
     * shifted past actions that have already completed before being divided by the action count.
     */
    int progressOffset;
    LoadingView mLoadingView;
    private View mLayoutView = null;
    /**
     * Read from the intent extra and handed to LoadingView.currentIndex; it is 0 when the extra is
     * absent.
     */
    private int mediaPlayerPosition = 0;
    private MediatorHub mMediator = null;
    /**
     * Serial of the accessory that was active before this one; when it is null or empty,
     * prepareTheme skips the whole service-off step.
     */
    private String prevActivatedSerialNumber;
    /**
     * True when themeDefaultPkg is non-empty; it controls both whether the previous service's
     * stored theme is reloaded and whether the default theme is loaded for this device.
     */
    private boolean hasThemeDefaultPkg;
    private String themeDefaultPkg;
    /**
     *  Loading service timer 150seconds
     */
    private Timer mTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "onCreate()");

        // Collapses any expanded status bar panel before the loading view is shown.
        StatusBarHelper.collapseStatusBarPanels(this);

        // LoadingThemeStarter uses startForegroundService on Android O and later, and the platform
        // expects startForeground to be called promptly after that, so it is done here in
        // onCreate.
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand()");

        // Every later step needs the database manager; without it the service stops at once and
        // asks not to be restarted.
        mDbManager = DbManagerProvider.getDbManager(this);
        if (mDbManager == null) {
            Logger.info(TAG, "dbManager is null");
            stopSelf();
            return START_NOT_STICKY;
        }

        mAccessoryData = intent.getParcelableExtra("accessoryData");
        // The accessory must carry a valid service id and a non-empty serial number; otherwise the
        // else branch logs and stops the service without building any view.
        if (mAccessoryData != null && MateData.isValidServiceId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState))
                && !Strings.isNullOrEmpty(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState))) {
            prevActivatedSerialNumber = intent.getStringExtra("prevActivatedAccSerialNumber");

            themeDefaultPkg = intent.getStringExtra("themeDefaultPkg");
            hasThemeDefaultPkg = !Strings.isNullOrEmpty(themeDefaultPkg);
            mediaPlayerPosition = intent.getIntExtra("mediaPlayerCurrentPosition", 0);

            int serviceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            // Builds the auth UI data for this service and syncs it from local storage; onDestroy
            // later reads its wallpaper and selected-app state, and finish reads its package
            // names.
            mUiDataAuth = new UiDataAuthContents(this,
                    serviceId,
                    null,
                    mLogUtil,
                    new PreferenceStoreImpl());
            mUiDataAuth.requestLocalSync();

            mLoadingView = new LoadingView(this);
            // Layout is left-to-right when the accessory's LTR flag is set, and also whenever its
            // locale is exactly "de", whatever the flag says.
            boolean isLtr = AccessoryData.InternalState.isLtrLanguage(mAccessoryData.internalState) || AccessoryData.InternalState.getLocale(mAccessoryData.internalState).equals("de");
            mLoadingView.isLtr = isLtr;
            mLoadingView.mServiceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            mLayoutView = mLoadingView.createView(null);
            WindowManager.LayoutParams params = mLoadingView.createLayoutParams(true);
            // All existing root views are removed before the overlay is added, so only this view
            // remains. LoadingThemeStarter is then told the view exists, which also fires and
            // clears any pending one-shot listener.
            ViewUtil.removeAllRootViews();
            ViewUtil.addRootView(mLayoutView, params);
            LoadingThemeStarter.setViewAdded(true);

            // Starts the view at the position passed in by the starter.
            mLoadingView.currentIndex = mediaPlayerPosition;
            mLoadingView.loadBackground(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                    AccessoryData.InternalState.getResourceId(mAccessoryData.internalState));
            mLoadingView.setProgressVisibility(0);
            mLoadingView.setMessageVisibility(0);
            mLoadingView.messageText.setText(R.string.apply_theme);

            // Registration happens once per instance; onDestroy unregisters and clears the field.
            if (mMediator == null) {
                mMediator = MediatorHub.getInstance();
                mMediator.register(this);
            }
            Logger.info(TAG, "execute loading theme start");

            // init loading service timer 150seconds
            mTimer = new Timer();
            // The TimerTask runs on the Timer's own thread, so finish is posted to the main looper
            // 100 ms later. onDestroy cancels the timer, so a normal stop before the deadline
            // prevents this path.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.error(TAG, "Timeout. the 150 secs timer has ended");
                    new Handler(Looper.getMainLooper()).postDelayed(() -> LoadingThemeService.this.finish(), 100);
                }
            }, 150 * 1000);

            // The loader is created only if it is absent, so a repeated start command on the same
            // instance reuses the existing loader and binding.
            if (contentLoader == null) {
                ContentLoadingCallback loadingCallback = new ContentLoadingCallback() {
                    @Override
                    public void onSuccess(int result) {
                        Logger.info(TAG, "onSuccess :: " + result);
                        // A result of 0 completes the whole load. Any other result counts as one
                        // finished action and adds 100 to the offset. Example: with actionCount 2
                        // and an offset of 100, an onProgress of 50 shows (50 + 100) / 2 = 75.
                        if (result == 0) {
                            new Handler(Looper.getMainLooper()).post(() -> finishLoading());
                        } else {
                            progressOffset += 100;
                        }
                    }

                    private void finishLoading() {
                        // Forces the bar to full; finish then runs 100 ms later on the main
                        // thread.
                        mLoadingView.setProgress(100);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> LoadingThemeService.this.finish(), 100);
                    }

                    @Override
                    public void onStart(int state, String pkgNames) {

                    }

                    @Override
                    public void onProgress(int mode, int progress) {
                        // The view is updated only on the main looper, whatever thread delivers
                        // the callback.
                        new Handler(Looper.getMainLooper()).post(() -> updateProgress(progress));
                    }

                    private void updateProgress(int progress) {
                        // The divisor defaults to 1, so a missing loader or an action count of
                        // zero never divides by zero.
                        int totalCount = 1;
                        if (contentLoader != null && contentLoader.actionCount > 0) {
                            totalCount = contentLoader.actionCount;
                        }

                        progress += progressOffset;
                        mLoadingView.setProgress(progress / totalCount);
                    }

                    @Override
                    public void onCancelled(int mode) {
                        // Cancellation stops the service directly instead of calling finish, so
                        // the accessory is not marked activated and no welcome page is shown.
                        Logger.error(TAG, "Cancel :: " + mode);
                        LoadingThemeService.this.stopSelf();
                    }

                    @Override
                    public void onError(int mode, int error) {
                        Logger.error(TAG, "Error :: " + error);
                        // Only error code 6 sets errorOccurred and shows popup 703; every error
                        // stops the service without going through finish.
                        if (error == 6) {
                            LoadingThemeService.this.errorOccurred = true;
                            HttpErrorPopupLauncher.showDialog2(LoadingThemeService.this.getBaseContext(), 703, null);
                        }
                        LoadingThemeService.this.stopSelf();
                    }
                };
                // The loader is tied to this accessory's serial number and shares this service's
                // logger, database manager and callback.
                contentLoader = new LoadingInvoker(this, AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
                contentLoader.mLogUtil = mLogUtil;
                contentLoader.mDbManager = mDbManager;
                contentLoader.listener = loadingCallback;

                // prepareTheme runs only after the theme service binding connects, and it runs off
                // the main thread on the shared executor; disconnect and timeout notifications are
                // ignored.
                contentLoader.bindThemeService(new ServiceConnectionListener() {

                    @Override
                    public void onServiceConnected() {
                        ExecutorProvider.getInstance().getExecutor().execute(
                                () -> prepareTheme());
                    }

                    @Override
                    public void onServiceDisconnected() {
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }

            // Registers this accessory as EventManager's working task; onDestroy completes it.
            EventManager.getInstance().setWorkingTask(new EventTask(mAccessoryData));
        } else {
            Logger.info(TAG, "accessoryData is null or Illegal access");
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs on the executor thread. When a different service was active before, it syncs that
     * service's auth data. If no default package was passed and that service's feature state has
     * bit 4, it queues a service-off load of the stored theme, or else of the current system theme
     * when that belongs to the same service. The feature state is then rewritten. Afterwards it
     * may queue the default theme and always calls executeAction.
     */
    private void prepareTheme() {
        if (Strings.isNullOrEmpty(prevActivatedSerialNumber)) {
            Logger.warn(TAG, "activeSerialNumber is null" );
        } else {
            int activeId = mDbManager.getServiceIdBySerial(prevActivatedSerialNumber);
            int currentId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            // A matching service id means there is nothing to switch off.
            if (currentId == activeId) {
                Logger.warn(TAG, "same service");
            } else {
                new UiDataAuthContents(this, activeId, null, mLogUtil, new PreferenceStoreImpl()).requestLocalSync();
                long bitFlagsToSet = 0;
                long state = mDbManager.getFeatureState(prevActivatedSerialNumber);

                // bitFlagsToSet stays 0 unless this branch runs, so the stored feature state is
                // always overwritten with either 4 or 0, never kept as it was.
                if (!hasThemeDefaultPkg && BitFlags.hasAnyBits(state, 4L)) {
                    String userSelectedTheme = mDbManager.getThemePackageName(mDbManager.getServiceIdBySerial(prevActivatedSerialNumber));
                    if (!Strings.isNullOrEmpty(userSelectedTheme)) {
                        startServiceOffLoading(userSelectedTheme);
                    } else {
                        // fall back to the current theme if it belongs to the previously active service
                        String cTheme = ThemeUtil.getCurrentThemePackage(getBaseContext());
                        // The current theme is used only when the database maps its package to the
                        // previously active service id.
                        int findId = mDbManager.findServiceIdForPackage(cTheme);
                        if (activeId == findId) {
                            startServiceOffLoading(cTheme);
                        }
                    }
                    bitFlagsToSet = 4L;
                }
                mDbManager.setFeatureState(prevActivatedSerialNumber, bitFlagsToSet);
            }
        }

        if (hasThemeDefaultPkg) {
            String userSelectedTheme = ThemeUtil.getCurrentThemePackage(getBaseContext());

            // A wallpaper cleanup runs first when the current theme is one the database knows but
            // is not the default package.
            if (!Strings.isNullOrEmpty(userSelectedTheme) && mDbManager.containsThemePackage(userSelectedTheme)
                    && !userSelectedTheme.equals(themeDefaultPkg)) {
                RestoreHelper.clearWallpaperIfRestoreFailed(getBaseContext());
            }

            ArrayList<UiDataTheme> themeDatas = new ArrayList<>();
            themeDatas.add(new UiDataTheme(themeDefaultPkg, "themes", new UtilBase()));
            // The APK path is the app's files directory joined with the package name, e.g.
            // filesDir/themeDefaultPkg.
            themeDatas.get(themeDatas.size() - 1).apkPath = getBaseContext().getFilesDir().getAbsolutePath() + File.separator + themeDefaultPkg;
            contentLoader.loadThemeForCurrentDevice(9, themeDatas, false);
        }
        // executeAction runs whatever was queued above, even when nothing was queued.
        contentLoader.executeAction();
    }

    /**
     * Only queues one theme for a SERVICE_OFF load with code 6 against the previous serial; the
     * executeAction call in prepareTheme starts it.
     */
    private void startServiceOffLoading(String userSelectedTheme) {
        ArrayList<UiDataTheme> themeData = new ArrayList<>();
        themeData.add(new UiDataTheme(userSelectedTheme, "themes", new UtilBase()));
        contentLoader.loadTheme(LoadingHelper.LOADING_TYPE.SERVICE_OFF, 6, themeData, false, prevActivatedSerialNumber);
    }

    /**
     * Order of teardown: cancel the watchdog, remove the overlay and notify LoadingThemeStarter,
     * leave the foreground, destroy the loader, decide what to launch, then unregister and
     * complete the event task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mLayoutView != null) {
            ViewUtil.removeRootView(mLayoutView, false);
            LoadingThemeStarter.setViewAdded(false);
        }

        if (mLoadingView != null) {
            mLoadingView.finish();
        }

        stopForeground(true);

        if (contentLoader != null) {
            contentLoader.destroy();
            contentLoader = null;
        }

        // When the auth data has a wallpaper, the lock screen is forced to start, but only where
        // plugin lock is supported.
        if (mUiDataAuth != null && mUiDataAuth.hasWallpaper()) {
            if (LockScreenSupport.isPluginLockSupported()) {
                LockScreenStarter.startLockScreenForce2();
            }
        }

        // After a run without error code 6, a selected app with launch info is opened. Otherwise
        // the home activity starts, unless events are waiting or the keyguard is in restricted
        // input mode; a null KeyguardManager counts as not locked.
        if (!errorOccurred && mUiDataAuth != null) {
            AppLinkInfo appLinkInfo = null;
            if (mUiDataAuth.hasSelectedApp()) {
                Logger.info(TAG, "auto launch");
                appLinkInfo = mUiDataAuth.lockData.getAppLaunchInfo();
                if (appLinkInfo != null) {
                    AutoLaunchControl.launchApp(this, appLinkInfo);
                }
            }
            if (appLinkInfo == null) {
                if (EventManager.getInstance().getWaitingCount() > 0) { // not start homeActivity when loading has the event
                    Logger.info(TAG, "hasWaitingQueue, do not start homeActivity");
                } else {
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (km == null || !km.inKeyguardRestrictedInputMode()) {
                        AppPackageUtils.startHomeActivity(this);
                    }
                }
            }
        }

        if (mMediator != null) {
            mMediator.unregister(this);
            mMediator = null;
        }
        // Pairs with setWorkingTask in onStartCommand and runs even when start-up stopped early.
        EventManager.getInstance().completeTask(true);
    }

    /**
     * Reached from the success callback and the watchdog, both on the main thread. It marks this
     * accessory activated, starts app installation when that is required and packages exist, shows
     * the welcome page, and stops the service after the delay that page returns. If posting fails,
     * stopSelf is called at once.
     */
    private void finish() {
        Logger.info(TAG, "finish");
        UpdateTrigger.stopUpdateService(getBaseContext());
        ActivationPolicy.setActivatedAccessory(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState), true);

        if (AccessoryData.InternalState.isAppInstallRequired(mAccessoryData.internalState)) {
            if (mUiDataAuth.lockData.getPackageNames() != null) {
                InstallAppServiceStarter.startInstall(this, mAccessoryData);
            }
        }

        long delayMillis = 0;
        if (mLoadingView != null) {
            // The returned delay keeps the service alive while the welcome page shows; it stays 0
            // when there is no loading view.
            delayMillis = mLoadingView.showWelcomePage();
            mLoadingView.finish();
        }

        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> LoadingThemeService.this.stopSelf(), delayMillis);
        } catch (Exception e) {
            Logger.info(TAG, e.getLocalizedMessage());
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean isLocked(Object object) {
        return true;
    }

    @Override
    public void stateChanged(Object object) {
        Logger.error(TAG, "Illegal Access. Can not change state");
    }
}
