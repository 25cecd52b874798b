/*
 * Runs a foreground service that turns content on or off for one accessory and shows a progress
 * overlay unless silent mode is set. A request arrives either as an explicit request carrying a
 * serial number and flags, or as an attach/detach event carrying AccessoryData. onStartCommand
 * resolves the service id, loading type, feature bits and target package into fields, arms a
 * 150-second timeout and, once a local sync succeeds, runs LoadingHelper on a pool thread with
 * this service as its ContentLoadingCallback. The callbacks update the overlay through the main
 * looper and end in finish, which waits until at least three seconds have passed since start,
 * records the attach timestamp, may auto-launch an app or go home, and stops the service.
 * onDestroy tears down the overlay, loader, mediator registration and timer, and completes the
 * pending EventManager task.
 */
package com.samsung.android.mateagent.setup.recover;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.samsung.android.appinstall.StatusBarHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.common.event.AccessoryRecoveryTask;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.event.EventTask;
import com.samsung.android.mateagent.common.http.HttpErrorPopupLauncher;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.common.util.ViewUtil;
import com.samsung.android.mateagent.contentLoading.LoadingHelper;
import com.samsung.android.mateagent.contentLoading.LoadingHelper.LOADING_TYPE;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.TaskMediator;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.scheduled.ComponentIdleListener;
import com.samsung.android.mateagent.setup.loading.LoadingView;
import com.samsung.android.mateagent.setup.wizard.app.AutoLaunchControl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.Timer;
import java.util.TimerTask;

public class OnOffService extends Service implements ContentLoadingCallback, TaskMediator, ComponentIdleListener {
    /**
     * Upper bound in milliseconds; when the timer scheduled in onStartCommand reaches it, finish
     * runs regardless of loading progress.
     */
    private static final long SERVICE_MAX_DURATION = 150000;
    /**
     * Minimum lifetime in milliseconds, measured from startTime; finish postpones itself until
     * this much time has elapsed.
     */
    private static final long ONOFF_MIN_DURATION = 3000;
    /**
     * Equals Service.START_NOT_STICKY, so the system does not recreate the service after killing
     * it; every return in onStartCommand uses it.
     */
    private static final int START_OPTION = 2;

    private int mServiceId;
    private String targetPkgName;
    private LoadingView mLoadingView = null;
    private View mLayoutView = null;
    private LoadingHelper loadingHelper;
    private LOADING_TYPE loadingType;
    private String mSerialNumber;
    private DatabaseManager mDbManager = null;
    /**
     * Set from the paramBool0 extra; when true no overlay is created, progress is not drawn, and a
     * successful load finishes after one second.
     */
    private boolean silentMode = false;
    private AccessoryData mAccessoryData;
    private PreferenceStoreImpl authSource;
    private long contentFeatureType;
    private boolean featureFlag = false;
    Logger mLogUtil;
    private MediatorHub mMediator;
    /**
     * Wall-clock milliseconds taken in onStartCommand right after the timeout is armed; finish
     * subtracts it to compute its remaining wait.
     */
    private long startTime;
    private UiDataAuthContents mUiDataAuth;

