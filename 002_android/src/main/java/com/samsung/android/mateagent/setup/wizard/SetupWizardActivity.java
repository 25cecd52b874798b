/*
 * Runs the setup wizard screen for one accessory, from the launch intent through to rollback or
 * completion. onCreate builds mAccessoryData from the intent, checks it, starts helper services
 * and hands it to a SetupFragmentManager that owns one presenter per page. Pages are shown by
 * number through changeFragment, starting with page 0. After that, the FsManager, the mediator
 * hub, the home watcher and the presenters call back into this one instance. They share
 * mAccessoryData, setupState, the static visibility flag and the fragment manager. onDestroy reads
 * that shared state to choose between starting a rollback and stopping it, which notification to
 * leave, and whether to complete the EventManager task.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.appinstall.DisplayTypeHelper;
import com.samsung.android.appinstall.WindowManagerHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.b2b.B2BAccessoryManager;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.event.EventTask;
import com.samsung.android.mateagent.common.homewatch.HomeWatcher;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.util.BroadcastUtil;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.common.util.RootDetector;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager;
import com.samsung.android.mateagent.contentLoading.watch.service.WatchPackageSetupService;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.lockscreen.LockscreenPendingIntent;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.NetworkMediator;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.mateagent.mediator.TaskMediator;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.model.setup.SplashInfo;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.setup.rollback.RollbackService;
import com.samsung.android.mateagent.setup.rollback.RollbackServiceStarter;
import com.samsung.android.mateagent.setup.update.UpdateService;
import com.samsung.android.mateagent.setup.wizard.app.AutoLaunchControl;
import com.samsung.android.mateagent.setup.wizard.legal.LegalPresenter;
import com.samsung.android.mateagent.setup.wizard.loading.LoadingPresenter;
import com.samsung.android.mateagent.setup.wizard.loading.LoadingThemeStarter;
import com.samsung.android.mateagent.setup.wizard.splash.SplashPresenter;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagentsvc.callback.ClearDataHandler;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.DebugUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements many callback interfaces, so the mediator hub, the home watcher, the FsManager and
 * the presenters all reach this single instance. Several callbacks act only when their accessory
 * matches mAccessoryData by service ID and a case-insensitive serial number.
 */
