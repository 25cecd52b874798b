/*
 * Runs as a foreground service that downloads and installs the apps linked to one or more
 * accessories, and reports each step through status-bar notifications. onStartCommand takes a
 * single accessory or a list. startInstall then resolves that accessory's package, folder and
 * class lists and drives a LoadingInvoker one package at a time from its callback, advancing
 * installIndex on each success. The state, installIndex and current accessory are shared by the
 * callback, the network checks and the MediatorHub callbacks. Those hub callbacks call
 * startInstall again when Wi-Fi-only blocking ends or a network returns after a stop. finish
 * releases the loader and checker, unregisters from the hub and stops the service once the batch
 * is done, cancelled or removed, or when the input yields nothing to install.
 */
package com.samsung.android.mateagent.setup.wizard.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.DeviceUtils;
import com.samsung.android.mateagent.common.util.AppLauncher;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.LoadingInvoker;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.mediator.NetworkMediator;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setting.SettingActivity;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.datasource.NetworkChecker;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.data.MateData;

import java.util.ArrayList;
import java.util.List;

/**
 * Service to install application(s).
 * when application(s) is installed, notification is displayed in status bar.
 */
public class InstallAppService extends Service implements NetworkMediator, SetupMediator {

    /**
     * Shared id for the foreground, progress, installing, failure and Wi-Fi-only notices, so each
     * replaces the one before it. It is also the settings pending intent's request code.
     * Completed-app notices use the app title's hash instead, so cancelling this id leaves them
     * visible.
     */
    public static final int NOTIFICATION_ID = 1121364271;

    /**
     * INSTALLING makes new start requests be ignored. Either STOP value marks a paused run that
     * the mediator callbacks may resume. NONE lets startInstall run and is restored between
     * accessories of a batch.
     */
    enum State {
        NONE,
        INSTALLING,
        STOP_WIFI_ONLY,
        STOP_NETWORK_NONE
    }

    /**
     * Static cache keyed by NOTIFICATION_ID, holding at most one progress builder so successive
     * progress updates reuse it; being static, it outlives a single service instance.
     */
    private static final SparseArray<Notification.Builder> progressBuilders = new SparseArray<>();

    private MediatorHub mMediator;

    /**
     * Replaced on every startInstall; its listener drives the whole per-package loop.
     */
    private LoadingInvoker appInstaller;
    /**
     * Package being loaded now, taken from packageNames at installIndex and passed to the
     * notification builders.
     */
    private String mPackageName;
    /**
     * className and folderName keep their previous values whenever hasClassAndFolderAt is false
     * for the current index.
     */
    private String className;
    private String folderName;
    /**
     * Parallel lists read by installIndex; startInstall appends to all three together so the
     * indices stay aligned.
     */
    private ArrayList<String> packageNames;
    private ArrayList<String> folderNames;
    private ArrayList<String> classNames;
    private Logger mLogUtil;
    /**
     * Preference store handed to the register source behind networkChecker.
     */
    private PreferenceStoreImpl contentCallback;
    private NetworkChecker networkChecker;
    private WifiChecker wifiOnlyChecker;
    /**
     * Index into packageNames of the package being loaded; reset to 0 by every startInstall, so a
     * resumed run starts again from the first package.
     */
    private int installIndex = 0;
    /**
     * Accessories still to process in a batch, with the current one at the head until
     * onInstallCompleted removes it; stays null for single-accessory starts.
     */
    private ArrayList<AccessoryData> accessoryDataList;
    private AccessoryData mAccessoryData;
    /**
     * Read by onStartCommand and startInstall to ignore overlapping starts, and by the mediator
     * callbacks to decide whether a stopped run may resume.
     */
    private State state;
    /**
     * Set when progress reaches 100, which switches later progress calls to the installing notice;
     * onStart clears it for the next package.
     */
    private boolean isProgressFinished;
    /**
     * Title reported by onStart; it is null before that and after each success or error, and the
     * notification helpers post nothing while it is null.
     */
    private String appTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("InstallAppService", "onCreate()");