    @Override
    public void onCreate() {
        super.onCreate();

        mLogUtil = new Logger();
        authSource = new PreferenceStoreImpl();

        Logger.info("OnOffService", "OnCreate");
        // Paired with onComponentInactive in onDestroy.
        onComponentActive(this);

        // Both triggers use startForegroundService on Android O and later, which requires the
        // service to call startForeground promptly, so it happens here before any work.
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
        StatusBarHelper.collapseStatusBarPanels(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Logger.info("OnOffService", "onBind");
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger.debug("OnOffService", "onStartCommand");

        mDbManager = DbManagerProvider.getDbManager(this);
        // Without a database nothing can be resolved, so the service stops at once; onDestroy
        // still completes the EventManager task.
        if (mDbManager == null) {
            Logger.debug("OnOffService", "dbManager is null");
            stopSelf();
            return START_OPTION;
        }

        // Sent by OnOffTrigger; on the AccessoryData path it is overwritten from the accessory's
        // internal state below.
        mSerialNumber = intent.getStringExtra("serialNo");

        mAccessoryData = intent.getParcelableExtra("accessoryData");
        // Explicit request path from OnOffTrigger; a start with neither AccessoryData nor a serial
        // number is dropped.
        if (mAccessoryData == null) {
            if (TextUtils.isEmpty(mSerialNumber)) {
                Logger.debug("OnOffService", "AccessoryData is null");
                stopSelf();
                return START_OPTION;
            }

            mServiceId = mDbManager.getServiceIdBySerial(mSerialNumber);
            mUiDataAuth = new UiDataAuthContents(this, mServiceId, null, mLogUtil, authSource);
            mUiDataAuth.requestLocalSync();

            // The second assignment wins: themeUninstall true yields SERVICE_OFF_ALL whatever
            // isEnable says, otherwise isEnable picks SERVICE_ON or SERVICE_OFF. OnOffTrigger
            // always sends themeUninstall false.
            loadingType = intent.getBooleanExtra("isEnable", false) ? LOADING_TYPE.SERVICE_ON : LOADING_TYPE.SERVICE_OFF;
            loadingType = intent.getBooleanExtra("themeUninstall", false) ? LOADING_TYPE.SERVICE_OFF_ALL : loadingType;

            silentMode = intent.getBooleanExtra("paramBool0", false);
            featureFlag = intent.getBooleanExtra("paramBool1", false);
            // -1 when the extra is absent.
            contentFeatureType = intent.getLongExtra("contentFeatureType", -1L);
            targetPkgName = intent.getStringExtra("targetPkgName");
        } else {

            // Attach/detach event path from RecoverTrigger.
            boolean isAttachState = AccessoryData.InternalState.isConnected(mAccessoryData.internalState);
            mSerialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
            // With no account and the accessory attached, the service only records the attached
            // state, shows quick settings and passes the accessory's service id to
            // InvalidDuidHandler, then stops without loading any content.
            if (!EnfAccount.hasAnyAccount() && isAttachState) {
                mDbManager.setAttachedState(mSerialNumber, isAttachState);

                AccessoryRecoveryTask task = new AccessoryRecoveryTask(getBaseContext(), mDbManager, mAccessoryData);
                task.showQuickSettings2();

                InvalidDuidHandler duidHandler = new InvalidDuidHandler();
                duidHandler.handleInvalidDuid(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
                duidHandler.destroy();

                stopSelf();
                return START_OPTION;
            }

            // Non-pending events become EventManager's working task; onDestroy completes it later.
            if (!AccessoryData.InternalState.isPending(mAccessoryData.internalState)) {
                EventTask task = new EventTask(mAccessoryData);
                EventManager.getInstance().setWorkingTask(task);
            }

            mServiceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            mUiDataAuth = new UiDataAuthContents(this, mServiceId, null, mLogUtil, authSource);
            mUiDataAuth.requestLocalSync();

            loadingType = isAttachState ? LOADING_TYPE.ATTACH : LOADING_TYPE.DETACH;
            contentFeatureType = mDbManager.getFeatureState(mSerialNumber);
            // selectedFeature is a local copy used only to decide whether the supported-feature
            // lookup below is needed; contentFeatureType itself keeps its option bits.
            long selectedFeature = BitFlags.clearOptionBits(contentFeatureType);

            // Bit 2 is dropped from the selection when the plugin lock is supported but the
            // dynamic lock is off.
            if (BitFlags.hasAnyBits(selectedFeature, 2L) && LockScreenSupport.isPluginLockSupported()) {
                DynamicLockStatusChecker dynamicLockStatusChecker = new DynamicLockStatusChecker();
                if (!dynamicLockStatusChecker.isDynamicLockOn()) {
                    selectedFeature = selectedFeature & ~2L;
                }
            }

            // Example: a detach with contentFeatureType 0 whose supported features include bit 4
            // leaves here with contentFeatureType 4, which makes finish start the home screen.
            if (!isAttachState
                    || BitFlags.isNonZero(selectedFeature) || BitFlags.hasAnyBits(contentFeatureType, 2L)) {
                long supportFeature = mDbManager.getSupportedFeature(mServiceId);
                if (!isAttachState && BitFlags.hasAnyBits(supportFeature, 4L)) {
                    contentFeatureType |= 4L;
                }
            }

            // The database's theme package takes priority; the name from the auth contents is only
            // a fallback when it is null or empty.
            targetPkgName = mDbManager.getThemePackageName(mServiceId);
            if (Strings.isNullOrEmpty(targetPkgName)) {
                targetPkgName = mUiDataAuth.getThemeName();
            }
        }

        Logger.debug("OnOffService", "type : " + loadingType.name() + ", feature : " + contentFeatureType);

        if (!silentMode) {
            mLoadingView = new LoadingView(this);
            // A texture view is used when multi-resolution is enabled or the content type equals
            // the literal checked here.
            mLoadingView.useTextureView = mDbManager.isMultiResolutionEnabled(mServiceId) || mDbManager.getContentType(mServiceId).equals("de");
            mLoadingView.mServiceId = mServiceId;

            mLayoutView = mLoadingView.createView(null);
            WindowManager.LayoutParams params = mLoadingView.createLayoutParams(true);
            // The overlay is attached as a root window view and removed again in onDestroy.
            ViewUtil.addRootView(mLayoutView, params);

            String appLabel = null;
            // Enabling types take the label from the lock data and disabling types from the first
            // label; a failure is only logged, and showImage then receives null.
            try {
                if (loadingType == LOADING_TYPE.SERVICE_ON || loadingType == LOADING_TYPE.ATTACH) {
                    appLabel = mUiDataAuth.lockData.getSettingValueA(-1);
                } else {
                    appLabel = mUiDataAuth.getFirstLabel();
                }
            } catch (Exception e) {
                Logger.warn("OnOffService", e.toString());
            }
            mLoadingView.showImage(appLabel, false);

            // 0 is View.VISIBLE for both the progress bar and the message.
            mLoadingView.setProgressVisibility(0);
            mLoadingView.setMessageVisibility(0);
            if (loadingType == LoadingHelper.LOADING_TYPE.SERVICE_ON
                    || loadingType == LoadingHelper.LOADING_TYPE.ATTACH) {
                mLoadingView.setMessage(getString(R.string.apply_content, mDbManager.getServiceName(mServiceId)));
            } else {
                mLoadingView.setMessage(getString(R.string.turning_off_content, mDbManager.getServiceName(mServiceId)));
            }
        }

        // Registered once per service instance; later start commands reuse the registration, and
        // onDestroy unregisters it.
        if (mMediator == null) {
            mMediator = MediatorHub.getInstance();
            mMediator.register(this);
        }

        Logger.warn("OnOffService", "execute loading start!!");
        // A repeated start command cancels any earlier timeout, so only one timer is live at a
        // time.
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(
                new TimerTask() {
                    @Override
                    public final void run() {
                        // Runs on the Timer's own thread; finish reposts itself to the main looper
                        // only if the minimum duration has not yet passed.
                        mLogUtil.error("OnOffService", "Timeout. The 150 secs timer has ended.");
                        finish();
                    }
                }, SERVICE_MAX_DURATION); // wait till 150 sec

        // on-off service should  not be terminated before certain amount of time.
        startTime = System.currentTimeMillis();

        // A second UiDataAuthContents is built from the serial number and handed to the loader;
        // loading starts only when its local sync returns 700, otherwise nothing more happens
        // until the 150-second timeout calls finish.
        int serviceId = mDbManager.getServiceIdBySerial(mSerialNumber);
        UiDataAuthContents uiData = new UiDataAuthContents(this, serviceId, null, mLogUtil, authSource);
        int ret = uiData.requestLocalSync();
        if (ret != 700) {
            Logger2.error("OnOffService", "UiDataAuthContents.requestLocalSync is failed");
        } else {
            // Loading runs on a pool thread, so the callbacks below can arrive off the main
            // thread.
            ExecutorProvider.getInstance().getExecutor().execute(() -> startLoading(uiData));
        }

        return START_OPTION;
    }

    private void startLoading(UiDataAuthContents authContents) {
        loadingHelper = new LoadingHelper(this, mLogUtil, mDbManager, authContents, authSource, loadingType, mSerialNumber, contentFeatureType, targetPkgName, featureFlag, this);
        loadingHelper.execute();
    }

    @Override
    public boolean isLocked(final Object state) {
        Logger.debug("OnOffService", "STATE isLocked.");
        return true;
    }

    @Override
    public void stateChanged(final Object state) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("OnOffService", "onDestroy");
        cancelTimer();

        if (mLayoutView != null) {
            ViewUtil.removeRootView(mLayoutView, false);
        }

        if (loadingHelper != null) {
            loadingHelper.loader.destroy();
            loadingHelper = null;
        }

        if (mMediator != null) {
            mMediator.unregister(this);
            mMediator = null;
        }

        // Completes the EventManager task on every run, including early stops; RecoverTrigger
        // relies on this when it finds the service already running.
        EventManager.getInstance().completeTask(true);

        onComponentInactive(this);
        stopForeground(true);
    }

    /**
     * Calling it again after the timer is cancelled does nothing, since the field is cleared.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private Timer mTimer;

    @Override
    public final void onStart(final int code, final String message) {

    }

    @Override
    public final void onError(final int feature, final int error) {
        Logger.error("OnOffService", "%d has Error. :: %d", feature, error);

        // Error 6 shows the HTTP error dialog with code 703, error 0 the no-network toast and
        // error 4 the Wi-Fi toast; other codes get neither, and every error ends in finish.
        if (error == 6) {
            HttpErrorPopupLauncher.showDialog2(getBaseContext(), 703, null);
        }

        if (error != 0) {
            if (error == 4) {
                ToastUtil.show(getApplicationContext(), R.string.setupwizard_wifi_not_available_dlg_msg);
            }
        } else {
            ToastUtil.show(getApplicationContext(), R.string.no_network_connection_found);
        }

        finish();
    }

    @Override
    public final void onCancelled(final int reason) {
        finish();
    }

    /**
     * Example: a call 1,200 ms after startTime gives a delay of 1,800, so it reposts itself on the
     * main looper and the later call sees a non-positive delay and proceeds. It then records the
     * timestamp, notifies the mediator, may auto-launch and return early, refreshes the lock
     * screen for attach or detach, may go home, and stops.
     */
    final void finish() {
        Logger.debug("OnOffService", "finish");
        long delay = ONOFF_MIN_DURATION - (System.currentTimeMillis() - startTime);
        if (delay > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                finish();
            }, delay);
            return;
        } else {
            Logger.debug("OnOffService", "destroy");
        }

