/*
 * Foreground service that sets up, one after another, the watch apps listed in the locally synced
 * UI auth data for a given service id. onStartCommand loads the data, keeps apps of types 1 and 4
 * and starts the first one. Each onSuccess or onFailed from WatchPackageSetupWizard advances
 * setupIndex and starts the next app, so a failure does not halt the sequence. A two-minute
 * timeout, restarted for each app, stops the service if the wizard stays silent. The service also
 * stops itself after the last app or on any error.
 */
package com.samsung.android.mateagent.contentLoading.watch.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.SetupWizardListener;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.WatchPackageSetupWizard;
import com.samsung.android.mateagent.contentLoading.watch.setupwizard.WatchPackageSetupWizard.SetupServiceType;
import com.samsung.android.mateagent.model.appinfo.AppInfo;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WatchPackageSetupService extends Service implements SetupWizardListener {
    private final String TAG = "WatchPackageSetupService";
    private final long setupTimeoutMillis = 120000L;
    private final int timeoutMessageId = 20201110;
    private Logger mLogUtil;
    /**
     * Position in watchAppList of the app now being set up. It moves forward once per wizard
     * result.
     */
    private int setupIndex;
    private UiDataAuthContents mUiDataAuth;
    /**
     * Holds only the type 1 and type 4 apps taken from the auth data, and is cleared in onDestroy.
     */
    private ArrayList<AppInfo> watchAppList = new ArrayList<>();
    private WatchPackageSetupWizard setupWizard;
    private Handler timeoutHandler;

    public WatchPackageSetupService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stays in the foreground with the shared notification for its whole life, and
        // onDestroy removes it with stopForeground(true).
        this.startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
        this.mLogUtil = new Logger();
        this.setupWizard = new WatchPackageSetupWizard(this, this);
        this.setupIndex = 0;
        // Stops the service when the setup of one app takes too long.
        this.timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                mLogUtil.error("WatchPackageSetupService", "Setup TimeOut!!");
                // Every message on this handler stops the service, whatever its what value.
                stopSelf();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can deliver when it restarts the service, or an intent
        // without an action stops the service.
        if (intent != null && !Strings.isNullOrEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (action.equals("WATCH_PACKAGE_SETUP_ACTION_INSTALL_ALL_WATCH_APPS")) {
                int serviceId = intent.getIntExtra("WATCH_PACKAGE_SETUP_SERVICE_EXTRA_KEY_SERVICE_ID", 0);
                Logger.debug("WatchPackageSetupService", "requestUiDataAuthContentsSync()");
                this.mUiDataAuth = new UiDataAuthContents(this, serviceId, null, this.mLogUtil, new PreferenceStoreImpl());
                // Only a return value of 700 from requestLocalSync counts as loaded, and any other
                // value stops the service.
                boolean loaded = this.mUiDataAuth.requestLocalSync() == 700;
                if (loaded) {
                    Logger.debug("WatchPackageSetupService", "startInstallAllWatchApps");
                    if (this.mUiDataAuth == null) {
                        Logger.error("WatchPackageSetupService", "Ui data is empty");
                        this.stopSelf();
                    } else {
                        List<AppInfo> watchPackageList = this.mUiDataAuth.lockData.getAppInfoList();
                        if (watchPackageList != null && watchPackageList.size() > 0) {
                            this.watchAppList.clear();
                            Iterator iterator = watchPackageList.iterator();

                            while (iterator.hasNext()) {
                                AppInfo appInfo = (AppInfo) iterator.next();
                                // Type 1 maps to SERVICE_ON and type 4 to SERVICE_ON_FOR_DE, both
                                // here and when the next app is started.
                                if (appInfo.type == 1 || appInfo.type == 4) {
                                    this.watchAppList.add(appInfo);
                                }
                            }

                            if (this.watchAppList.size() <= 0) {
                                Logger.debug("WatchPackageSetupService", "This content is not include watch apps");
                                this.stopSelf();
                            } else if (this.watchAppList.get(0).type == 1) {
                                this.startSetup(this.watchAppList.get(0), SetupServiceType.SERVICE_ON, false);
                            } else if (this.watchAppList.get(0).type == 4) {
                                this.startSetup(this.watchAppList.get(0), SetupServiceType.SERVICE_ON_FOR_DE, false);
                            } else {
                                Logger.error("WatchPackageSetupService", "Unknown Watch app type : " + this.watchAppList.get(0).type);
                                this.stopSelf();
                            }
                        } else {
                            Logger.debug("WatchPackageSetupService", "Watch package list is empty");
                            this.stopSelf();
                        }
                    }
                } else {
                    Logger.error("WatchPackageSetupService", "Cannot load Ui auth data");
                    this.stopSelf();
                }
            } else {
                Logger.error("WatchPackageSetupService", "Unknown action - " + action);
                this.stopSelf();
            }

            // START_STICKY after a handled intent. A null or empty intent returns START_NOT_STICKY
            // after calling stopSelf.
            return 1;
        } else {
            Logger.error("WatchPackageSetupService", "onStartCommand() intent is null or action is empty");
            this.stopSelf();
            return 2;
        }
    }

    private void startSetup(AppInfo app, SetupServiceType setupService, boolean isRestoreRequired) {
        String nullString = "";
        if (app.installPath != null) {
            nullString = app.installPath;
        }

        Logger.debug("WatchPackageSetupService", "start setup : " + nullString);
        Logger.debug("WatchPackageSetupService", "cancel timer()");
        // Removing the pending message first gives each app a fresh two minutes. With three apps,
        // the timeout fires only if a single app's setup exceeds 120000 ms, not if the total does.
        this.timeoutHandler.removeMessages(20201110);
        this.timeoutHandler.sendEmptyMessageDelayed(20201110, 120000L);
        // isRestoreRequired is always false from the three callers shown.
        this.setupWizard.startSetup(app, setupService, isRestoreRequired);
    }

    @Override
    public void onDestroy() {
        Logger.debug("WatchPackageSetupService", "onDestroy()");
        // Removing the timeout here keeps a pending message from calling stopSelf after the
        // service is destroyed.
        this.timeoutHandler.removeMessages(20201110);
        // Any setup callback that arrives after this sees an empty list.
        this.watchAppList.clear();
        this.stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be driven through a start intent
        // carrying the install action.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final void onSuccess(AppInfo app) {
        Logger.debug("WatchPackageSetupService", "onSetupSuccess()");
        // SERVICE_ON stays in place if the next app's type is neither 1 nor 4.
        SetupServiceType setupType = SetupServiceType.SERVICE_ON;
        // Both results advance the index. With two apps, the first callback moves setupIndex to 1
        // and starts the second app. The next callback moves it to 2, which equals the list size,
        // so the service stops.
        ++this.setupIndex;
        if (this.setupIndex >= this.watchAppList.size()) {
            Logger.debug("WatchPackageSetupService", "Setup finished");
            this.stopSelf();
        } else {
            if (this.watchAppList.get(this.setupIndex).type == 1) {
                setupType = SetupServiceType.SERVICE_ON;
            } else if (this.watchAppList.get(this.setupIndex).type == 4) {
                setupType = SetupServiceType.SERVICE_ON_FOR_DE;
            }

            this.startSetup(this.watchAppList.get(this.setupIndex), setupType, false);
        }

    }

    @Override
    public final void onFailed(String reason) {
        Logger.debug("WatchPackageSetupService", "onSetupFailed : " + reason);
        SetupServiceType setupType = SetupServiceType.SERVICE_ON;
        // Same steps as onSuccess, so a failed app is skipped and the rest still run.
        ++this.setupIndex;
        if (this.setupIndex >= this.watchAppList.size()) {
            Logger.debug("WatchPackageSetupService", "Setup finished");
            this.stopSelf();
        } else {
            if (this.watchAppList.get(this.setupIndex).type == 1) {
                setupType = SetupServiceType.SERVICE_ON;
            } else if (this.watchAppList.get(this.setupIndex).type == 4) {
                setupType = SetupServiceType.SERVICE_ON_FOR_DE;
            }

            this.startSetup(this.watchAppList.get(this.setupIndex), setupType, false);
        }

    }

    /**
     * The intermediate wizard events need no action here, because only the final success or
     * failure moves the sequence on.
     */
    @Override
    public final void onDownloaded(AppInfo app) {
    }

    @Override
    public final void onInstalled(AppInfo app) {
    }

    @Override
    public final void onApplied(AppInfo app) {
    }
}