        mLogUtil = new Logger();
        contentCallback = new PreferenceStoreImpl();

        isProgressFinished = false;
        state = State.NONE;

        // Marks a running instance; finish clears the flag as its last step.
        InstallAppServiceStarter.setCheckExisting(true);

        // A service started with startForegroundService on Android 8 and later must call
        // startForeground promptly, and the retry and cancel actions start it that way. The
        // preparing notice stays until an install step removes or replaces it.
        startForeground(InstallAppService.NOTIFICATION_ID, getNotificationForPreparing());

        networkChecker = new NetworkChecker(SetupDataProvider.createRegisterSource(this, contentCallback));
        wifiOnlyChecker = new WifiChecker(SetupDataProvider.createInitSource(this));

        // Registration routes the Wi-Fi-only, network and removal callbacks below to this service
        // until finish unregisters it.
        mMediator = MediatorHub.getInstance();
        mMediator.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("InstallAppService", "onStartCommand()");

        // A running install owns the shared fields, so a second start command, such as a retry
        // tap, is dropped instead of restarting the run.
        if (state == State.INSTALLING) {
            Logger.error("InstallAppService", "installing is ongoing, ignore.");
            return START_NOT_STICKY;
        }
        // A single accessory extra takes precedence; the list extra is read only when it is
        // absent, and its head is processed first.
        mAccessoryData = intent.getParcelableExtra("accessoryData");
        if (mAccessoryData == null) {
            accessoryDataList = intent.getParcelableArrayListExtra("accessoryDataList");
            if (accessoryDataList == null) {
                Logger.error("InstallAppService", "onStartCommand() all extra is null");
                finish();
                return START_NOT_STICKY;
            }
            mAccessoryData = accessoryDataList.get(0);
        }

