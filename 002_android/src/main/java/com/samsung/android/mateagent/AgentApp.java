/*
 * Sets up each process of the application and logs crash details before the process dies.
 * attachBaseContext runs first and works out whether this is the main process from the process
 * name. It stores the answer in the static isMainProcess and sets the log tag prefix. onCreate
 * then checks for root, loads test mode settings and starts pool-thread setup. Main and other
 * processes then take separate paths, and both go on to wire the shared accessory event manager,
 * set the RxJava error hook and check theme update notifications. A static block installs a
 * default uncaught-exception handler that logs process, version and library details. It may write
 * one heap dump, then forwards the crash to the handler that was in place before.
 */
package com.samsung.android.mateagent;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.easysignup.EasySignUpDbExtractor;
import com.samsung.android.mateagent.common.easysignup.EnfJobCleaner;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.LibVersionUtil;
import com.samsung.android.mateagent.common.util.RootDetector;
import com.samsung.android.mateagent.common.util.ViewUtil;
import com.samsung.android.mateagent.common.util.debug.HeapDumpHelper;
import com.samsung.android.mateagent.contentLoading.ContentLoadingPrefs;
import com.samsung.android.mateagent.contentLoading.RestoreHelper;
import com.samsung.android.mateagent.contentLoading.validator.ThemeValidator;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.AgentLogService;
import com.samsung.android.mateagent.interact.BleReceiver;
import com.samsung.android.mateagent.interact.NfcTagDispatchActivity;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;
import com.samsung.android.mateagent.interact.eventmanager.AgentLocalServiceClient;
import com.samsung.android.mateagent.interact.qrcode.QRCodeActivity;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.scheduled.JobIdleMonitor;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setup.update.ThemeUpdater;
import com.samsung.android.mateagent.setup.wizard.app.InstallAppServiceStarter;
import com.samsung.android.mateagent.util.activity.PreferredActivityManager;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagentsvc.callback.ClearDataHandler;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.library.util.FotaUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.ProcessUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The statics instance and isMainProcess are shared by the static handlers below. instance is set
 * in the constructor, and isMainProcess is set in attachBaseContext, which the framework calls
 * before onCreate.
 */
public class AgentApp extends Application {
    private static final String TAG = "AgentApp";

    private static AgentApp instance;
    /**
     * Stays false unless attachBaseContext finds that the process name equals the package name, so
     * an unknown or different process name counts as non-main.
     */
    private static boolean isMainProcess;