        Logger.debug("OnOffService", "onContentOnOffCompleted");

        // Connected accessories get the current time as their attached timestamp; detached ones
        // get 0.
        if (mAccessoryData != null) {
            if (AccessoryData.InternalState.isConnected(mAccessoryData.internalState)) {
                long timestamp = System.currentTimeMillis();
                Logger.debug("OnOffService", "write attached timestamp :: " + timestamp);
                mDbManager.setAttachedTimestamp(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState), timestamp);
            } else {
                Logger.debug("OnOffService", "remove attached timestamp");
                mDbManager.setAttachedTimestamp(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState), 0L);
            }
        }

        if (mMediator != null) {
            mMediator.onRecoverCompleted(-1, 100);  // SUPPRESS CHECKSTYLE MagicNumberCheck
        }

        if (mAccessoryData != null && AccessoryData.InternalState.isConnected(mAccessoryData.internalState)) {
            // Auto-launch applies when bit 8192 is both supported and set in the feature state, or
            // when it is unsupported and the stored auto-launch value is 1.
            boolean isAutoLaunchSupported = BitFlags.hasAnyBits(mDbManager.getSupportedFeature(mServiceId), 8192L);
            boolean isAutoLaunchSelected = BitFlags.hasAnyBits(mDbManager.getFeatureState(mSerialNumber), 8192L);

            if ((isAutoLaunchSupported && isAutoLaunchSelected)
                    || (!isAutoLaunchSupported && mDbManager.getAutoLaunch(mSerialNumber) == 1)) {
                AppLinkInfo appLinkInfo = mUiDataAuth.lockData.getAppLaunchInfo();
                // A successful launch stops the service here, skipping the lock-screen refresh and
                // home steps; with no link info the stored value is reset to -1.
                if (appLinkInfo != null) {
                    AutoLaunchControl.launchApp(this, appLinkInfo);
                    stopSelf();
                    return;
                } else {
                    mDbManager.setAutoLaunch(mSerialNumber, -1);
                }
            }
        }

        if (loadingType == LOADING_TYPE.ATTACH || loadingType == LOADING_TYPE.DETACH) {
            LockScreenStarter.refreshLockScreen();
        }

        // Shop mode never goes home; otherwise bit 4 in contentFeatureType, from the caller or
        // added for a detach in onStartCommand, starts home unless the keyguard restricts input,
        // and a missing KeyguardManager counts as unrestricted.
        if (DeviceInfo2.isShopMode(this)) {
            Logger.debug("OnOffService", "retail mode, do not start home");
        } else if (BitFlags.hasAnyBits(contentFeatureType, 4L)) {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (km == null || !km.inKeyguardRestrictedInputMode()) {
                AppPackageUtils.startHome(this);

            }
        }
        stopSelf();
    }

    @Override
    public final void onSuccess(final int reason) {
        Logger.debug("OnOffService", "onSuccess : %d", reason);
        // Only reasons 0 and 9 act; any other reason is just logged.
        switch (reason) {
            case 0: {
                // Silent mode has no overlay, so it skips completeLoading and finishes after one
                // second.
                if (silentMode) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        finish();
                    }, 1000);  // SUPPRESS CHECKSTYLE MagicNumberCheck
                    return;
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    completeLoading();
                });
            }
            break;
            case 9: {
                // Reason 9 clears a theme-update notification for this serial number if one is
                // showing, without finishing.
                if (NotificationHelper2.isThemeUpdateNotificationShowing(this, mSerialNumber)) {
                    NotificationHelper2.removeNotificationForThemeUpdate(this, mSerialNumber);
                }
            }
            break;
        }
    }

    /**
     * Fills the bar to 100 and waits one second before finish so the full bar is visible.
     */
    private void completeLoading() {
        // update loading view
        mLoadingView.setProgress(100);

        // set finish runnable
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            finish();
        }, 1000);  // SUPPRESS CHECKSTYLE MagicNumberCheck
    }

    @Override
    public final void onProgress(final int feature, final int progress) {
        // Only multiples of 10 are logged; every value still updates the view.
        if (progress % 10 == 0) {  // SUPPRESS CHECKSTYLE MagicNumberCheck
            Logger.debug("OnOffService", feature + " :: progress :: " + progress);
        }

        // View updates go through the main looper because the loader can report from another
        // thread.
        if (!silentMode) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                updateProgress(progress);
            });
        }
    }

    private void updateProgress(int progress) {
        // update loading view
        mLoadingView.setProgress(progress);
    }
}