        // Sent by the cancel action on the failure notice: the accessory's setup wizard step is
        // marked completed without installing, then the next accessory starts or the service
        // stops.
        if (intent.getBooleanExtra("cancel", false)) {
            DatabaseManager dbManager = DbManagerProvider.getDbManager(getBaseContext());
            if (dbManager != null
                    && AccessoryData.InternalState.getResourceId(mAccessoryData.internalState) != null) {
                Logger.trace("InstallAppService", "setSetupWizardState()");
                dbManager.setSetupWizardState(AccessoryData.InternalState.getResourceId(mAccessoryData.internalState),
                        SetupCompleteState.COMPLETED.state);
            }
            onInstallCompleted();
            return START_NOT_STICKY;
        }
        startInstall(mAccessoryData);
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("InstallAppService", "onDestroy");
    }

    private void startInstall(AccessoryData accessoryData) {
        // Same guard as in onStartCommand, needed because the mediator callbacks and
        // onInstallCompleted call this directly.
        if (state == State.INSTALLING) {
            Logger.error("InstallAppService", "installing is ongoing, ignore.");
            return;
        }

        // Each of these three calls runs its own local sync through a new UiDataAuthContents, all
        // keyed by the accessory's service id.
        packageNames = (ArrayList<String>) getPackageNames(AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        folderNames = (ArrayList<String>) getFolderNames(AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        classNames = (ArrayList<String>) getClassNames(AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        // When the DeviceUtils availability check fails and MateData.isInSetE accepts the service
        // id, a fixed extra package is appended, with placeholder folder and class strings so that
        // entry i of each list still belongs to package i.
        if (!DeviceUtils.isSmartThingsAvailable(this) && MateData.isInSetE(AccessoryData.InternalState.getServiceId(accessoryData.internalState))) {
            if (packageNames != null) {
                packageNames.add("com.samsung.android.oneconnect");
            }
            if (folderNames != null) {
                folderNames.add("FolderName");
            }
            if (classNames != null) {
                classNames.add("ClassName");
            }
        }
        // A null package list means the local content sync did not return 700. The service then
        // stops without installing anything.
        if (packageNames == null) {
            Logger.error("InstallAppService", "install app isn't exist");
            finish();
            return;
        }
        // Set before the network check; a failed check overwrites it with a STOP value so that a
        // later mediator callback can resume the run.
        state = State.INSTALLING;

        installIndex = 0;
        // Releases a loader left from an earlier run before the new one is created below.
        if (appInstaller != null) {
            Logger.info("InstallAppService", "dispose old invoker");
            appInstaller.dispose();
            appInstaller.destroy();
            appInstaller = null;
        }

        // On failure the service keeps running with the Wi-Fi-only or failure notice shown, and
        // waits for onWifiOnlyStateChanged or onNetworkChanged2 to call startInstall again.
        if (!checkNetworkStatus2()) {
            Logger.error("InstallAppService", "checkNetworkStatus false");
            return;
        }

        // An empty list from a successful sync ends the service with nothing installed.
        if (packageNames != null && packageNames.isEmpty()) {
            finish();
            Logger.error("InstallAppService", "mInstallAppPkg is empty: " + packageNames);
            return;
        }
        Logger.info("InstallAppService", "installApp: " + packageNames);

        // The callback reads the shared fields, so it always acts on the current mAccessoryData
        // and installIndex, including after a batch moves to its next accessory.
        ContentLoadingCallback installerCallback = new ContentLoadingCallback() {
            @Override
            public void onStart(int category, String title) {
                Logger.info("InstallAppService", "onStart :: %d ", category);
                // The title stored here is what the notification helpers need. The previous notice
                // is removed so the new package starts clean.
                appTitle = title;
                isProgressFinished = false;
                removeNotification(getApplicationContext(), NOTIFICATION_ID);
            }

            @Override
            public void onSuccess(int category) {
                Logger.info("InstallAppService", "Success :: %d ", installIndex);
                // Example with three packages: successes at index 0 and 1 take the else branch and
                // load the next package; success at index 2 equals size - 1 and completes the
                // accessory.
                if (installIndex == packageNames.size() - 1) {
                    removeNotification(getApplicationContext(), NOTIFICATION_ID);
                    // The completed notice comes first. The setup wizard step is then marked
                    // completed, and onInstallCompleted either moves to the next accessory or
                    // finishes.
                    notificationForCompleted(getApplicationContext(), mAccessoryData, appTitle, mPackageName);
                    DatabaseManager dbManager = DbManagerProvider.getDbManager(getBaseContext());
                    if (dbManager != null
                            && AccessoryData.InternalState.getResourceId(mAccessoryData.internalState)
                            != null) {
                        Logger.trace("InstallAppService", "setSetupWizardState()");
                        dbManager.setSetupWizardState(
                                AccessoryData.InternalState.getResourceId(
                                        mAccessoryData.internalState),
                                SetupCompleteState.COMPLETED.state);
                    }
                    onInstallCompleted();
                } else {
                    removeNotification(getApplicationContext(), NOTIFICATION_ID);
                    notificationForCompleted(getApplicationContext(), mAccessoryData, appTitle, mPackageName);
                    // If the network is gone here, the loop halts with installIndex unchanged and
                    // appTitle not cleared; a later resume runs startInstall, which begins again
                    // at index 0.
                    if (!checkNetworkStatus2()) {
                        return;
                    }
                    ++installIndex;
                    mPackageName = packageNames.get(installIndex);
                    // When this check fails, the previous package's class and folder are passed
                    // with the new package.
                    if (hasClassAndFolderAt() && classNames != null && folderName != null) {
                        className = classNames.get(installIndex);
                        folderName = folderNames.get(installIndex);
                    }
                    Logger2.verbose("InstallAppService", "mClassName() : " + className);
                    Logger2.verbose("InstallAppService", "mFolderName() : " + folderName);
                    // Loading the next package brings its events back to this callback, which is
                    // what continues the loop.
                    appInstaller.loadApk(mPackageName, className, folderName);
                    appInstaller.executeAction();
                }
                // Cleared so that no completed or progress notice can be posted for this title
                // before the next onStart.
                appTitle = null;
            }

            @Override
            public void onError(int category, int resultCode) {
                Logger.warn("InstallAppService", "Error :: " + resultCode);
                // Marks a network stop, so a later onNetworkChanged2 with any connection retries
                // this accessory.
                state = State.STOP_NETWORK_NONE;
                removeNotification(getApplicationContext(), NOTIFICATION_ID);
                // A result code of 0 gives a failure notice offering retry only; any other code
                // also offers cancel.
                if (resultCode == 0) {
                    showInstallFailureNotification(getApplicationContext(), mAccessoryData, false);
                } else {
                    showInstallFailureNotification(getApplicationContext(), mAccessoryData, true);
                }
                appTitle = null;
            }

            @Override
            public void onCancelled(int category) {
                Logger.error("InstallAppService", "onCancelled :: " + category);
                // A cancelled load ends the whole service, including any accessories left in the
                // batch.
                finish();
            }

            @Override
            public void onProgress(int category, int progress) {
                Logger.info("InstallAppService", "onProgress :: %d ", progress);
                // Each tick re-checks the network; on loss the state becomes a STOP value and the
                // notice is replaced, but the loader itself is not stopped here.
                if (!checkNetworkStatus2()) {
                    return;
                }

                // Once 100 has been seen, every later tick shows the indeterminate installing
                // notice instead of a bar.
                if (isProgressFinished) {
                    notificationForInstalling(getApplicationContext(), mAccessoryData, appTitle, mPackageName);
                    return;
                }
                // Throttles updates: 0, 10, 20 through 90 update the bar, while a value such as 37
                // is dropped. 100 is handled below so it also sets isProgressFinished.
                if ((progress % 10 == 0 && progress != 100) || 0 == progress) {
                    notificationForProgress(getApplicationContext(), mAccessoryData, appTitle, mPackageName, progress);
                    return;
                }
                if (progress == 100) {
                    notificationForProgress(getApplicationContext(), mAccessoryData, appTitle, mPackageName, progress);
                    isProgressFinished = true;
                    return;
                }
            }
        };

        // The loader is tied to the accessory's resource id; its listener is set before
        // executeAction so the first events reach the callback.
        appInstaller = new LoadingInvoker(getApplicationContext(),
                AccessoryData.InternalState.getResourceId(mAccessoryData.internalState));
        appInstaller.listener = installerCallback;
        // Clears the preparing notice or an earlier stop notice before the first package starts.
        removeNotification(getApplicationContext(), NOTIFICATION_ID);
        mPackageName = packageNames.get(installIndex);
        if (hasClassAndFolderAt()) {
            className = classNames.get(installIndex);
            folderName = folderNames.get(installIndex);
        }
        appInstaller.loadApk(mPackageName, className, folderName);
        appInstaller.executeAction();
    }

    /**
     * Precondition: when both lists are non-null they must hold an index equal to installIndex,
     * otherwise get throws IndexOutOfBoundsException. Returns true only when both lists and both
     * entries at that index are non-null.
     */
    private boolean hasClassAndFolderAt() {
        return classNames != null && folderNames != null && classNames.get(installIndex) != null && folderNames.get(installIndex) != null;
    }

    private void onInstallCompleted() {
        Logger.info("InstallAppService", "installCompleted()");
        // Example with a batch of three: after the first, the size is 3, so it is removed and the
        // second starts; after the second, 2 remain, so the third starts; after the third the size
        // is 1 and the service finishes. The state is reset first so the guard in startInstall
        // lets the next run through.
        if (accessoryDataList != null && accessoryDataList.size() > 1) {
            state = State.NONE; // restart
            Logger.info("InstallAppService", "installCompleted() start next : " + accessoryDataList.size());
            accessoryDataList.remove(mAccessoryData);
            mAccessoryData = accessoryDataList.get(0);
            startInstall(mAccessoryData);
        } else {
            finish();
        }
    }

    /**
     * The Wi-Fi-only check runs first, so when both conditions hold the user gets the settings
     * notice rather than the retry notice. Returns true only when neither check blocks; each
     * failure path replaces whatever notice is under NOTIFICATION_ID.
     */
    private boolean checkNetworkStatus2() {
        if (wifiOnlyChecker.isSetupRequired()) {
            state = State.STOP_WIFI_ONLY;
            removeNotification(getApplicationContext(), NOTIFICATION_ID);
            showWifiOnlyNotification(getApplicationContext(), mAccessoryData);
            Logger.info("InstallAppService", "checkNetworkStatus(): " + state.name());
            return false;
        }
        if (!networkChecker.isModelAvailable()) {
            state = State.STOP_NETWORK_NONE;
            removeNotification(getApplicationContext(), NOTIFICATION_ID);
            showInstallFailureNotification(getApplicationContext(), mAccessoryData, false);
            Logger.info("InstallAppService", "checkNetworkStatus(): " + state.name());
            return false;
        }
        return true;
    }

    /**
     * Each release step is guarded, since finish also runs on early paths where no loader exists
     * yet. The starter flag is reset last.
     */
    private void finish() {
        if (appInstaller != null) {
            appInstaller.destroy();
        }
        if (networkChecker != null) {
            networkChecker.dispose();
        }
        if (mMediator != null) {
            mMediator.unregister(this);
        }
        if (accessoryDataList != null) {
            accessoryDataList.clear();
            accessoryDataList = null;
        }
        if ((state != State.STOP_NETWORK_NONE) || (state != State.STOP_WIFI_ONLY)) {
            removeNotification(getApplicationContext(), NOTIFICATION_ID);
        }
        // stopForeground(true) also removes the foreground notification before stopSelf ends the
        // service.
        stopForeground(true);
        stopSelf();

        InstallAppServiceStarter.setCheckExisting(false);
    }

    // region mediator callback
    @Override
    public final void onWifiOnlyStateChanged(boolean isBlocked) {
        Logger.info("InstallAppService", "onWifiOnlyStateChanged: %s %s", isBlocked, state.name());
        // Resumes only a run stopped by the Wi-Fi-only check; unblocking in any other state is
        // ignored.
        if (!isBlocked && state == State.STOP_WIFI_ONLY) {
            startInstall(mAccessoryData);
        }
    }

    @Override
    public final void onNetworkChanged2(NetworkType networkType) {
        Logger.info("InstallAppService",
                "onNetworkChanged() network: %s state: %s",
                networkType.name(),
                state.name());
        // Resumes from either STOP value, including one set by a loader error, but never while
        // NONE or INSTALLING. startInstall restarts the current accessory from its first package.
        if (networkType != NetworkType.NONE && state != State.NONE && state != State.INSTALLING) {
            startInstall(mAccessoryData);
        }
    }

    @Override
    public void onServiceRemoved(Object obj) {
        // The cast assumes the hub passes an ItemListHolder; any other type throws
        // ClassCastException. A removal tagged with the current accessory's resource id stops the
        // service, dropping the rest of the batch.
        ItemListHolder itemListHolder = (ItemListHolder) obj;
        Logger.info("InstallAppService", "onServiceRemoved: %s", Logger.sanitize(itemListHolder.toString()));

        if (itemListHolder.tags.contains(AccessoryData.InternalState.getResourceId(mAccessoryData.internalState))) {
            removeNotification(getApplicationContext(), NOTIFICATION_ID);
            finish();
        }
    }

    @Override
    public void onContentUpdateCompleted(boolean successful) {
        // nothing
    }

    @Override
    public boolean isSetupOngoing() {
        // Tells the hub that no setup is in progress here and that there is no data for one.
        return false;
    }

    @Override
    public Object getSetupOngoingData() {
        return null;
    }

    @Override
    public void onNewInstallRequested(Object data) {
        // nothing
    }

    @Override
    public void onSetupWizardDestroyed() {
        // nothing
    }
    // endregion

    // Returns the package names of the apps for the given category
    private List<String> getPackageNames(int Category) {
        // Uses a fresh PreferenceStoreImpl and returns null whenever the sync result is not 700,
        // which startInstall treats as nothing to install.
        UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(getBaseContext(), Category, null, mLogUtil, new PreferenceStoreImpl());
        if (uiDataAuthContents.requestLocalSync() == 700) {
            return uiDataAuthContents.lockData.getPackageNames();
        }
        return null;

    }

    /**
     * Folder names come from the item descriptions of the same lock data; startInstall uses entry
     * i as the folder for package i.
     */
    private List<String> getFolderNames(int Category) {
        UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(getBaseContext(), Category, null, mLogUtil, new PreferenceStoreImpl());
        if (uiDataAuthContents.requestLocalSync() == 700) {
            return uiDataAuthContents.lockData.getItemDescriptions();
        }
        return null;
    }

    /**
     * Class names come from the item names of the lock data and are paired with packages by index
     * in the same way.
     */
    private List<String> getClassNames(int Category) {
        UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(getBaseContext(), Category, null, mLogUtil, new PreferenceStoreImpl());
        if (uiDataAuthContents.requestLocalSync() == 700) {
            return uiDataAuthContents.lockData.getItemNames();
        }
        return null;
    }

    /**
     * Foreground notice used from onCreate until the first install step: an indeterminate bar on
     * the no-sound channel.
     */
    private Notification getNotificationForPreparing() {
        Logger.debug("InstallAppService", "getNotificationForPreparing()");
        return NotificationHelper2.createBuilder(this, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND")
                .setOngoing(true)
                .setCategory("progress")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.noti_install_app_prepareing))
                .setProgress(100, 0, true)
                .build();
    }

    /**
     * Retry sends the accessory back to this service; the state is a STOP value by then, so
     * onStartCommand starts the install again. With isCancellable, cancel is added before retry,
     * and its path marks the setup step completed and skips the accessory.
     */
    private void showInstallFailureNotification(Context context, AccessoryData accessoryData, boolean isCancellable) {
        Logger.debug("InstallAppService", "showNotificationForProblem() ");

        PendingIntent retryIntent = getRetryPendingIntent(context, accessoryData);
        Notification.Action retryAction = new Notification.Action.Builder(
                null, context.getString(R.string.retry), retryIntent).build();

        Notification.Builder builder = NotificationHelper2.createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND")
                .setOngoing(true)
                .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
                .setAutoCancel(true)
                .setSubText(AccessoryData.InternalState.getDisplayName(accessoryData.internalState))
                .setContentTitle(context.getString(R.string.noti_could_not_install_app_title))
                .setContentText(context.getString(R.string.noti_could_not_install_app));

        if (isCancellable) {
            Notification.Action cancelAction = new Notification.Action.Builder(
                    null, context.getString(R.string.cancel), getCancelPendingIntent(context, accessoryData)).build();
            builder.addAction(cancelAction)
                    .addAction(retryAction);
        } else {
            builder.addAction(retryAction);
        }
        showNotification(context, builder.build(), NOTIFICATION_ID);
    }

    /**
     * setActions leaves the single settings button as the only action, and BigTextStyle lets the
     * full Wi-Fi-only text expand.
     */
    private void showWifiOnlyNotification(Context context, AccessoryData accessoryData) {
        Logger.debug("InstallAppService", "showNotificationForWifiOnly() ");

        Notification.Builder builder = NotificationHelper2.createBuilder(context,
                "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND");
        PendingIntent intent = getSettingsPendingIntent(context, accessoryData);
        Notification.Action setting = new Notification.Action.Builder(null, context
                .getString(R.string.settings), intent).build();

        builder.setCategory("msg")
                .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
                .setContentTitle(
                        context.getString(R.string.noti_could_not_install_app_title))
                .setActions(setting)
                .setSubText(AccessoryData.InternalState.getDisplayName(accessoryData.internalState))
                .setContentText(getString(R.string.noti_install_app_wifi_only));

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(getString(R.string.noti_install_app_wifi_only));
        builder.setStyle(style);
        showNotification(context, builder.build(), NOTIFICATION_ID);
    }

    /**
     * Posted under title.hashCode(), so removeNotification(NOTIFICATION_ID) leaves it in place;
     * two apps with the same title share one notice, and the later replaces the earlier. A null
     * title posts nothing.
     */
    private void notificationForCompleted(Context context, AccessoryData accessoryData, String title, String packageName) {
        Logger.debug("InstallAppService", "notificationForComplete() " + title);
        if (title == null) {
            return;
        }

        PendingIntent intent = getLaunchPendingIntent(context, accessoryData, packageName);

        Notification.Builder builder = NotificationHelper2.createBuilder(context,
                "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND")
                .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(getString(R.string.installed));

        // The fixed extra package appended in startInstall gets no accessory subtext.
        if (!packageName.equals("com.samsung.android.oneconnect")) {
            builder.setSubText(AccessoryData.InternalState.getDisplayName(accessoryData.internalState));
        }
        // Tapping launches the app only when getLaunchPendingIntent found a launch intent.
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        showNotification(context, builder.build(), title.hashCode());
    }

    private void notificationForProgress(Context context, AccessoryData accessoryData, String title, String packageName, int progress) {
        Logger.debug("InstallAppService", "notificationForProgress() " + progress);
        if (title == null) {
            return;
        }

        // Example: the first call at 0 builds and caches a builder; 10 through 90 only change the
        // progress on it, keeping its title and intent; 100 updates it once more and drops the
        // cache, so the next package builds a fresh one.
        Notification.Builder builder = progressBuilders.get(NOTIFICATION_ID);
        if (builder == null) {
            final PendingIntent galaxyAppsIntent = getGalaxyAppsPendingIntent(context, accessoryData, packageName);

            builder = NotificationHelper2.createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND")
                    .setOngoing(true)
                    .setCategory("progress")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setAutoCancel(true)
                    .setSubText(AccessoryData.InternalState.getDisplayName(accessoryData.internalState))
                    .setContentTitle(title);

            if (galaxyAppsIntent != null) {
                builder.setContentIntent(galaxyAppsIntent);
            }

            builder.setProgress(100, progress, false);
            progressBuilders.put(NOTIFICATION_ID, builder);
        } else {
            builder.setProgress(100, progress, false);
            if (progress == 100) {
                progressBuilders.remove(NOTIFICATION_ID);
            }
        }
        showNotification(context, builder.build(), NOTIFICATION_ID);
    }

    /**
     * Shown after the download reaches 100. It has no progress bar, replaces the progress notice
     * under the same id, and is rebuilt on every call.
     */
    private void notificationForInstalling(Context context, AccessoryData accessoryData, String title, String packageName) {
        Logger.debug("InstallAppService", "notificationForInstall() " + title);
        if (title == null) {
            return;
        }
        final PendingIntent galaxyAppsIntent = getGalaxyAppsPendingIntent(context, accessoryData, packageName);

        Notification.Builder builder = NotificationHelper2.createBuilder(context,
                "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND")
                .setCategory("progress");
        builder.setOngoing(true)
                .setCategory("progress")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
                .setContentText(getString(R.string.setupwizard_loading_installing));

        if (!packageName.equals("com.samsung.android.oneconnect")) {
            builder.setSubText(AccessoryData.InternalState.getDisplayName(accessoryData.internalState));
        }

        if (galaxyAppsIntent != null) {
            builder.setContentIntent(galaxyAppsIntent);
        }
        showNotification(context, builder.build(), NOTIFICATION_ID);
    }

    /**
     * Returns null when the package is not installed or has no launch intent, since the
     * NameNotFoundException thrown for a missing launch intent is caught; the completed notice
     * then has no tap action. The package-hash request code keeps each app's intent distinct, and
     * FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    private PendingIntent getLaunchPendingIntent(Context context, AccessoryData accessoryData, String packageName) {
        Logger.debug("InstallAppService",
                "getPendingIntentForLaunchApps() 0x%x",
                Logger.toHex(AccessoryData.InternalState.getServiceId(accessoryData.internalState)));
        PendingIntent pendingIntent = null;
        if (PackageUtil.isPackageInstalled(context, packageName)) {
            Logger.debug("InstallAppService", "package is already installed, launch app");
            try {
                PackageManager mPm = context.getPackageManager();
                Intent launcherIntent = mPm.getLaunchIntentForPackage(packageName);
                if (launcherIntent == null) {
                    throw new PackageManager.NameNotFoundException();
                }
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launcherIntent.addCategory("android.intent.category.LAUNCHER");
                pendingIntent = PendingIntent.getActivity(context, packageName.hashCode(),
                        launcherIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pendingIntent;
    }

    /**
     * Puts a new AccessoryData built from the given one into a bundle and passes it to
     * AppLauncher.buildIntent. The class loader is set so the parcelable can be unpacked, and the
     * request code is the package name's hash.
     */
    private PendingIntent getGalaxyAppsPendingIntent(Context context, AccessoryData accessoryData, String packageName) {
        Logger.debug("InstallAppService",
                "getPendingIntentForGalaxyApps() 0x%x",
                Logger.toHex(AccessoryData.InternalState.getServiceId(accessoryData.internalState)));
        Bundle bundle = new Bundle();
        bundle.putParcelable("accessoryData", new AccessoryData(accessoryData));
        bundle.setClassLoader(AccessoryData.class.getClassLoader());
        Intent intent = AppLauncher.buildIntent(context, packageName, bundle);
        return PendingIntent.getActivity(context, packageName.hashCode(),
                intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens SettingActivity from the Wi-Fi-only notice, using NOTIFICATION_ID as the request code.
     */
    private PendingIntent getSettingsPendingIntent(Context context, AccessoryData accessoryData) {
        Logger.debug("InstallAppService",
                "getPendingIntentForSettings() 0x%x",
                Logger.toHex(AccessoryData.InternalState.getServiceId(accessoryData.internalState)));
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The request code is the hash of the accessory's unique id, so each accessory keeps its own
     * retry intent, whose extras FLAG_UPDATE_CURRENT refreshes. Android 8 and later need
     * getForegroundService, which onCreate satisfies by calling startForeground.
     */
    private PendingIntent getRetryPendingIntent(Context context, AccessoryData accessoryData) {
        Logger.debug("InstallAppService", "getPendingIntentForRetry() 0x%x", Logger.toHex(AccessoryData.InternalState.getServiceId(accessoryData.internalState)));
        Intent intent = new Intent(context, InstallAppService.class);
        intent.putExtra("accessoryData", accessoryData);
        intent.putExtra("retry", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, AccessoryData.InternalState.getUniqueId(accessoryData.internalState)
                            .hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getService(context, AccessoryData.InternalState.getUniqueId(accessoryData.internalState)
                        .hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The fixed request code 0 with FLAG_UPDATE_CURRENT means all accessories share one cancel
     * intent, whose extras the latest call replaces; cancel=true routes onStartCommand to its
     * completion path.
     */
    private PendingIntent getCancelPendingIntent(Context context, AccessoryData accessoryData) {
        Logger.debug("InstallAppService", "getPendingIntentForCancel() 0x%x", Logger.toHex(AccessoryData.InternalState.getServiceId(accessoryData.internalState)));
        Intent intent = new Intent(context, InstallAppService.class);
        intent.putExtra("accessoryData", accessoryData);
        intent.putExtra("cancel", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Static, so it needs only the given context; when no notification manager is returned,
     * nothing is posted.
     */
    private static void showNotification(Context context, Notification notification, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Cancels only the given id, so completed notices posted under title hashes stay visible.
     */
    private void removeNotification(Context context, int notificationId) {
        Logger.debug("InstallAppService", "removeNotification " + "%d", notificationId);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