public class SetupWizardActivity extends Activity
        implements HomeWatcher.HomeListener,
        NetworkMediator,
        SetupMediator,
        TaskMediator,
        SetupWizard.AccessoryState,
        SetupWizard.DialogControl,
        SetupWizard.FragmentChanger,
        SetupWizard.NotificationControl,
        SetupWizard.SetupControl,
        SetupWizard.WindowPropertyControl,
        FsListener {

    private static final String TAG = "SetupWizardActivity";

    /**
     * Filled by initSetupData or restored from saved state. It stays null when the intent carries
     * neither the forced-update flag nor an accessory bundle, and checkAnyReasonToFinishTask then
     * stops the wizard.
     */
    public AccessoryData mAccessoryData;
    private HomeWatcher homeKeyMonitor;
    /**
     * Gates notify2Internal. It is switched off while setup runs or when the accessory cannot be
     * found, and switched back on when registering fails or the accessory is found again.
     */
    private boolean notificationEnabled = true;
    /**
     * Set by setWindowProperty. Once it is true, finish replaces the exit animation with none.
     */
    private boolean transitionOverridden;
    private MediatorHub mMediator;
    private SetupDialogHost dialogHost;
    private FsManager mFsMgr;
    /**
     * Computed in onInitialized from the legal agreement state. When it is true, setSetupRunning
     * updates the FsManager resource but leaves the manager disabled.
     */
    private boolean updateRequired = false;
    private SetupCompleteControl setupCompleteControl;
    private WifiChecker wifiChecker;
    /**
     * Private copy of the configuration at creation time. onConfigurationChanged compares it with
     * the new one to detect a night-mode flip, then overwrites it in place and shares it with the
     * fragment manager.
     */
    private Configuration savedConfiguration;
    private SetupFragmentManager fragmentManager;
    /**
     * Set when the UI mode changes while the activity is not visible, so onPostResume can recreate
     * the fragment once the user is back.
     */
    private boolean configRefreshPending = false;
    /**
     * Becomes true once onDestroy has handed a failed setup to RollbackService. After that,
     * isLocked reports the accessory as locked and the EventManager task is left uncompleted.
     */
    private boolean rollbackFlag = false;
    private DatabaseManager mDbManager;
    private PreferenceStoreImpl preferenceStore = new PreferenceStoreImpl();

    /**
     * Written by presenters through setState and by several callbacks here. It stays null until
     * first set, so isSetupOngoing returns false until then. onPause, onHomePressed, onDestroy and
     * notify2Internal all branch on it.
     */
    private SetupWizard.State setupState;
    /**
     * Static, so every instance of the class shares it. It is true from onResume or onPostResume
     * until onPause, a home press or a recent-apps press. notify2Internal posts nothing while it
     * is true.
     */
    private static boolean mIsActivityVisible;

    private Logger mLogUtil;

    /**
     * Keeps onRequestPermissionsResult from stacking a second exit or settings dialog. Both
     * dismiss callbacks clear it.
     */
    private boolean mCustomPermissionDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent before any check, so listeners also hear about launches that finish at once.
        BroadcastUtil.sendBroadcast(this, "local_broadcast_action_setup_wizard_activity_started");

        NotificationHelper2.cancelNotification(getBaseContext(), -2112301195);

        mLogUtil = new Logger();
        mDbManager = DbManagerProvider.getDbManager(getBaseContext());

        // A rooted device ends the wizard before any field beyond the logger and database manager
        // is set. App data is cleared in the background, with stopAgentService as the completion
        // callback. onDestroy still runs with the other fields null, and its null checks cover
        // this.
        if (RootDetector.isDeviceRooted2()) {
            Logger2.error(TAG, "Rooted Device!!");
            RootDetector.clearAppDataAsync(this::stopAgentService);
            finish();
            return;
        }

        DebugUtil.logStartup();
        getBaseContext();
        DebugUtil.logStartup();
        DebugUtil.logStartup();

        Logger.debug(TAG, "onCreate " + (savedInstanceState != null ? "has a savedInstance" : ""));

        // A recreated instance is never resumed. It restores the accessory and its splash info
        // from the saved bundle only so it can post an abnormal-terminate notification one second
        // later, after finish has already been called.
        if (savedInstanceState != null) {
            Logger.warn(TAG, "SavedInstanceState is not null. Finish Setupwizard");
            mAccessoryData = savedInstanceState.getParcelable("accessoryData");
            if (savedInstanceState.getString("splashColor") != null && savedInstanceState.getString("splashImagePath") != null) {
                SplashInfo splashInfo = new SplashInfo();
                splashInfo.setSplashBackgroundColor(savedInstanceState.getString("splashColor"));
                splashInfo.setSplashImagePath(savedInstanceState.getString("splashImagePath"));
                AccessoryData.AccessoryDataBuilder.setSetupState(mAccessoryData, splashInfo);
            }
            new Handler(Looper.getMainLooper()).postDelayed(this::notifyAbnormalTerminate, 1000);
            finish();
            return;
        } else if (getIntent() == null) {
            Logger.warn(TAG, "Intent is null");
            finish();
            return;
        }

        // Records this instance as the current wizard in SetupTrigger. onDestroy clears the entry
        // only if it still points here.
        SetupTrigger.getInstance().activity = this;

        mMediator = MediatorHub.getInstance();
        // Must come before initSetupData and the other setup steps. mMediator is non-null from
        // here on, and onDestroy uses that to decide whether to unregister.
        mMediator.register(this);

        // Must run before the fragment manager is built. mAccessoryData and setupCompleteControl
        // are passed into its constructor as values, so assigning them later would not reach it.
        initSetupData(getIntent());

        if(mAccessoryData != null) {
            // Paired with removeServiceId at the end of onDestroy.
            SvcServerChecker.addServiceId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
        }

        // Asks the window manager to deliver the recent-apps key to this window, so onKeyDown can
        // swallow it. onDestroy releases this key and the home key.
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, this, true);
        // setTurnScreenOn exists only from API 27. The window flags that follow are set on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().setBackgroundDrawable(null);

        hideSystemUi();

        // Copied so that later setTo calls change only this private object, not the configuration
        // the resources hold.
        savedConfiguration = new Configuration(getResources().getConfiguration());
        dialogHost = new SetupDialogHost(this, mAccessoryData);

        homeKeyMonitor = new HomeWatcher(this);
        homeKeyMonitor.setListener(this);

        // Passes this as the listener, so onInitialized and onError arrive here. If creation
        // yields null, checkAnyReasonToFinishTask treats that as a failure.
        mFsMgr = FsManager.create(getApplicationContext(), 2, null, this);

        WatchManager.isGuideEnabled = false;

        // Built before verification so that onDestroy can always call destroyPresenters, even when
        // the checks below finish the activity.
        fragmentManager = new SetupFragmentManager(this, savedConfiguration,
                mLogUtil, mAccessoryData, mDbManager, setupCompleteControl, dialogHost);

        // The check returns true when setup may continue, so the negation means stop.
        if (!checkAnyReasonToFinishTask()) {
            Logger2.error(TAG, "Verification failed. Finish Setupwizard");
            finish();
            return;
        }

        // Created only after verification passes. onNewInstallRequested builds one on demand if
        // this line was never reached.
        wifiChecker = new WifiChecker(SetupDataProvider.createInitSource(getApplicationContext()));

        // The watcher service gets its own copy of the accessory data inside a bundle, with the
        // class loader set so it can be read back. onDestroy stops this service.
        Intent removeWatcherIntent = new Intent (getBaseContext (), SetupRemoveWatcher.class);
        AccessoryData data = new AccessoryData (mAccessoryData);
        Bundle b = new Bundle();
        b.putParcelable("accessoryData", data);
        b.setClassLoader(AccessoryData.class.getClassLoader());
        removeWatcherIntent.putExtra("accessoryDataBundle", b);

        // Splash info is copied only when both the image path and the color are present. This is
        // the same both-or-nothing rule that onCreate and initSetupData apply when reading these
        // keys back.
        if (AccessoryData.InternalState.getSetupState(mAccessoryData.internalState) != null && AccessoryData.InternalState.getSetupState(mAccessoryData.internalState).getSplashImagePath() != null && AccessoryData.InternalState.getSetupState(mAccessoryData.internalState).getSplashBackgroundColor() != null) {
            b.putString("splashImagePath", AccessoryData.InternalState.getSetupState(mAccessoryData.internalState).getSplashImagePath());
            b.putString("splashColor", AccessoryData.InternalState.getSetupState(mAccessoryData.internalState).getSplashBackgroundColor());
        }
        startService(removeWatcherIntent);

        // Always opens on page 0, the splash page, without adding to the back stack.
        changeFragment(0, false);

        // The rollback service starts with every launch. onDestroy either passes a failed setup to
        // RollbackService or stops it again.
        RollbackServiceStarter.startRollbackService(getBaseContext());
    }

    // Returns false when the setup wizard must not continue for the current accessory
    private boolean checkAnyReasonToFinishTask() {
        // The checks run in order, and the first failure decides the result. A missing FsManager
        // or missing accessory data rejects the launch before any field of the accessory is read.
        if (mFsMgr == null) {
            Logger2.error(TAG, "FsManager is null.");
            return false;
        }
        if (mAccessoryData == null) {
            Logger2.error(TAG, "AccessoryData is null. Illegal access.");
            return false;
        }
        // Forced-update data built by initSetupData carries only that flag. It is accepted here
        // before the service ID, serial and database checks, which it would fail.
        if (AccessoryData.InternalState.isForcedAppUpdating(mAccessoryData.internalState)) {
            return true;
        }

        int serviceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        String serialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
        int serviceType = mAccessoryData.getServiceType();

        // A pair already recorded by the database manager for this service ID and serial blocks a
        // second wizard.
        if (mDbManager.isSetupWizardActive(serviceId, serialNumber)) {
            Logger2.error(TAG, "initSetupData - SetupWizard has completed already for this accessory!");
            return false;
        }
        // The accessory is rejected if the serial is null, the service ID fails
        // MateData.isValidServiceId, or the service type is 0. Only masked forms of the ID and
        // serial reach the log.
        if (serialNumber == null || !MateData.isValidServiceId(serviceId) || serviceType == 0) {
            Logger2.error(TAG, "initSetupData - failed to launch activity due to wrong intent values [0x%x:%s:0x%x]",
                    Logger2.maskId(serviceId), Logger2.maskText(serialNumber), serviceType);
            return false;
        }
        return true;
    }

    /**
     * Completion callback for the root-triggered data clear. It hands the dispatched-accessory
     * registry to ClearDataHandler.
     */
    private void stopAgentService() {
        ClearDataHandler.needsClearData(getBaseContext(), DispatchedAccessoryRegistry.getInstance());
    }

    /**
     * Runs from a delayed handler after finish. The target class is set so the notification points
     * back at this activity.
     */
    private void notifyAbnormalTerminate() {
        AccessoryData.AccessoryDataBuilder.setTargetClass(mAccessoryData, SetupWizardActivity.class);
        NotificationHelper2.notify2(NotificationType.ABNORMAL_TERMINATE, getApplicationContext(), mAccessoryData);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Splash info is written only when both strings are present. The accessory itself is
        // always written, so onCreate can rebuild it from the same keys.
        if (AccessoryData.InternalState.getSetupState(mAccessoryData.internalState) != null) {
            SplashInfo splashInfo = AccessoryData.InternalState.getSetupState(mAccessoryData.internalState);
            if (splashInfo.getSplashBackgroundColor() != null && splashInfo.getSplashImagePath() != null) {
                outState.putString("splashImagePath", splashInfo.getSplashImagePath());
                outState.putString("splashColor", splashInfo.getSplashBackgroundColor());
            }
        }
        outState.putParcelable("accessoryData", mAccessoryData);
    }

    private void initSetupData(Intent intent) {
        // There are three outcomes. A forced-update intent gets data with only that flag. An
        // intent without a bundle leaves mAccessoryData null. Otherwise the accessory is read from
        // the bundle, and setupCompleteControl is built only when responseCode is 200.
        if (intent != null) {
            boolean isUpdate = intent.getBooleanExtra("forcedAppUpdating", false);
            if (isUpdate) {
                Logger2.warn(TAG, "initSetupData - app updating is required");
                mAccessoryData = new AccessoryData.AccessoryDataBuilder().setForcedAppUpdating(true).build();
            } else {
                Logger2.info(TAG, "Intent has " + (intent.getExtras() != null ? "extras" : "no extras"));

                Bundle b = intent.getBundleExtra("accessoryDataBundle");
                if (b == null) {
                    Logger2.error(TAG, "Getting bundle has failed");
                } else {
                    // The class loader must be set before getParcelable. Otherwise the bundle
                    // cannot find the AccessoryData class when it unparcels the value.
                    b.setClassLoader(AccessoryData.class.getClassLoader());
                    mAccessoryData = b.getParcelable("accessoryData");
                    // A missing responseCode defaults to 200 and counts as success. A bundle with
                    // a code of 404, for example, keeps the accessory but leaves
                    // setupCompleteControl null.
                    long code = b.getLong("responseCode", 200L);

                    if (code != 200L) {
                        Logger2.error(TAG, "content/init response is failed");
                    } else if (code == 200L) {
                        if (b.getString("splashColor") != null && b.getString("splashImagePath") != null) {
                            SplashInfo splashInfo = new SplashInfo();
                            splashInfo.setSplashBackgroundColor(b.getString("splashColor"));
                            splashInfo.setSplashImagePath(b.getString("splashImagePath"));
                            AccessoryData.AccessoryDataBuilder.setSetupState(mAccessoryData, splashInfo);
                        }

                        // Every fresh launch resets the completion state to NOT_COMPLETED,
                        // whatever the incoming data said.
                        AccessoryData.AccessoryDataBuilder.setSetupCompleteState(mAccessoryData, SetupCompleteState.NOT_COMPLETED);
                        Logger2.info(TAG, "initSetupData 0x%08x / %s / %s",
                                mAccessoryData != null ? Logger2.maskId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState)) : -1,
                                mAccessoryData != null ? Logger2.maskText(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState)) : null,
                                mAccessoryData != null ? AccessoryData.InternalState.isSetupCompleted(mAccessoryData.internalState) : null);

                        // The server choice from SvcServerChecker, keyed by service ID, configures
                        // the resource client that SetupCompleteControl uses.
                        boolean chinaServer = SvcServerChecker.shouldConnectChinaServer(this,
                                mDbManager,
                                AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
                        SvcResourceClient resourceClient = new SvcResourceClient(this,
                                HttpServices.createDefaultService(),
                                EnfRequestOption.getInstance(),
                                chinaServer);
                        setupCompleteControl = new SetupCompleteControl(getBaseContext(), mAccessoryData, resourceClient);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bit of uiMode triggers a refresh. A change from UI_MODE_NIGHT_NO to
        // UI_MODE_NIGHT_YES differs under the mask and refreshes, while rotation or a locale
        // change only updates the stored copy.
        if (savedConfiguration != null) {
            if ((savedConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != (newConfig
                    .uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                // Night mode has changed
                refreshForUiModeChange();
            }
            Logger2.verbose(TAG, "onConfigurationChanged prev[%s]\n\t\tcurrent[%s]", savedConfiguration, newConfig);
            Logger2.debug(TAG, "onConfigurationChanged diff: 0x%x", savedConfiguration.diff(newConfig));
            savedConfiguration.setTo(newConfig);
            // The fragment manager gets the same object, so the two stay in step after setTo.
            fragmentManager.configuration = savedConfiguration;
        }

        // On a display matched by isSubDisplay the screen-on flags are dropped. On a display
        // matched by isMainDisplay they are restored. A configuration matching neither leaves them
        // unchanged.
        if (DisplayTypeHelper.isSubDisplay(newConfig)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (DisplayTypeHelper.isMainDisplay(newConfig)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again each time the window regains focus.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityVisible = true;
        Logger2.debug(TAG, "onResume");
        // Registered on each resume and unregistered in onPause, so home presses are heard only
        // while the wizard is in front.
        homeKeyMonitor.register();

        if (mAccessoryData != null) {
            String serialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);

            // Removes the notification keyed by this serial. A placeholder key is used when the
            // serial is null, so the call never gets a null key.
            NotificationHelper2.removeNotification(this, serialNumber == null ? "___INVALID__SERIAL__NUMBER__" : serialNumber);

            if (NotificationHelper2.isNotificationIdActive(this, InvalidDuidHandler.REQUEST_CODE_REMOVE)) {
                NotificationHelper2.cancelNotification(this, InvalidDuidHandler.REQUEST_CODE_REMOVE);
            }
        }

        if (mAccessoryData != null) {
            // Makes this accessory the EventManager's working task every time the wizard comes
            // back to the front.
            EventManager.getInstance().setWorkingTask(new EventTask(mAccessoryData));
        }

        if (fragmentManager.currentPresenter != null) {
            fragmentManager.currentPresenter.resume();
        }

        // A color of 0 makes the navigation bar fully transparent.
        getWindow().setNavigationBarColor(0);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger2.debug(TAG, "onPostResume");
        mIsActivityVisible = true;
        // Applies a night-mode change that arrived while the activity was hidden.
        if (configRefreshPending) {
            refreshForUiModeChange();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any permission result ends the PERMISSION_REQUESTED state, so the next onPause finishes
        // the wizard again if setup is still incomplete.
        setupState = SetupWizard.State.SETUP_WIZARD;

        List<String> deniedPermissionList = new ArrayList<>();
        boolean isPermissionDenied = false;
        boolean isPermanentlyDenied = false;

        switch (requestCode) {
            case 0:
                // For request code 0, a denial counts as permanent when the system no longer shows
                // a rationale. For example, if the first of two permissions is granted and the
                // second is denied without a rationale, the second is listed, isPermanentlyDenied
                // becomes true and the exit dialog is shown.
                for(int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissionDenied = true;
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            deniedPermissionList.add(permissions[i]);
                            isPermanentlyDenied = true;
                        }
                    }
                }
                // Shows at most one custom dialog at a time. The flag is cleared only by that
                // dialog's dismiss callback.
                if(deniedPermissionList.size() > 0 && !mCustomPermissionDialogShowing) {
                    PermissionUtil.showPermissionExitDialog(this, deniedPermissionList, this::onExitDialogDismissed);
                    mCustomPermissionDialogShowing = true;
                }

                // Empty result arrays come from an interrupted request. In that case the legal
                // presenter is not told anything.
                if (permissions.length > 0) {
                    SetupFragmentManager sfm = fragmentManager;
                    if (sfm != null) {
                        LegalPresenter presenter = null;

                        if (sfm.legalPresenter != null) {
                            presenter = sfm.legalPresenter;
                        }
                        if (presenter != null) {
                            presenter.onPermissionResult(!isPermissionDenied);
                        }
                    }
                }

                // The wizard finishes only when something was denied and no denial was permanent.
                // A permanent denial instead leaves the exit dialog up on a running activity.
                if (isPermissionDenied && !isPermanentlyDenied) {
                    finish();
                }
                break;

            case 1:
                // Request code 1 collects only permanent denials and offers the settings dialog.
                // It never finishes the activity.
                for(int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            deniedPermissionList.add(permissions[i]);
                        }
                    }
                }
                if(deniedPermissionList.size() > 0 && !mCustomPermissionDialogShowing) {
                    PermissionUtil.showPermissionSettingsDialog(this, deniedPermissionList, this::onSettingsDialogDismissed);
                    mCustomPermissionDialogShowing = true;
                }
                break;

            default:
                break;
        }
    }

    private void onExitDialogDismissed(final DialogInterface dialog) {
        mCustomPermissionDialogShowing = false;
    }

    private void onSettingsDialogDismissed(final DialogInterface dialog) {
        mCustomPermissionDialogShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the recent-apps and home keys. Other keys go to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void setNotificationEnabled(boolean enabled) {
        Logger2.verbose(TAG, "setNotificationEnabled " + enabled);
        notificationEnabled = enabled;
    }

    private boolean isNotificationEnabled() {
        Logger2.verbose(TAG, "isNotificationEnable %s", notificationEnabled);
        return notificationEnabled;
    }

    @Override
    public void onBackPressed() {
        Logger2.debug(TAG, "onBackPressed ");

        // Back navigation is left to the fragment manager.
        fragmentManager.handleBackPress();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (homeKeyMonitor != null) {
            homeKeyMonitor.unregister();
        }

        mIsActivityVisible = false;
        Logger2.debug(TAG, "onPause");

        // Page 3 pauses the legal presenter directly. Every other page pauses whichever presenter
        // is current.
        if (fragmentManager.currentFragmentIndex == 3) {
            if (fragmentManager.legalPresenter != null) {
                fragmentManager.legalPresenter.pause();
            }
        } else {
            if (fragmentManager.currentPresenter != null) {
                fragmentManager.currentPresenter.pause();
            }
        }

        // Leaving an incomplete setup ends the wizard. The exception is PERMISSION_REQUESTED,
        // because the system permission dialog also pauses this activity.
        if (!AccessoryData.InternalState.isSetupCompleted(mAccessoryData.internalState) &&
                setupState != SetupWizard.State.PERMISSION_REQUESTED ) {
            finish();
        }

        // For RESET_LAUNCHER, a relaunch is scheduled two seconds out, the state goes back to
        // SETUP_WIZARD and the legal page is shown.
        if (setupState == SetupWizard.State.RESET_LAUNCHER) {
            Logger2.debug(TAG, "RESET_LAUNCHER");

            new Handler().postDelayed(this::restartSetupActivity, 2000);
            setupState = SetupWizard.State.SETUP_WIZARD;

            changeFragment(3, false);
        }
    }

    private void restartSetupActivity() {
        // Relaunches with a copy, so the new instance does not share this instance's accessory
        // object.
        SetupTrigger.getInstance().launchSetup(this, new AccessoryData(mAccessoryData), true);
        Logger2.debug(TAG, "start activity");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");

        if (this == SetupTrigger.getInstance().activity) {
            SetupTrigger.getInstance().activity = null;
        }

        if (fragmentManager != null) {
            LoadingPresenter presenter = fragmentManager.getLoadingPresenter();
            // A rollback is started only once, and only when the loading presenter reports
            // setupFailed. In every other case the rollback service started in onCreate is
            // stopped.
            if (rollbackFlag == false && presenter != null && presenter.setupFailed) {
                AccessoryData accessoryData = mAccessoryData;
                int currentStep = presenter.currentStep;
                long rollbackFeatureTypes = 0;
                long featureTypes = (presenter.authContents != null) ? presenter.authContents.getFlags() : 0;
                String themePkgName = presenter.authContents != null ? presenter.authContents.getThemeName() : null;

                // Both the accessory data and a reached step above 0 are required. Otherwise only
                // an error is logged, but rollbackFlag is still set below.
                if (accessoryData != null && currentStep > 0) {
                    Intent intent = new Intent(this, RollbackService.class);

                    // Only bit value 4 can be rolled back. It needs that bit in the auth flags and
                    // a step of at least 1030. With flags 5 and step 1040 the result is 4; with
                    // flags 5 and step 1020 it stays 0.
                    if (BitFlags.hasAnyBits(featureTypes, 4L) &&
                            currentStep >= 1030) {
                        rollbackFeatureTypes = rollbackFeatureTypes | 4L;
                    }

                    DatabaseManager dbManager = DbManagerProvider.getDbManager(this);
                    if (dbManager != null) {
                        int userDataCount = dbManager.countSetupWizardAccessories(AccessoryData.InternalState.getServiceId(accessoryData.internalState));
                        // If the database still counts any wizard accessory under the same service
                        // ID, nothing shared is rolled back, so 4 becomes 0 again.
                        if (userDataCount > 0) {
                            rollbackFeatureTypes = 0;
                        }
                    }

                    intent.putExtra("eventType", 1);
                    intent.putExtra("accessoryData", accessoryData);
                    intent.putExtra("rollbackFeatureTypes", rollbackFeatureTypes);
                    intent.putExtra("themePkgName", themePkgName);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 26 the service must be started as a foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } else {
                    Logger2.error("RollbackServiceStarter", "Arguments can not be null");
                }
                rollbackFlag = true;
            } else {
                RollbackServiceStarter.stopRollbackService(this);
            }
            // Runs on both the rollback path and the stop path.
            fragmentManager.destroyPresenters();
        }

        if (setupCompleteControl != null) {
            setupCompleteControl.destroy();
        }

        if (mMediator != null) {
            mMediator.onSetupWizardDestroyed();
        }

        // Releases the recent-apps key requested in onCreate and also the home key.
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, this, false);
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, this, false);

        if (dialogHost != null) {
            dialogHost.dispose();
            dialogHost = null;
        }

        if (mFsMgr != null) {
            mFsMgr.close();
            mFsMgr = null;
        }

        if (homeKeyMonitor != null) {
            homeKeyMonitor.unregister();
            homeKeyMonitor = null;
        }

        // Stops the watcher service that onCreate started.
        stopService(new Intent (getBaseContext (), SetupRemoveWatcher.class));

        // The per-serial notification is removed when another request finished the wizard, when
        // writing failed, or when the serial is already registered. Otherwise a FINISH_SETUPWIZARD
        // notification is attempted.
        if (mAccessoryData != null && wifiChecker != null &&
                (setupState == SetupWizard.State.FINISH_BY_OTHER_REQUESTED ||
                        setupState == SetupWizard.State.WRITING_FAILED_NO_SHOW_SETUPWIZARD ||
                        wifiChecker.isServiceRegistered(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState)))) {
            NotificationHelper2.removeNotification(this, AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
        } else if (mAccessoryData != null) {
            B2BAccessoryManager b2bMgr = new B2BAccessoryManager(AppContextHolder.getContext(), mLogUtil);
            boolean isHop4 = MateData.isInRange58To207(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
            boolean isAltairDevice = b2bMgr.isFold234Device(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));

            // No notification is posted when MateData.isInRange58To207 or
            // B2BAccessoryManager.isFold234Device accepts the service ID.
            if (!isHop4 && !isAltairDevice) {
                notify2Internal(NotificationType.FINISH_SETUPWIZARD, 0);
            }

        }

        // The EventManager task is completed unless a rollback was started, a theme was applied, a
        // software update is ongoing or UpdateService is running. Those paths leave the task open.
        if (!rollbackFlag &&
                setupState != SetupWizard.State.THEME_APPLIED && setupState != SetupWizard.State.SW_UPDATE_ON_GOING &&
                !PackageUtil.isServiceRunning(this, UpdateService.class.getName())) {
            EventManager.getInstance().completeTask(true);
        }

        if (mMediator != null) {
            mMediator.unregister(this);
        }

        if (mAccessoryData != null) {
            // Undoes the addServiceId made in onCreate.
            SvcServerChecker.removeServiceId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
        }
    }

    @Override
    public final void onNetworkChanged2(NetworkMediator.NetworkType type) {

    }

    @Override
    public final void onRecentAppsPressed() {

        Logger2.info(TAG, "onHomeLongPressed ");
        if (homeKeyMonitor != null)
            homeKeyMonitor.unregister();
        // Must be cleared before notify2Internal, which posts nothing while the activity counts as
        // visible.
        mIsActivityVisible = false;

        if (mAccessoryData != null) {
            B2BAccessoryManager b2bMgr = new B2BAccessoryManager(AppContextHolder.getContext(), mLogUtil);
            boolean isHop4 = MateData.isInRange58To207(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
            boolean isAltairDevice = b2bMgr.isFold234Device(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));

            if (!isHop4 && !isAltairDevice) {
                notify2Internal(NotificationType.ABNORMAL_TERMINATE, 0);
            }
        }
    }

    @Override
    public final void onHomePressed() {

        Logger2.info(TAG, "onHomePressed ");
        if (homeKeyMonitor != null)
            homeKeyMonitor.unregister();
        mIsActivityVisible = false;

        // In SW_UPDATE_AVAILABLE state the notification depends on connectivity. With a connection
        // it offers the update; without one it reports the missing network. Any other state falls
        // through to the abnormal-terminate notification.
        if (setupState == SetupWizard.State.SW_UPDATE_AVAILABLE && ConnectivityUtil.isConnected(this) ) {
            notify2Internal(NotificationType.SW_UPDATE_AVAILABLE, 0);
        } else if(setupState == SetupWizard.State.SW_UPDATE_AVAILABLE && !ConnectivityUtil.isConnected(this)) {
            notify2Internal(NotificationType.SW_UPDATE_FAILED_NO_NETWORK, 0);
        } else if (mAccessoryData != null) {
            B2BAccessoryManager b2bMgr = new B2BAccessoryManager(AppContextHolder.getContext(), mLogUtil);
            boolean isHop4 = MateData.isInRange58To207(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
            boolean isAltairDevice = b2bMgr.isFold234Device(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));

            if (!isHop4 && !isAltairDevice) {
                notify2Internal(NotificationType.ABNORMAL_TERMINATE, 0);
            }
        }

        // An incomplete setup always finishes on a home press. If detached dialog 7 or 8 is
        // showing, the state becomes NO_SHOW_SETUPWIZARD, which makes notify2Internal skip the
        // FINISH_SETUPWIZARD notification that onDestroy attempts.
        if (mAccessoryData != null && AccessoryData.InternalState.isSetupCompleted(mAccessoryData.internalState) == false) {
            if (dialogHost != null) {
                if (dialogHost.isDetachedDialogShowing(8) ||
                        dialogHost.isDetachedDialogShowing(7)) {
                    setupState = SetupWizard.State.NO_SHOW_SETUPWIZARD;
                }
            }
            finish();
        }
    }

    @Override
    public void onNewInstallRequested(Object obj) {
        AccessoryData accessory = (AccessoryData) obj;

        Logger2.info(TAG, "onNewInstallRequested 0x%08x %s",
                Logger2.maskId(AccessoryData.InternalState.getServiceId(accessory.internalState)),
                Logger2.maskText(AccessoryData.InternalState.getSerialNumber(accessory.internalState)));
        if (wifiChecker == null) {
            wifiChecker = new WifiChecker(SetupDataProvider.createInitSource(getBaseContext()));
        }
        // A new accessory is announced only when its serial differs from the one being set up and
        // is not already registered. An accessory that repeats this serial stays silent.
        boolean check = wifiChecker.isServiceRegistered(AccessoryData.InternalState.getSerialNumber(accessory.internalState));
        if (!AccessoryData.InternalState.getSerialNumber(accessory.internalState).equals(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState)) && !check) {
            AccessoryData.AccessoryDataBuilder.setTargetClass(accessory, SetupWizardActivity.class);
            NotificationHelper2.notify2(NotificationType.DETECTED_NEW_ACC, getApplicationContext(), accessory);
        }
    }

    @Override
    public void onServiceRemoved(Object obj) {
        ItemListHolder itemListHolder = (ItemListHolder) obj;
        Logger2.info(TAG, "onServiceRemoved %s", Logger2.maskText(itemListHolder.toString()));

        String serialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
        // Ends the wizard when the removed items' tags include this accessory's serial.
        if (itemListHolder.tags.contains(serialNumber)) {
            finish();
        }
    }

    @Override
    public boolean isLocked(Object obj) {
        AccessoryData data = (AccessoryData) obj;

        // Only the accessory being set up can be locked. It matches on an equal service ID and a
        // case-insensitive serial.
        if (AccessoryData.InternalState.getServiceId(mAccessoryData.internalState) == AccessoryData.InternalState.getServiceId(data.internalState) &&
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState).equalsIgnoreCase(AccessoryData.InternalState.getSerialNumber(data.internalState))) {
            SetupFragmentManager sfm = fragmentManager;
            // An invisible wizard never reports a lock. A visible one does while it is finishing,
            // after a rollback has started, while a theme is being applied, or while page 6 is
            // showing.
            if (sfm != null && mIsActivityVisible) {
                LoadingPresenter presenter = fragmentManager.getLoadingPresenter();
                return isFinishing() || rollbackFlag || (presenter != null && presenter.isApplyingTheme()) || fragmentManager.currentFragmentIndex == 6;
            }

            return false;
        }

        return false;
    }

    @Override
    public void stateChanged(Object obj) {
        AccessoryData data = (AccessoryData) obj;

        if (data == null) {
            Logger2.error(TAG, "Illegal Access. accessory data is null");
            return;
        }

        // Updates apply only to this accessory. The incoming setup-completed flag becomes the
        // connected state of mAccessoryData.
        if (AccessoryData.InternalState.getServiceId(mAccessoryData.internalState) == AccessoryData.InternalState.getServiceId(data.internalState) &&
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState).equalsIgnoreCase(AccessoryData.InternalState.getSerialNumber(data.internalState))) {
            AccessoryData.AccessoryDataBuilder.setConnectedState(mAccessoryData, AccessoryData.InternalState.isSetupCompleted(data.internalState));

            if (AccessoryData.InternalState.isSetupCompleted(data.internalState)) {
                // If the accessory reports completion while the wizard is hidden, the setup is
                // launched again so it comes back to the front.
                if (!mIsActivityVisible) {
                    SetupTrigger.getInstance().launchSetup(getBaseContext(), mAccessoryData, true);
                }

                if (fragmentManager.dialogHost != null) {
                    // Pages below 5 close dialog 7 and page 5 closes dialog 8. Page 6 closes
                    // neither. The current presenter is then destroyed with destroy2.
                    if (fragmentManager.currentFragmentIndex < 5) {
                        fragmentManager.dialogHost.dismissDialog(7);
                    } else if(fragmentManager.currentFragmentIndex != 6){
                        fragmentManager.dialogHost.dismissDialog(8);
                    }
                }

                if (fragmentManager.currentPresenter != null) {
                    fragmentManager.currentPresenter.destroy2();
                }
            } else {
                if(mAccessoryData != null) {
                    String serialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);

                    NotificationHelper2.removeNotification(this, serialNumber == null ? "___INVALID__SERIAL__NUMBER__" : serialNumber);
                }

                // A hidden wizard finishes, unless a permission request is what hid it.
                if (!mIsActivityVisible && setupState != SetupWizard.State.PERMISSION_REQUESTED) {
                    finish();
                }

                // The forced-update path stops here, before any dialog or refresh.
                if (mAccessoryData != null && AccessoryData.InternalState.isForcedAppUpdating(mAccessoryData.internalState)) {
                    Logger2.info(TAG, "App forced app updating");
                    return;
                }

                SetupFragmentManager sfm = fragmentManager;
                if (sfm.dialogHost != null) {
                    // Pages below 5 show dialog 7. Page 5 shows dialog 8 only when its loading
                    // presenter exists and is not both applying a theme and finished. For example,
                    // applying true with finished false still shows the dialog; applying true with
                    // finished true does not.
                    if (sfm.currentFragmentIndex < 5) {
                        sfm.dialogHost.showDialog(7, null, 0);
                    } else if (sfm.currentFragmentIndex != 6 &&
                            sfm.loadingPresenter != null &&
                            (!sfm.loadingPresenter.isApplyingTheme() ||
                                    !sfm.loadingPresenter.isFinished)) {
                        sfm.dialogHost.showDialog(8, null, 0);
                    }
                }
                if (sfm.currentPresenter != null) {
                    sfm.currentPresenter.refresh();
                }
            }
        }
    }

    @Override
    public final void setSetupRunning(boolean run) {
        Logger2.verbose(TAG, "executeCompleteBehaviour() " + run);

        // On success this turns notifications off, pushes the registration data into the FsManager
        // and enables it unless updateRequired is set. It also schedules the watch notice four
        // seconds later and starts installing watch apps when the stored feature state has bit
        // value 2048.
        if (run) {
            PackageUtil.enableFriendsPlugin(getApplicationContext());
            setNotificationEnabled(false);
            if (mAccessoryData != null) {
                NotificationHelper2.removeNotification(getApplicationContext(), AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
                mFsMgr.updateResource(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState), AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState), AccessoryData.InternalState.getResourceId(mAccessoryData.internalState), AccessoryData.InternalState.getRegisterResponse(mAccessoryData.internalState));

                if (!updateRequired) {
                    mFsMgr.setEnabled(true);
                }
                new Handler(Looper.getMainLooper()).postDelayed(this::showWatchManager, 4000);

                long featureType = mDbManager.getFeatureState(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
                if (BitFlags.hasAnyBits(featureType, 2048L)) {
                    Logger.debug(TAG, "start WatchPackageSetupService");

                    // watch packages setup service.
                    Intent watchPackagesSetupIntent = new Intent(this, WatchPackageSetupService.class);
                    watchPackagesSetupIntent.setAction("WATCH_PACKAGE_SETUP_ACTION_INSTALL_ALL_WATCH_APPS");
                    watchPackagesSetupIntent.putExtra("WATCH_PACKAGE_SETUP_SERVICE_EXTRA_KEY_SERVICE_ID", AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
                    startService(watchPackagesSetupIntent);
                }
            }

            // The wizard normally finishes at once. When a theme was applied but its view is not
            // yet added, it waits for that view and then finishes 300 ms later through
            // finishDelayed.
            if (setupState != SetupWizard.State.THEME_APPLIED || LoadingThemeStarter.isViewAdded()) {
                finish();
            } else {
                LoadingThemeStarter.setViewAddedListener(this::finishDelayed);
            }

            if (mAccessoryData != null && AccessoryData.InternalState.isSetupCompleted(mAccessoryData.internalState)
                    && setupState != SetupWizard.State.THEME_APPLIED) {
                if (mAccessoryData == null) return;
                boolean hasAutoLaunchInfo =
                        (AccessoryData.InternalState.getDeviceModel(mAccessoryData.internalState) != null);

                // The lockscreen pending intent is dropped when the screen is pinned in lock-task
                // mode or when no device model exists to auto-launch. A model, when present, is
                // then launched through AutoLaunchControl.
                if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLockTaskModeState()
                        == ActivityManager.LOCK_TASK_MODE_PINNED || !hasAutoLaunchInfo) {
                    LockscreenPendingIntent.deletePendingIntent();
                }

                if (hasAutoLaunchInfo) {
                    AutoLaunchControl.launchApp(this, AccessoryData.InternalState.getDeviceModel(mAccessoryData.internalState));
                }
            }
        } else {
            // Registering failed
            Logger2.error(TAG, "showRegisteringFailed to register");
            // On failure, notifications are turned back on and dialog 5 is shown.
            setNotificationEnabled(true);
            showDialog(5, (String[]) null);
        }
    }

    private void showWatchManager() {
        WatchManager.notifyWatchNotInstalled(this, mAccessoryData);
    }

    private void finishDelayed() {
        new Handler().postDelayed(this::finish, 300);
    }

    private void refreshForUiModeChange() {
        // Recreating only while visible keeps hidden activities from rebuilding. The pending flag
        // hands the work to onPostResume.
        if (mIsActivityVisible) {
            fragmentManager.recreateCurrentFragment();
            configRefreshPending = false;
        } else {
            this.configRefreshPending = true;
        }
    }

    private void hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe bring the bars back briefly, and onWindowFocusChanged
        // calls this again when focus returns.
        getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public final void setState(SetupWizard.State type) {
        setupState = type;
    }

    @Override
    public final void changeFragment(int id, boolean isStackAdded) {
        SetupFragmentManager sfm = fragmentManager;
        BasePresenter presenter;
        switch (id) {
            case 0:
                presenter = sfm.splashPresenter;
                break;
            case 1:
                presenter = sfm.guidePresenter;
                break;
            case 2:
                presenter = sfm.previewPresenter;
                break;
            case 3:
                presenter = sfm.legalPresenter;
                break;
            case 4:
                presenter = sfm.permissionPresenter;
                break;
            case 5: {
                // the loading page gets a fresh content loader each time it is shown
                LoadingPresenter loadingPresenter = sfm.loadingPresenter;
                // Each visit to page 5 builds a new LoadingInvoker for this serial. It is wired to
                // the loading presenter as its listener and to the session tracker, with autoNext
                // on.
                LoadingInvoker invoker = new LoadingInvoker(sfm.activity,
                        AccessoryData.InternalState.getSerialNumber(sfm.mAccessoryData.internalState));
                invoker.mLogUtil = sfm.mLogUtil;
                invoker.listener = sfm.loadingPresenter;
                invoker.settings = sfm.sessionTracker;
                loadingPresenter.loadingInvoker = invoker;
                loadingPresenter.loadingInvoker.autoNext = true;
                presenter = sfm.loadingPresenter;
                break;
            }
            case 6:
                presenter = sfm.welcomePresenter;
                break;
            default:
                presenter = null;
                break;
        }
        // The presenter is made current and started before its fragment is swapped in.
        if (presenter != null) {
            sfm.currentPresenter = presenter;
            sfm.currentPresenter.start();
        }
        sfm.replaceFragment(id, isStackAdded);
    }

    @Override
    public final void setWindowProperty(boolean addWindow) {
        // The argument is ignored. Any call turns the exit animation off for finish.
        transitionOverridden = true;

    }

    @Override
    public void finish() {
        Logger.verbose(TAG, "finish");
        super.finish();
        // overridePendingTransition has to follow super.finish to replace the exit animation. A
        // pair of zeros means no animation.
        if (transitionOverridden) {
            super.overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void showFragment(int page) {
        changeFragment(page, false);
    }

    @Override
    public final void goBack() {
        // Resets the current presenter and replaces its own page again. It does not move to an
        // earlier page.
        if (fragmentManager != null && fragmentManager.currentPresenter != null) {
            fragmentManager.currentPresenter.reset();
            fragmentManager.replaceFragment(fragmentManager.currentFragmentIndex, false);
        }
    }

    @Override
    public final void cancelNotification(int id) {
        // Passes the id as the cancel ID of a PROGRESS notification.
        notify2Internal(NotificationType.PROGRESS, id);
    }

    @Override
    public final void showNotification(NotificationType type) {
        notify2Internal(type, 0);
    }

    private void notify2Internal(NotificationType type, int cancelId) {
        Logger2.verbose(TAG, "showHeadUpNotification() visible ? " + mIsActivityVisible);
        // Notifications are only for a hidden wizard with accessory data. A visible one returns at
        // once.
        if(mIsActivityVisible || mAccessoryData == null) {
            Logger2.info(TAG, "return showHeadUpNotification : %s", mIsActivityVisible);
            return;
        }

        if (fragmentManager != null) {
            SplashPresenter splashPresenter = fragmentManager.getSplashPresenter();
            // Nothing is posted for an unknown service type, an invalid service ID or the
            // placeholder serial. The same holds when the splash presenter is missing or
            // dismissed, or when the state is NO_SHOW_SETUPWIZARD, SERVICE_EXPIRED or
            // ACCESSORY_EXPIRED.
            if (!MateData.isKnownTypeAndRange(mAccessoryData.getServiceType())
                    || !MateData.isValidServiceId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState))
                    || AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState).equalsIgnoreCase("___INVALID__SERIAL__NUMBER__")
                    || splashPresenter == null
                    || splashPresenter.splashDismissed
                    || setupState == SetupWizard.State.NO_SHOW_SETUPWIZARD
                    || setupState == SetupWizard.State.SERVICE_EXPIRED
                    || setupState == SetupWizard.State.ACCESSORY_EXPIRED) {
                if (setupState != null) {
                    Logger2.info(TAG, "mState : %s", setupState.name());
                }
                return;
            }
        }

        // An incomplete setup finishes instead of notifying. So a home press during setup ends the
        // wizard rather than leaving a notification.
        if (!AccessoryData.InternalState.isSetupCompleted(mAccessoryData.internalState)) {
            Logger2.info(TAG, "finish");
            finish();
            return;
        }

        // With notifications turned off, only SW_UPDATE_AVAILABLE_UNKNOWN still goes out, through
        // notify2 and without a cancel ID.
        if (isNotificationEnabled()) {
            Logger2.verbose(TAG, "showHeadUpNotification");
            AccessoryData.AccessoryDataBuilder.setTargetClass(mAccessoryData, SetupWizardActivity.class);
            NotificationHelper2.notifyType(type, getApplicationContext(), mAccessoryData, cancelId);
        } else if (NotificationType.SW_UPDATE_AVAILABLE_UNKNOWN.equals(type)) {
            Logger2.verbose(TAG, "showHeadUpNotification forced app updating");
            AccessoryData.AccessoryDataBuilder.setTargetClass(mAccessoryData, SetupWizardActivity.class);
            NotificationHelper2.notify2(type, getApplicationContext(), mAccessoryData);
        }
    }

    @Override
    public boolean isSetupOngoing() {
        // Depends on enum order. Any state declared at or after REGISTERING_STARTED counts as
        // ongoing, so reordering SetupWizard.State changes this answer.
        boolean isRunning = setupState != null && setupState.ordinal() >= SetupWizard.State.REGISTERING_STARTED.ordinal();
        Logger2.info(TAG, "isSetupOngoing %s %s", isRunning, setupState);
        return isRunning;
    }

    @Override
    public Object getSetupOngoingData() {
        return mAccessoryData;
    }

    @Override
    public void onInitialized(List list) {
        Logger2.debug(TAG, "onInitialized [%d] [%s]", list.size(), mFsMgr);

        List<FsAccessory> fsAccessoryList = list;

        // Skipped when the FsManager is closed or the service type passes MateData.isType3To5.
        if (mFsMgr == null || MateData.isType3To5(mAccessoryData.getServiceType())) {
            return;
        }

        mFsMgr.isAvailable();

        int serviceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        String serialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
        Object target = null;

        // Looks for an entry with the same serial and service ID. An entry that throws
        // FslException is logged and skipped, so one bad entry does not end the search.
        for (FsAccessory fsAccessory : fsAccessoryList) {
            try {
                if (fsAccessory.getSerialNumber ().equals (serialNumber) &&
                        fsAccessory.getServiceId () == serviceId) {
                    target = mAccessoryData;
                    break;
                }
            } catch (FslException e) {
                Logger2.error(TAG, e.getLocalizedMessage());
            }
        }

        // Forced-update data returns before updateRequired and the connection state are touched.
        if (AccessoryData.InternalState.isForcedAppUpdating(mAccessoryData.internalState)) {
            return;
        }

        LegalAgreement.getInstance();
        updateRequired = (LegalAgreement.isNewLegalVersion() && !LegalAgreement.isLegalAgreed());

        // When the accessory is missing, it is marked disconnected, notifications are turned off,
        // dialog 7 is shown and its notification is removed. A hidden wizard also finishes.
        if (target == null) {
            Logger2.error(TAG, "failed to find accessory");
            AccessoryData.AccessoryDataBuilder.setConnectedState(mAccessoryData, false);
            setNotificationEnabled(false);
            showDialog(7, (String[]) null);
            NotificationHelper2.removeNotification(this, AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));

            if (!mIsActivityVisible) {
                finish();
            }
        } else {
            // When the accessory is found, its working task is restored, it is marked connected,
            // dialog 7 is closed and notifications are turned back on. A hidden wizard then posts
            // the abnormal-terminate notification.
            Logger2.info(TAG, "Accessory is valid");
            if (!EventManager.getInstance().isWorkingOn(mAccessoryData)) {
                Logger.warn(TAG, "is not WorkingTask");
                EventManager.getInstance().setWorkingTask(new EventTask(mAccessoryData));
            }
            AccessoryData.AccessoryDataBuilder.setConnectedState(mAccessoryData, true);

            dismissDialogById(7);
            setNotificationEnabled(true);

            if (!mIsActivityVisible) {
                notify2Internal(NotificationType.ABNORMAL_TERMINATE, 0);
            }
        }
    }

    @Override
    public void onContentUpdateCompleted(boolean result) {
    }

    @Override
    public void onSetupWizardDestroyed() {
    }

    @Override
    public void onError(int errorCode) {
        Logger2.warn(TAG, "onError " + errorCode);

        // The manager is null after onDestroy closes it, so late errors show no dialog.
        if (mFsMgr == null) {
            return;
        }
        showDialog(7, (String[]) null);
    }

    @Override
    public final void onWifiOnlyStateChanged(boolean enabled) {
        Logger2.debug(TAG, "onWifiOnlyStateChanged: " + enabled);
        if (fragmentManager != null) {
            // The wifi-only state marks the current presenter busy or not busy.
            fragmentManager.currentPresenter.setBusy(enabled);
        }
    }

    public final AccessoryData getAccessoryData() {
        return mAccessoryData;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger2.verbose(TAG, "onNewIntent: " + this);
        if(intent != null && intent.getBundleExtra("accessoryDataBundle") != null) {
            AccessoryData accessoryData = intent.getBundleExtra("accessoryDataBundle").getParcelable("accessoryData");

            // An intent for a different serial only shows a toast, and the running setup keeps its
            // own accessory. An intent for the same serial changes nothing.
            if (!AccessoryData.InternalState.getSerialNumber(accessoryData.internalState).equals(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState))) {
                Logger2.info(TAG, "Cur Acc Serial Number: " + Logger2.maskText(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState)));
                Logger2.info(TAG, "Intent Acc Serial Number: " + Logger2.maskText(AccessoryData.InternalState.getSerialNumber(accessoryData.internalState)));
                Toast.makeText(this, getString(R.string.noti_setup_is_in_progress), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void showDialog(int dialogId, String[] diaLogData) {
        // Posts to the UI thread so that callbacks on other threads can call it. The destroyed and
        // finishing checks run when the post executes, not when it is queued.
        runOnUiThread(() -> showDialogInternal(dialogId, diaLogData));
    }

    private void showDialogInternal(int dialogId, String[] diaLogData) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (dialogHost != null) {
            dialogHost.showDialog(dialogId, diaLogData, 0);
        }
    }

    @Override
    public final void showDialog(int dialogId, String[] diaLogData, int totalCount) {
        // Same as the two-argument form, but forwards the total count to the dialog host.
        runOnUiThread(() -> showDialogInternal(dialogId, diaLogData, totalCount));
    }

    private void showDialogInternal(int dialogId, String[] diaLogData, int totalCount) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (dialogHost != null) {
            dialogHost.showDialog(dialogId, diaLogData, totalCount);
        }
    }

    @Override
    public final void dismissDialogById(int dialogId) {
        // Also deferred to the UI thread and skipped once the activity is going away.
        runOnUiThread(() -> dismissDialogInternal(dialogId));
    }

    private void dismissDialogInternal(int dialogId) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (dialogHost != null) {
            dialogHost.dismissDialog(dialogId);
        }
    }

    @Override
    public final void dismissDialog() {
        runOnUiThread(this::dismissAllDialogs);
    }

    private void dismissAllDialogs() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (dialogHost != null) {
            // Walks slots 0 to 26 of the host's dialog array, dismissing each open dialog and
            // clearing its slot.
            for (int i = 0; i < 27; i++) {
                AlertDialog dialog = dialogHost.dialogs[i];
                if (dialog != null) {
                    dialog.dismiss();
                    dialogHost.dialogs[i] = null;
                }
            }
        }
    }

    @Override
    public void onAccessoryStateChanged(Object obj, int stateId) {
        // Only logs. Accessory state changes are handled in stateChanged.
        Logger2.debug(TAG, "onAccessoryStateChanged " + stateId);
    }
}