    /**
     * Lets at most one heap dump be written per process even if several threads crash, since
     * compareAndSet(false, true) succeeds only once.
     */
    private final static AtomicBoolean crashReported = new AtomicBoolean(false);
    /**
     * Read during class initialization, before the static block below replaces the default
     * handler, so it keeps the handler that was installed before this class loaded.
     */
    private final static Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {
        // Installed once per process when the class first loads. Every thread without its own
        // handler ends up in handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            handleUncaughtException(thread, e);
        });
    }

    public AgentApp() {

        // Set in the constructor so getContext and the static crash handler can reach the
        // application before attachBaseContext and onCreate have run.
        instance = this;
        AppContextHolder.setContext(this);
        Logger2.logInfo(TAG, "AgentApp is newly created", new Object[0]);
    }

    /**
     * Only holds the bind to AgentLogService in non-main processes. Its callbacks do nothing but
     * log.
     */
    private ServiceConnection logServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.d(TAG, "onServiceConnected - name: " + name.toString());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Logger2.d(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Never returns null: if the constructor has not run yet, it logs and ends the process with
     * System.exit(0) instead.
     */
    private static AgentApp getContext() {

        if(instance == null) {
            Logger2.e(TAG, "getContext: AgentApp is not created");
            System.exit(0);
        }

        return instance;
    }

    /**
     * Runs on the crashing thread, and the order matters. Diagnostics are logged first, then the
     * optional heap dump is taken, then root views are removed. The previous default handler is
     * called last because it may end the process, and nothing after it is guaranteed to run.
     */
    private static void handleUncaughtException(Thread thread, Throwable exception) {
        Logger2.e(TAG, "FATAL EXCEPTION: %s", thread.getName());
        Logger2.e(TAG, "Process: %s, PID: %d, TID: %d", ProcessUtil.getProcessName(getContext(), android.os.Process.myPid()), android.os.Process.myPid(), android.os.Process.myTid());
        Logger2.e(TAG, "App Version: %s, %s", PackageUtil.getVersionName(getContext(), "com.samsung.android.mateagent"), PackageUtil.getVersionCode(getContext(), "com.samsung.android.mateagent"));
        Logger2.e(TAG, "Flavor: %s-%s", "production", "release");

        String strLibs = "Not available";

        // Each library entry becomes a "name : version" line. A leading newline is added so the
        // list starts on its own log line.
        StringBuilder sb = new StringBuilder();
        List<LibVersionUtil.LibInfo> listLibs = new LinkedList<LibVersionUtil.LibInfo>();
        LibVersionUtil.readLibsInfo(AppContextHolder.getContext(), listLibs);
        // Drops the first 20 characters of the package name, which leaves its last segment as the
        // name of the app's own version entry.
        String prefix = "com.samsung.android.mateagent".substring(20);
        listLibs.add(new LibVersionUtil.LibInfo(prefix, "2.1.75.21"));
        if (listLibs.size() > 0) {
            for (LibVersionUtil.LibInfo info : listLibs) {
                sb.append(info.name + " : " + info.version + "\n");
            }
            strLibs = "\n" + sb.toString();
        }

        Logger2.e(TAG, "Libs info : %s", strLibs);

        // The heap dump is taken only when debug logging is on and the throwable counts as out of
        // memory for HeapDumpHelper.
        if (Logger2.isDebugEnabled() && HeapDumpHelper.isOutOfMemory(exception)) {
            // The dump is labelled "main" or "svc" according to isMainProcess.
            if(crashReported.compareAndSet(false, true)) {
                HeapDumpHelper.dumpHprof(instance, isMainProcess ? "main" : "svc");
            }
        }

        ViewUtil.removeAllRootViews();

        Thread.UncaughtExceptionHandler defaultHandler = AgentApp.defaultExceptionHandler;
        // With no earlier handler to forward to, the crash is only logged here and the thread then
        // ends.
        if(defaultHandler != null) {
            defaultHandler.uncaughtException(thread, exception);
        } else {
            Logger2.e(TAG, "default exception handler is null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.d(TAG, "##### onCreate() process created #####");

        // Block creating resources if device is rooted.
        if (RootDetector.isDeviceRooted2()) {
            Logger2.w(TAG, "Rooted Device!!");
            if (!isMainProcess) {
                NotificationHelper2.createChannels();
                ContentLoadingPrefs.remove("validationThemePkgList");
                RootDetector.clearAppDataAsync(AgentApp::startRemoteService);
            }

            return;
        }

        // Load the test mode settings stored on the device
        TestModeConfig testModeConfig = TestModeConfig.Provider.getInstance();
        testModeConfig.preferences = getApplicationContext().getApplicationContext()
                .getSharedPreferences("PREFERENCE_NAME_ENVIRONMENT_PROPERTIES", Context.MODE_PRIVATE);
        // If no preference store is returned, every test mode field keeps whatever value it held
        // before.
        if (testModeConfig.preferences == null) {
            Logger2.w("EnvironmentProperties", "Can't get sharedPreference");
        } else {
            testModeConfig.enabled = testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_TEST_MODE", false);
            testModeConfig.primaryFlag = testModeConfig.enabled && testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_SERVER_TYPE_TEST_MODE", false);
            testModeConfig.retryCount = testModeConfig.preferences.getInt("PREFERENCE_KEY_SERVER_TYPE", 0);
            testModeConfig.secondaryFlag = testModeConfig.enabled && testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_REGION_TEST_MODE", false);
            testModeConfig.intervalCount = testModeConfig.preferences.getInt("PREFERENCE_KEY_REGION", 0);
            testModeConfig.senaryFlag = testModeConfig.enabled && testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_PRE_DEPLOYED_CONTENT_TEST_MODE", false);
            testModeConfig.label = testModeConfig.preferences.getString("PREFERENCE_KEY_ENABLE_PRE_DEPLOYED_CONTENT_VERSION", "");
            testModeConfig.tertiaryFlag = testModeConfig.enabled && testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_STG_SCHEDULE_TIME_TEST_MODE", false);
            testModeConfig.counter = testModeConfig.preferences.getInt("PREFERENCE_KEY_STG_SCHEDULE_TIME", 0);
            testModeConfig.quaternaryFlag = testModeConfig.enabled && testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_LEGAL_TEST_MODE", false);
            testModeConfig.quinaryFlag = testModeConfig.enabled && testModeConfig.preferences.getBoolean("PREFERENCE_KEY_ENABLE_QR_TEST_MODE", false);
            Logger2.d("EnvironmentProperties", "Environment properties init success.");
        }

        // Runs on a pool thread so that credential reading and the other main-process setup do not
        // block onCreate. In other processes the task returns at once.
        ExecutorProvider.getInstance().getExecutor().execute(AgentApp.this::initMainProcessComponents);

		// Channels are created in both process kinds.
		NotificationHelper2.createChannels();

        // The main process registers idle monitoring, validates themes and gives the mediator hub
        // its context and logger. Any other process binds the log service and sets up preferred
        // activities, BLE and NFC instead.
        if(isMainProcess) {
            Logger2.i(TAG, "is Main Process " + isMainProcess);
            JobIdleMonitor.register(this);
            ThemeValidator.validate();
            MediatorHub mediatorHub = MediatorHub.InstanceHolder.getInstance();
            Logger mediatorLogger = new Logger();
            mediatorHub.mContext = this;
            mediatorHub.mLogUtil = mediatorLogger;
        } else {

            Context context = getApplicationContext();
            Logger2.w(TAG, "bind LogService is called");

            Intent intent = new Intent(context, AgentLogService.class);
            // BIND_AUTO_CREATE starts the service if it is not running. The returned boolean only
            // says the bind request was accepted, not that the connection is already made.
            if(context.bindService(intent, logServiceConnection, Context.BIND_AUTO_CREATE)) {
                Logger2.w(TAG, "bindLogService is succeed");
            } else {
                Logger2.e(TAG, "bindLogService is failed");
            }

            // Moved to a pool thread because it changes PackageManager settings.
            ExecutorProvider.getInstance().getExecutor().execute(AgentApp.this::registerPreferredActivities);

            BleReceiver.enableIfTrusted(getContext());

            // This branch only logs; the credentials are actually read and the db file deleted in
            // initMainProcessComponents, in the main process.
            if(getDatabasePath("easysignup.db").exists() && EasySignUpDbExtractor.hasEasySignUpDb(AgentApp.this)) {
                Logger2.v(TAG, "start to extract EasySingUpDb");
            }

            // NFC dispatch is switched off on blacklisted devices and on for all others, and the
            // state is set again on every start of this process.
            if(DeviceInfo2.isBlackListed()) {
                NfcTagDispatchActivity.disableNfcDispatch(getContext());
            } else {
                NfcTagDispatchActivity.enableNfcDispatch(getContext());
            }


        }

        // The shared event manager is wired in every non-rooted process. Its power event handler
        // and its local service client share one Logger, and the client is given the main looper.
        AccessoryEventManager accessoryEventManager = AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE;
        Context applicationContext = getApplicationContext();
        Looper mainLooper = Looper.getMainLooper();
        Logger eventLogger = new Logger();
        accessoryEventManager.mContext = applicationContext;
        accessoryEventManager.mLogUtil = eventLogger;
        accessoryEventManager.handler = new AccessoryEventManager.PowerEventHandler(accessoryEventManager, eventLogger);
        accessoryEventManager.eventSender = new AgentLocalServiceClient(applicationContext, mainLooper, eventLogger);

        // Replaces RxJava's global error handler for this process with handleRxError.
        handleRxJavaHooks();

        DatabaseManager databaseManager = DbManagerProvider.getDbManager(getContext());

        // The package update check runs only when at least one serial number is stored.
        if(!databaseManager.getSerialNumbers(true).isEmpty()) {
            PackageUtil.checkPackageUpdates(getContext());
        }

        // The same DatabaseManager fetched above is passed to the pool task instead of being
        // looked up again.
        ExecutorProvider.getInstance().getExecutor().execute(() -> handleThemeUpdateNotification(databaseManager));
    }

    private void handleRxJavaHooks() {
        Logger2.d(TAG, "handleRxJavaHooks");
        Consumer<Throwable> handler = (throwable) -> handleRxError(throwable);
        RxJavaPlugins.setErrorHandler(handler);
    }

    /**
     * Unwraps an UndeliverableException once, to its cause, then sorts by type. IOException and
     * InterruptedException are logged and dropped. NullPointerException, IllegalArgumentException
     * and IllegalStateException are logged and passed to the current thread's uncaught handler.
     * Any other type, or a null cause, returns without further action.
     */
    private static void handleRxError(Throwable throwable) throws Exception {
        Throwable error = throwable;
        if (error instanceof UndeliverableException) {
            // Merely log undeliverable exceptions
            Logger2.w(TAG, "Undeliverable exception received(UndeliverableException)");
            error = error.getCause();
        }

        String description = null;

        if (error instanceof IOException) {
            // irrelevant network problem or API that throws on cancellation
            description = "irrelevant network problem or API that throws on cancellation(IOException)";

            Logger2.w(TAG, description);

            return;
        }

        if (error instanceof InterruptedException) {
            // some blocking code was interrupted by a dispose call
            description = "some blocking code was interrupted by a dispose call(InterruptedException)";

            Logger2.w(TAG, description);

            return;
        }

        if ((error instanceof NullPointerException) || (error instanceof IllegalArgumentException)) {
            // that's likely a bug in the application
            description = "that's likely a bug in the application";

            Logger2.w(TAG, description);

            // Treated like a crash: on a thread without its own handler, this reaches the default
            // handler installed in the static block.
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), error);

            return;
        }

        if (error instanceof IllegalStateException) {
            // that's a bug in RxJava or in a custom operator
            description = "that's a bug in RxJava or in a custom operator";

            Logger2.w(TAG, description);

            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), error);

            return;
        }
    }

    /**
     * Passed as the callback to the rooted-device data clear in onCreate.
     */
    private static void startRemoteService() {
        ClearDataHandler.needsClearData(getContext(), DispatchedAccessoryRegistry.getInstance());
    }

    /**
     * Does nothing outside the main process. Inside it, these steps run in order on a pool thread.
     */
    private void initMainProcessComponents() {
        if (isMainProcess) {
            if(EasySignUpDbExtractor.hasEasySignUpDb(AgentApp.this)) {
                try {
                    // A null pair means the credentials could not be read, and the db file is then
                    // left in place.
                    Pair<String, String> duidAndAccessToken = EasySignUpDbExtractor.readEasySignUpCredentials(AgentApp.this);
                    if(duidAndAccessToken != null) {
                        EnfAccount.setDuid(duidAndAccessToken.first);
                        EnfAccount.setAccessToken(duidAndAccessToken.second);
                        // The file is deleted only after both the DUID and the token have been
                        // stored. A failed delete is only logged.
                        if (!getDatabasePath("easysignup.db").delete()) {
                            Logger2.w("ExtractEasySignUpDb", "failed to delete db file");
                        }
                        Logger2.i("ExtractEasySignUpDb", "backup completed");
                    } else {
                        Logger2.w("ExtractEasySignUpDb", "backup failed");
                    }
                } catch (Throwable th) {
                    Logger2.logException("ExtractEasySignUpDb", th);
                }
            }

            EnfJobCleaner.removeEnfScheduledJobs(this);

            QuickSettingsManager.getInstance().init();

            InstallAppServiceStarter.checkNeedInstall2(getContext());

            LockScreenStarter.startLockScreenIfLocked(getContext());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Logger2.w(TAG, "attachBaseContext");
        super.attachBaseContext(base);

        String currentProcessName = ProcessUtil.getProcessName(base, android.os.Process.myPid());
        String packageName = getPackageName();

        // Reset first so that any name other than the package name leaves the process marked
        // non-main.
        isMainProcess = false;

        // Suffix rules for a package name P: a null or empty name gives "None", P gives "FMain", P
        // + ":service" gives "FSvc", and any other longer name gives the text after its first
        // P-length characters. Example: P + ":sync" gives ":sync". A name no longer than P keeps
        // "None".
        String appSuffix = "None";
        if(com.google.common.base.Strings.isNullOrEmpty(currentProcessName)) {
            // an unknown process name keeps "None"
        } else if (currentProcessName.equals(packageName)) {
            isMainProcess = true;
            appSuffix = "FMain";
        } else if (currentProcessName.equals(packageName + ":service")) {
            appSuffix = "FSvc";
        } else if (packageName.length() < currentProcessName.length()) {
            appSuffix = currentProcessName.substring(packageName.length());
        }

        // Dots and dashes are stripped from the version before it is appended, so the main process
        // gets the tag prefix "FMain|217521".
        appSuffix += ("|" + "2.1.75.21".replaceAll("[.-]", ""));

        Logger2.setTagPrefix(appSuffix);
        Logger2.d(TAG, "processName: " + currentProcessName);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger2.i(TAG, "##### onLowMemory() #####");
        // Clears Glide's whole in-memory cache.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger2.i(TAG, "##### onTrimMemory() #####" + level);
        // Passes the level on unchanged, so Glide decides how much of its memory cache to trim.
        Glide.get(this).trimMemory(level);
    }

    /**
     * Called only in non-main processes, on a pool thread.
     */
    private void registerPreferredActivities() {

        Logger2.d("PreferredActivityMgr", "register");
        Class<?> cls = NfcTagDispatchActivity.class;
        // The NDEF-discovered intent for this URL is routed to NfcTagDispatchActivity on every
        // call. The QR routes below are added only when the test config reports the QR mode as
        // active.
        PreferredActivityManager.replacePreferredActivity(this, NfcAdapter.ACTION_NDEF_DISCOVERED, "http://event.accessory-portal.example", cls.getName());

        TestModeConfig testModeConfig = TestModeConfig.Provider.getInstance();
        if(testModeConfig != null && testModeConfig.isQuinaryActive()) {
            Logger2.w("PreferredActivityMgr", "Preferred activity is set for the QR");

            PackageManager pm = getPackageManager();
            ComponentName qrCodeActivityName = new ComponentName("com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.qrcode.QRCodeActivity");
            Logger2.w("PreferredActivityMgr", "pm.getComponentEnabledSetting(qrCodeActivityName) : %d", pm.getComponentEnabledSetting(qrCodeActivityName));
            // The QR activity is enabled before the preferred entries below point at it.
            // DONT_KILL_APP keeps the app running after the component state change.
            pm.setComponentEnabledSetting(qrCodeActivityName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            PreferredActivityManager.replacePreferredActivity(this, Intent.ACTION_VIEW, "http://event.accessory-portal.example", QRCodeActivity.class.getName());
            PreferredActivityManager.replacePreferredActivity(this, Intent.ACTION_VIEW, "http://stg-event.accessory-portal.example",  QRCodeActivity.class.getName());
        }

    }

    // Handle theme update notification for the firmware update
    private void handleThemeUpdateNotification(DatabaseManager databaseManager){
        // Takes one of two paths. After a firmware upgrade, it resets per-device notification
        // flags, stores the firmware version and returns early. Otherwise it shows a pending theme
        // update notification saved under key_theme_update_notification.
        MatePreference preferences = MatePreference.getInstance();


        if(FotaUtil.isFotaUpgradeNeeded(getContext())) {
            Logger2.d(TAG, "FOTA Upgraded. Do something to need.");

            // A pending notification saved before the upgrade is dropped rather than shown.
            if(preferences.contains("key_theme_update_notification")) {
                preferences.remove("key_theme_update_notification");
            }

            boolean needToUpdateNotification = false;
            List<String> deviceList = databaseManager.getSerialNumbers(true);
            if (!deviceList.isEmpty()) {
                for (String cid : deviceList) {
                    int deviceKey = databaseManager.getServiceIdBySerial(cid);
                    String updatedFwVersion = databaseManager.getThemeUpdatedVersion(deviceKey);
                    // An empty stored version becomes "0" so the comparison always has a version
                    // string to work with.
                    if(TextUtils.isEmpty(updatedFwVersion)) {
                        updatedFwVersion = "0";
                    }

                    // Only devices whose updated theme version is older than the OS version have their
                    // theme notification flag reset.
                    if(PackageUtil.compareVersion(updatedFwVersion, SecurityUtils.getOsVersion(), 1) > 0) {
                        // The flag is reset to 0 for each device that passes the comparison. Any
                        // one match is enough to trigger the follow-up work below.
                        databaseManager.setThemeNotificationShown(deviceKey, 0);
                        needToUpdateNotification = true;
                    }
                }
            }

            Logger2.d("DbMgr", "clearShowNotificationThemeUpdated : " + needToUpdateNotification);

            // The follow-up steps run once, however many devices were reset.
            if(needToUpdateNotification) {
                syncUiDataAuth();
                RestoreHelper.saveThemeRestorePackage("themes", "FriendsBackupDataNotFound");
                RestoreHelper.clearWallpaperRestore(getBaseContext());
            }

            // Stored only after the reset work above has finished.
            FotaUtil.storeFotaVersion(getContext());
            return;
        }

        if(preferences.contains("key_theme_update_notification")) {
            // An empty stored serial leaves the key in place, so it is read again on the next
            // start.
            String cid = preferences.getString("key_theme_update_notification", "");
                if(!com.google.common.base.Strings.isNullOrEmpty(cid)) {
                    int deviceKey = databaseManager.getServiceIdBySerial(cid);
                    String fwVersionName = databaseManager.getServiceName(deviceKey);

                    NotificationHelper2.notifyForThemeUpdate2(
                            getBaseContext(),
                            cid,
                            fwVersionName,
                            ThemeUpdater.createUpdatePendingIntent(getBaseContext(), "UPDATE_THEME", cid),
                            false);

                    // Removed only after the notification has been posted, so each saved request
                    // is shown once.
                    preferences.remove("key_theme_update_notification");
                }
        }
    }

    // Sets the UIDATA_AUTH flag on all wearables
    private static void syncUiDataAuth() {
        // Returns quietly when no database manager is available.
        DatabaseManager databaseManager = DbManagerProvider.getDbManager(getContext());

        if(databaseManager == null) {
            return;
        }

        List<String> deviceList = databaseManager.getSerialNumbers(true);
        if(!deviceList.isEmpty()) {

            for (String cid : deviceList) {
                int deviceKey = databaseManager.getServiceIdBySerial(cid);
                long supportedFeature = databaseManager.getSupportedFeature(deviceKey);
                // Bit value 4 is cleared for every device first, and set again only when the local
                // sync returns 700 and content exists. Example: a stored 5 becomes 1, and goes
                // back to 5 only when both conditions hold.
                if (BitFlags.hasAnyBits(supportedFeature, 4L)) {
                    supportedFeature &= ~4L;
                }

                // A fresh UiDataAuthContents with its own Logger and preference store is built for
                // each device key.
                UiDataAuthContents uiDataAuthContents = new UiDataAuthContents(getContext(), deviceKey, null, new Logger(), new PreferenceStoreImpl());
                if (uiDataAuthContents.requestLocalSync() == 700) {
                    if(uiDataAuthContents.hasContents()) {
                        supportedFeature |= 4L;
                    }
                }

                // Written back for every device, even when the value is unchanged.
                databaseManager.setSupportedFeature(deviceKey, supportedFeature);
            }
        }
    }
}
