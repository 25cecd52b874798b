/*
 * Runs app, content and theme updates for accessories as an Android foreground service, driven by
 * the start intent's update type plus either a serial number or an accessory data bundle.
 * onStartCommand does one of two things. It can queue one serial and start a theme task or content
 * initialization. With no serial, it checks for an app update and then queues every stored
 * accessory whose stored and server content versions compare as positive. Each step hands off to
 * the next through mHandler messages and the resultListener callbacks: content initialization
 * leads to a renewal request, and onFinished pops the head of mSerialNumberList and either
 * initializes the next serial or completes. When an accessory data bundle was supplied, the last
 * successful renewal also writes the service, accessory and app rows, marks setup complete and
 * runs the post-setup launch steps.
 */
package com.samsung.android.mateagent.setup.update;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.enfrequest.AuthenticatedUserRequestFactory;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.http.HttpErrorPopupLauncher;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.common.util.ContentSettingsUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.ScreenUtil;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.common.util.ViewUtil;
import com.samsung.android.mateagent.contentLoading.ContentApplier;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager;
import com.samsung.android.mateagent.contentLoading.watch.service.WatchPackageSetupService;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.TaskMediator;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.scheduled.ComponentIdleListener;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setup.loading.LoadingView;
import com.samsung.android.mateagent.setup.datasource.NetworkChecker;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.remove.RemoveExpiredAccScheduler;
import com.samsung.android.mateagent.setup.update.task.AppUpdateChecker;
import com.samsung.android.mateagent.setup.update.task.ContentInitializer;
import com.samsung.android.mateagent.setup.update.task.ContentThemeTask;
import com.samsung.android.mateagent.setup.update.task.UpdateCallback;
import com.samsung.android.mateagent.setup.wizard.app.AutoLaunchControl;
import com.samsung.android.appinstall.StatusBarHelper;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.library.util.UtilBase;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.ColumnsApp;
import com.samsung.android.matecommon.model.database.ColumnsService;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.FsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TaskMediator so MediatorHub can ask for lock state and report accessory attach or
 * detach. The ComponentIdleListener calls bracket the service lifetime: active in onCreate,
 * inactive in onDestroy.
 */
public class UpdateService extends Service implements TaskMediator, ComponentIdleListener {
    private static final String TAG = "fupdate_UpdateService";
    /**
     * msg.what codes handled by mHandler. The content path runs CHECK, then INIT, then UPDATE, and
     * INIT is sent again for each further queued serial.
     */
    private static final int MSG_UPDATE_APP = 1000;
    private static final int MSG_CHECK_CONTENT_UPDATE = 1005;
    private static final int MSG_INIT_CONTENT = 1010;
    private static final int MSG_UPDATE_CONTENT = 1020;
    /**
     * Task codes passed to startThemeUpdate and on to ContentThemeTask; only THEME_TASK_UPDATE
     * goes through the network, Wi-Fi and activation checks.
     */
    private static final int THEME_TASK_UPDATE = 1000;
    private static final int THEME_TASK_UNINSTALL = 2000;
    /**
     * Intent extra keys read in onStartCommand; the accessory Parcelable is stored under
     * accessoryData inside the accessoryDataBundle Bundle, not as a direct extra.
     */
    private static final String PARAM_ACC = "accessoryData";
    private static final String PARAM_ACCESSORY_DATA_BUNDLE = "accessoryDataBundle";
    private static final String PARAM_PARAM_BOOL0 = "paramBool0";
    private static final String PARAM_PARAM_BOOL1 = "paramBool1";
    private static final String PARAM_PARAM_STR0 = "paramStr0";
    private static final String PARAM_PARAM_STR1 = "paramStr1";
    private static final String PARAM_SERIAL_NO = "serialNo";
    private static final String PARAM_UPDATE_TYPE = "updateType";
    /**
     * Values of the updateType extra. The three theme values select the NotificationHelper
     * foreground notification and a theme task, and CONTENT queues content init for the given
     * serial. APP only changes behaviour when no serial is given; without a serial, every non-APP
     * value leads to the content check.
     */
    private static final String THEME_UPDATE = "UPDATE_THEME";
    private static final String THEME_NEW_UPDATE = "UPDATE_NEW_THEME";
    private static final String THEME_UNINSTALL = "UNINSTALL_THEME";
    private static final String CONTENT_UPDATE = "CONTENT";
    private static final String APP_UPDATE = "APP";
    Logger mLogUtil = new Logger();
    /**
     * Non-null only for bundle starts. When set, the content steps take the service id and
     * resource id from it instead of the database, and the final onFinished writes the setup rows.
     */
    private AccessoryData mAccessoryData;
    private DatabaseManager mDbManager = null;
    MediatorHub mMediator;
    LoadingView mLoadingView = null;
    private View mLayoutView = null;

    private Timer mTimer;
    /**
     * Copied from a bundle start. extraBool0 adds flag 0x40 to the service row, extraBool1 becomes
     * its forceRefresh value as 1 or 0, and the two strings go to setCpUrlPolicyAndTerms.
     */
    private boolean extraBool0;
    private boolean extraBool1;
    private String extraStr0;
    private String extraStr1;
    /**
     * True when started without a serial number; then no timeout timer is armed and startHome does
     * nothing.
     */
    private boolean serialOnly = false;
    private String updateType;
    /**
     * Queue of serials to process, with index 0 as the current one read by every step and removed
     * in onFinished. It holds the single given serial for serial starts, or every qualifying
     * accessory for check runs.
     */
    private ArrayList<String> mSerialNumberList = new ArrayList<>();
    /**
     * Renewal run for the current serial; replaced on each MSG_UPDATE_CONTENT and finished in
     * onDestroy.
     */
    private ContentRenewalUpdater contentUpdateCoordinator;
    /**
     * Set only when a serial was supplied, so onDestroy reports completeTask to EventManager just
     * for those runs.
     */
    private boolean eventRegistered = false;
    /**
     * Network-backed content data built in MSG_UPDATE_CONTENT; the setup branch of onFinished,
     * buildContentItems and onSetupFinished read its flags, themes and lock data.
     */
    private UiDataAuthContents uiDataContents;

    /**
     * Created only for bundle starts; given the accessory's resource and enabled in
     * onSetupFinished, and closed in onDestroy.
     */
    FsManager friendsManager;

    /**
     * Runs each update step as a message. It is created with no explicit Looper, so it uses the
     * looper of the thread that constructs the service, and callbacks post here rather than
     * calling steps directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            Logger.info(TAG, "handleMessage :: " + msg.what);

            switch (msg.what) {
                case MSG_UPDATE_APP: {
                    Logger.info(TAG, "updateApp");
                    // Before the app check, stores the first active accessory that still shows a
                    // theme update notification under key_theme_update_notification; the break
                    // keeps only that one serial.
                    List<String> activateAccList = mDbManager.getSerialNumbers(true);
                    if (!activateAccList.isEmpty()) {
                        for (String serial : activateAccList) {
                            if (NotificationHelper2.isThemeUpdateNotificationShowing(getBaseContext(), serial)) {
                                MatePreference.getInstance()
                                        .putString("key_theme_update_notification", serial);
                                break;
                            }
                        }
                    }

                    Context context = getBaseContext();
                    // AppUpdateChecker answers through onAppResult: true stops the service, while
                    // false continues with MSG_CHECK_CONTENT_UPDATE.
                    SelfUpdater updateApp =
                            new SelfUpdater(context, UpdateServiceFactory.create(context));
                    new AppUpdateChecker(mLogUtil, updateApp, resultListener).execute();
                    break;
                }
                case MSG_CHECK_CONTENT_UPDATE: {
                    // Content work needs an account; without one the check run ends here.
                    if (!EnfAccount.hasAnyAccount()) {
                        Logger.info(TAG, "cannot update content due to invalid duid");
                        stopSelf();
                        break;
                    }
                    // Accessories are scanned only when the queue is empty; a non-empty queue is
                    // left as is and only its size is checked below.
                    if (mSerialNumberList.isEmpty()) {
                        List<AccessoryColumns> accessoryList = mDbManager.getAccessories(true);
                        if (accessoryList.size() > 0) {
                            for (AccessoryColumns accessory : accessoryList) {
                                int serviceId = accessory.mServiceId;
                                String curContentVersion = mDbManager.getContentVersion(serviceId);
                                String serverContentVersion =
                                        mDbManager.getServerContentVersion(String.valueOf(serviceId), true);
                                int compareResult = PackageUtil.compareVersion(curContentVersion, serverContentVersion, 3);
                                Logger.info(TAG, "curContentVersion : " + curContentVersion
                                        + ", serverContentVersion : " + serverContentVersion
                                        + ", result : " + compareResult);
                                // An accessory is queued only when PackageUtil.compareVersion, using
                                // three version components, returns a positive value for the
                                // stored and server versions.
                                if (compareResult > 0) {
                                    mSerialNumberList.add(accessory.mSerialNumber);
                                }
                            }
                            // Sent whenever at least one accessory exists, even if none was
                            // queued; in that case stopSelf runs just below and MSG_INIT_CONTENT
                            // then also finds the empty queue and stops.
                            mHandler.sendEmptyMessage(MSG_INIT_CONTENT);
                        }
                    }
                    Logger.info(TAG, "content count to update : " + mSerialNumberList.size());
                    // A check run that queued nothing ends here without any completion callback or
                    // toast.
                    if (mSerialNumberList.size() == 0) {
                        Logger.info(TAG, "All contents are up to date");
                        stopSelf();
                    }
                    break;
                }
                case MSG_UPDATE_CONTENT: {
                    Logger.info(TAG, "updateContent");
                    if (!serialOnly) {
                        // Only serial starts get the timeout. Any earlier timer is cancelled
                        // first, so just one is pending. The 150000 ms delay is 150 s; on expiry
                        // the task reports failure through onUpdateCompleted and stops the service
                        // from the Timer's own thread.
                        cancelTimeoutTimer();

                        mTimer = new Timer();
                        long delay = 150000L;
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Logger.error(TAG, "Timeout. The 150 secs timer has ended.");
                                onUpdateCompleted(false);
                                stopSelf();
                            }
                        }, delay);
                    }

                    // The overlay exists only if showLoadingView ran before, either at a serial
                    // start or from a renewal progress callback, and is then filled for the
                    // current service.
                    if (mLayoutView != null) {
                        showLoadingDetails();
                    }

                    int serviceId;
                    String deviceKey;
                    // Service id and resource id come from the bundle's accessory data during
                    // setup, otherwise from the database rows of the queue head.
                    if (mAccessoryData != null) {
                        serviceId = mAccessoryData.getServiceId();
                        deviceKey = AccessoryData.InternalState.getResourceId(mAccessoryData.internalState);
                    } else {
                        serviceId = mDbManager.getServiceIdBySerial(mSerialNumberList.get(0));
                        deviceKey = mDbManager.getServerResourceId(serviceId, mSerialNumberList.get(0));
                    }

                    // The request client targets the server chosen by shouldConnectChinaServer for
                    // this service and is built with the resource id as its device key.
                    boolean isChina = SvcServerChecker.shouldConnectChinaServer(getBaseContext(), mDbManager, serviceId);
                    Context baseContext = getBaseContext();
                    AuthenticatedUserRequestFactory enfRequestFactory =
                            new AuthenticatedUserRequestFactory(isChina, deviceKey);
                    EnfClient enfClient = enfRequestFactory.createClient(baseContext);

                    UiDataAuthContents authContents = new UiDataAuthContents(getBaseContext(), serviceId, null, mLogUtil,
                            new PreferenceStoreImpl());
                    // A local-only UiDataAuthContents must sync with result 700 before anything is
                    // requested; any other result ends the service with no completion callback or
                    // toast.
                    int error = authContents.requestLocalSync();
                    if (error != 700) {
                        stopSelf();
                        break;
                    }

                    // This second instance, built with the EnfClient, is kept in uiDataContents so
                    // the setup steps in onFinished and onSetupFinished can read what the renewal
                    // fetched.
                    uiDataContents = new UiDataAuthContents(2,
                            getBaseContext(), enfClient, serviceId, deviceKey, mLogUtil, new PreferenceStoreImpl(), new UtilBase());

                    // useNewData marks the setup flow, and isForcedUpdate can only be true there,
                    // read from the accessory's internal state.
                    boolean useNewData = mAccessoryData != null;
                    boolean isForcedUpdate = useNewData && AccessoryData.InternalState.isForcedAppUpdating(mAccessoryData.internalState);
                    contentUpdateCoordinator = new ContentRenewalUpdater(getBaseContext(), mLogUtil, mDbManager,
                            authContents, uiDataContents, SecurityUtils.getOsVersion(),
                            serviceId, mSerialNumberList.get(0),
                            resultListener, serialOnly, useNewData, isForcedUpdate);

                    // Progress and the outcome come back through resultListener.onPhaseChanged and
                    // onFinished.
                    contentUpdateCoordinator.requestRenewalData();
                    break;
                }
                case MSG_INIT_CONTENT: {
                    Logger.info(TAG, "initContent");
                    // Reached at a CONTENT serial start, after a check run, and after each
                    // onFinished that leaves serials queued; an empty queue ends the service.
                    if (mSerialNumberList.isEmpty()) {
                        Logger.info(TAG, "serialnumber list is empty");
                        stopSelf();
                        break;
                    }

                    int serviceId;
                    String deviceKey;
                    if (mAccessoryData != null) {
                        serviceId = mAccessoryData.getServiceId();
                        deviceKey = AccessoryData.InternalState.getResourceId(mAccessoryData.internalState);
                    } else {
                        serviceId = mDbManager.getServiceIdBySerial(mSerialNumberList.get(0));
                        deviceKey = mDbManager.getServerResourceId(serviceId, mSerialNumberList.get(0));
                    }
                    // ContentInitializer reports through onContentResult, whose true result
                    // continues to MSG_UPDATE_CONTENT for the same queue head.
                    NetworkChecker checker = new NetworkChecker(SetupDataProvider.createRegisterSource(getBaseContext(),
                            new PreferenceStoreImpl()));

                    new ContentInitializer(mLogUtil, mDbManager, new BitFlagHelper(), serviceId,
                            mSerialNumberList.get(0), deviceKey, checker, resultListener).execute();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * One callback object shared by the app checker, content initializer, renewal updater and
     * theme task; each method either sends the next handler message or ends the service. onDestroy
     * sets this field to null.
     */
    UpdateCallback resultListener = new UpdateCallback() {

        @Override
        public void onAppResult(boolean result) {
            Logger.info(TAG, "onResultApp : " + result);
            if (result) {
                stopSelf();
            } else {
                mHandler.sendEmptyMessage((MSG_CHECK_CONTENT_UPDATE));
            }
        }

        @Override
        public void onContentResult(boolean result) {
            Logger.info(TAG, "onResultContentInit : " + result);
            // A failed initialization skips renewal: the failure goes to onUpdateCompleted and the
            // service stops, so later queued serials are not processed.
            if (result) {
                mHandler.sendEmptyMessage(MSG_UPDATE_CONTENT);
                return;
            }
            onUpdateCompleted(false);
            stopSelf();
        }

        @Override
        public void onFinished(boolean result, int errorCode) {
            Logger.info(TAG, "onResultRenewal : " + result + ", " + errorCode);

            // Success stamps the current time as the refresh timestamp of the queue head's
            // service; this reads index 0 before the head is removed below.
            if (result) {
                DatabaseManager dbMgr = mDbManager;
                int sid = dbMgr.getServiceIdBySerial(mSerialNumberList.get(0));
                long timestamp = System.currentTimeMillis();
                dbMgr.setServiceRefreshTimestamp(sid, timestamp);
            } else if (mAccessoryData != null) {
                // Contents could be updated during menu access,
                // need to show error message in case of failure
                switch (errorCode) {
                    // Codes 0, 403, 500, 503, 504 and 701 to 706 other than 703 give the
                    // no-network toast. Code 4 gives the Wi-Fi message, 6 and 703 open the dialog
                    // for 703, and any other code shows nothing.
                    case 0:
                    case 403:
                    case 500:
                    case 503:
                    case 504:
                    case 701:
                    case 702:
                    case 704:
                    case 705:
                    case 706:
                        ToastUtil.showToastFromResource(getApplicationContext(),
                                R.string.no_network_connection_found);
                        break;

                    case 4:
                        ToastUtil.showToastFromResource(getApplicationContext(),
                                R.string.setupwizard_wifi_not_available_dlg_msg);
                        break;

                    case 6:
                    case 703:
                        HttpErrorPopupLauncher.showDialog2(getBaseContext(), 703, null);
                        break;

                    default:
                        break;
                }
            }

            // The head serial is removed on every outcome. If serials remain, the next one is
            // initialized and this call returns without any completion handling.
            String serialNumber = mSerialNumberList.remove(0);
            if (mSerialNumberList.size() > 0) {
                mHandler.sendEmptyMessage((MSG_INIT_CONTENT));
                return;
            }

            // If callback results comes from the initial setup phase, DB update and popup appearance are needed here.
            if (mAccessoryData != null) {
                Logger.info(TAG, "onSetupCompleted : " + result);
                if (mAccessoryData != null) {
                    if (result) {
                        // Other setup-wizard accessories of the same service are removed before
                        // the new rows are written.
                        removeOtherServices();
                        Logger.info(TAG, "updateDb()");

                        AccessoryData oneAcc = mAccessoryData;
                        mDbManager.setCpUrlPolicyAndTerms(oneAcc.getServiceId(), extraStr0, extraStr1);

                        // Example: getFlags 0x05 with no contents becomes 0x01, and with
                        // extraBool0 set becomes 0x41. Only the service row gets this adjusted
                        // value; the accessory row below receives getFlags() unchanged.
                        long flags = uiDataContents.getFlags();
                        // clear flag 4 when there are no contents
                        if (!uiDataContents.hasContents()) {
                            flags &= ~4L;
                        }
                        if (extraBool0) {
                            flags |= 0x40L;
                        }

                        // forceRefresh is 1 when extraBool1 is set, else 0; the content version,
                        // start and end are passed twice, each group followed by 1.
                        int forceRefresh = extraBool1 ? 1 : 0;
                        ColumnsService service = new ColumnsService(
                                oneAcc.getServiceId(), oneAcc.getServiceType(),
                                AccessoryData.InternalState.getVersion(oneAcc.internalState), forceRefresh,
                                AccessoryData.InternalState.getPrivacyUrl(oneAcc.internalState),
                                AccessoryData.InternalState.getTermsUrl(oneAcc.internalState),
                                AccessoryData.InternalState.getProviderName(oneAcc.internalState),
                                AccessoryData.InternalState.getContentVersion(oneAcc.internalState),
                                AccessoryData.InternalState.getContentType(oneAcc.internalState),
                                AccessoryData.InternalState.getContentStart(oneAcc.internalState),
                                AccessoryData.InternalState.getContentEnd(oneAcc.internalState), 1,
                                AccessoryData.InternalState.getContentVersion(oneAcc.internalState),
                                AccessoryData.InternalState.getContentStart(oneAcc.internalState),
                                AccessoryData.InternalState.getContentEnd(oneAcc.internalState), 1,
                                System.currentTimeMillis(),
                                AccessoryData.InternalState.getPortalVersion(oneAcc.internalState),
                                AccessoryData.InternalState.getName(oneAcc.internalState),
                                System.currentTimeMillis(),
                                flags, (DeviceInfo2.getOsVersion()),
                                AccessoryData.InternalState.isMultiResolutionEnabled(oneAcc.internalState));

                        // deactive_flag is 0 for an active accessory and 1 otherwise and fills two
                        // columns; isUsePm is 1 when extra data exists, else -1.
                        int deactive_flag = AccessoryData.InternalState.isActive(oneAcc.internalState) ? 0 : 1;
                        int isUsePm = (AccessoryData.InternalState.getExtra(oneAcc.internalState) != null) ? 1 : -1;
                        String devAddr = null;
                        // The scan result's device address is used only when the scan result, its
                        // device and the address are all present; otherwise devAddr stays null.
                        if (AccessoryData.InternalState.getScanResult(mAccessoryData.internalState) != null
                                && AccessoryData.InternalState.getScanResult(mAccessoryData.internalState).getDevice() != null
                                && AccessoryData.InternalState.getScanResult(mAccessoryData.internalState).getDevice()
                                .getAddress() != null) {
                            devAddr = AccessoryData.InternalState.getScanResult(mAccessoryData.internalState).getDevice()
                                    .getAddress();
                        }
                        // Stored as 1 or 0 from the device country check, separate from the
                        // per-service server choice used for the renewal request.
                        int china = SvcServerChecker.isChinaCountry(getBaseContext()) ? 1 : 0;
                        AccessoryColumns acc = new AccessoryColumns(
                                oneAcc.getSerialNumber(),
                                AccessoryData.InternalState.getResourceId(oneAcc.internalState),
                                AccessoryData.InternalState.getCreatedAt(oneAcc.internalState),
                                System.currentTimeMillis(),
                                AccessoryData.InternalState.getLastSeen(oneAcc.internalState),
                                oneAcc.getServiceId(),
                                deactive_flag, 1, 0, deactive_flag,
                                AccessoryData.InternalState.getLastSeen(oneAcc.internalState),
                                System.currentTimeMillis(),
                                oneAcc.isConnected(),
                                AccessoryData.InternalState.getState(oneAcc.internalState),
                                (uiDataContents.getFlags()),
                                System.currentTimeMillis(),
                                AccessoryData.InternalState.getRegisterResponse(oneAcc.internalState),
                                AccessoryData.InternalState.getRegisterResponse(oneAcc.internalState),
                                AccessoryData.InternalState.getBluetoothAddress(oneAcc.internalState),
                                Integer.toString(AccessoryData.InternalState.getPairingCode(oneAcc.internalState)), null,
                                isUsePm, devAddr, china);

                        // Service, accessory and content app rows are written in one batch call,
                        // with the service and accessory each wrapped as a one-element list.
                        List<ColumnsApp> contentApps = buildContentItems();
                        mDbManager.upsertColumnsBatch(Collections.singletonList(service),
                                Collections.singletonList(acc), contentApps);

                        AccessoryData token = mAccessoryData;
                        // After the rows are stored, the accessory data is marked COMPLETED and
                        // Bluetooth pairing is started with its Bluetooth address.
                        AccessoryData.AccessoryDataBuilder.setSetupCompleteState(token, SetupCompleteState.COMPLETED);
                        ContentSettingsUtil.startBluetoothPairing(getBaseContext(), AccessoryData.InternalState.getBluetoothAddress(oneAcc.internalState));

                        // A negative polling period leaves the stored policy_polling_period
                        // unchanged.
                        int pluginPeriod = AccessoryData.InternalState.getPolicyPollingPeriod(oneAcc.internalState);
                        if (pluginPeriod >= 0) {
                            MatePreference.getInstance().putInt("policy_polling_period", pluginPeriod);
                        }

                        ActivationPolicy.setActivatedAccessory(oneAcc.getSerialNumber(), true);
                        // The master switch marker is set once; later runs find it already on and
                        // skip the call.
                        if (!SettingPreferenceUtil.isContentsMasterSwitchOnAfterAppUpdate()) {
                            SettingPreferenceUtil.setContentsMasterSwitchOnAfterAppUpdate();
                        }

                        LegalAgreement legal = LegalAgreement.getInstance();
                        // If legal terms were not yet agreed, setup records agreement: it saves
                        // the current legal version, sets the agreed flag and cancels the legal
                        // notification.
                        if (!legal.isLegalAgreed()) {
                            Logger.verbose(TAG, "setLegalAgree : true");
                            legal.saveLegalVersion();
                            legal.setLegalAgreed(true);
                            legal.cancelLegalNotification(UpdateService.this);
                        }

                        QuickSettingsManager.getInstance().showAll();

                        // The welcome page returns how long to wait; with no overlay the delay
                        // stays 0 and onSetupFinished is posted to the main looper right away.
                        long delay = 0L;
                        if (mLoadingView != null) {
                            delay = mLoadingView.showWelcomePage();
                            mLoadingView.finish();
                        }

                        try {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> onSetupFinished(), delay);
                        } catch (Exception e) {
                            Logger.verbose(TAG, e.getLocalizedMessage());
                            stopSelf();
                        }
                    } else {
                        Logger.info(TAG, "fail to setup");
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            } else {
                // Non-setup runs end here after the last serial: the result goes to
                // onUpdateCompleted, startHome may open the home screen for that last serial, and
                // the service stops.
                onUpdateCompleted(result);
                startHome(serialNumber);
                stopSelf();
            }
        }

        @Override
        public void onPhaseChanged(int progress, boolean isFinalStep) {
            // Logs only multiples of 10, such as 30 but not 35. Without an overlay, only the final
            // step is forwarded, and showRenewalProgress may then create the overlay.
            if (progress % 10 == 0) {
                Logger.info(TAG, "onRenewalProgress : " + progress);
            }

            if (mLoadingView == null && !isFinalStep) {
                return;
            }

            // Posted to the main looper so the overlay is created and changed on that thread.
            new Handler(Looper.getMainLooper()).post(() -> showRenewalProgress(progress));
        }

        private void showRenewalProgress(int progress) {
            // Creates the overlay lazily, without the status bar, only when the screen is on and
            // neither the keyguard nor the device lock is active. A null KeyguardManager counts as
            // unlocked. Progress is set only once an overlay exists.
            if (mLoadingView == null && ScreenUtil.isScreenOn(getBaseContext())) {
                boolean isLockedState = false;
                KeyguardManager keyguard = (KeyguardManager) getBaseContext().getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguard == null) {
                    Logger2.logErrorNoFile("ScreenUtil", "KeyguardManager is null");
                } else {
                    isLockedState = keyguard.isKeyguardLocked() || keyguard.isDeviceLocked();
                    Logger2.logWarnNoFile("ScreenUtil", "isScreenLock = " + isLockedState);
                }

                if (!isLockedState) {
                    showLoadingView(false);
                    showLoadingDetails();
                }
            }

            if (mLoadingView != null) {
                mLoadingView.setProgress(progress);
            }
        }

        @Override
        public void onThemeResult(boolean result, int errorCode) {
            Logger.info(TAG, "onResultTheme : " + result + ", " + errorCode);

            // Every theme result stops the service. On failure, codes 4 and the network-type codes
            // re-post the update notification with a toast; 6 and 703 open the dialog for 703;
            // those codes and unlisted codes cancel the notification.
            if (result) {
                cancelUpdateNotification();
            } else {
                switch (errorCode) {
                    case 4:
                        showUpdateNotification();
                        ToastUtil.showToastFromResource(getApplicationContext(),
                                R.string.setupwizard_wifi_not_available_dlg_msg);
                        break;

                    case 0:
                    case 403:
                    case 500:
                    case 503:
                    case 504:
                    case 701:
                    case 702:
                    case 704:
                    case 705:
                    case 706:
                        showUpdateNotification();
                        ToastUtil.showToastFromResource(getApplicationContext(),
                                R.string.no_network_connection_found);
                        break;

                    case 6:
                    case 703:
                        HttpErrorPopupLauncher.showDialog2(getBaseContext(), 703, null);
                        cancelUpdateNotification();
                        break;

                    default:
                        cancelUpdateNotification();
                        break;
                }
            }
            stopSelf();
        }

        @Override
        public void onProgress(int progress) {
            if (progress % 10 == 0) {
                Logger.info(TAG, "onThemeProgress : " + progress);
            }

            // Theme progress is shown only on an existing overlay; unlike renewal progress it
            // never creates one.
            if (mLoadingView != null) {
                new Handler(Looper.getMainLooper()).post(() -> showThemeProgress(progress));
            }
        }

        private void showThemeProgress(int progress) {
            mLoadingView.setProgress(progress);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate()");
        // Paired with onComponentInactive at the end of onDestroy.
        onComponentActive(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        // The database manager is fetched on each start; without it no step can run, so the
        // service stops at once.
        mDbManager = DbManagerProvider.getDbManager(this);
        if (mDbManager == null) {
            Logger.info(TAG, "dbManager is null");
            stopSelf();
            return START_NOT_STICKY;
        }

        String serialNumber = null;

        // A bundle start is the setup flow. AccessoryData's class loader is set on the bundle
        // before getParcelable so the Parcelable can be read, and its serial becomes the one to
        // process.
        if (intent.hasExtra(PARAM_ACCESSORY_DATA_BUNDLE)) {
            Bundle accessoryDataBundle = intent.getBundleExtra(PARAM_ACCESSORY_DATA_BUNDLE);
            accessoryDataBundle.setClassLoader(AccessoryData.class.getClassLoader());
            mAccessoryData = accessoryDataBundle.getParcelable(PARAM_ACC);
            serialNumber = mAccessoryData.getSerialNumber();
            extraBool0 = intent.getBooleanExtra(PARAM_PARAM_BOOL0, false);
            extraBool1 = intent.getBooleanExtra(PARAM_PARAM_BOOL1, false);

            extraStr0 = intent.getStringExtra(PARAM_PARAM_STR0);
            extraStr1 = intent.getStringExtra(PARAM_PARAM_STR1);

            // Only onInitialized acts, calling isAvailable once the manager field is set; errors
            // and accessory state changes are ignored.
            FsListener callback = new FsListener() {
                @Override
                public void onError(int error) {}

                @Override
                public void onAccessoryStateChanged(Object info, int connecitionState) {}

                @Override
                public void onInitialized(List friendList) {
                    if (friendsManager != null) {
                        friendsManager.isAvailable();
                    }
                }
            };

            friendsManager = FsManager.create(getApplicationContext(), 2, null, callback);
        } else if (intent.hasExtra(PARAM_SERIAL_NO)) {
            serialNumber = intent.getStringExtra(PARAM_SERIAL_NO);
        }

        updateType = intent.getStringExtra(PARAM_UPDATE_TYPE);

        // Theme types run under NotificationHelper's notification and id; every other type uses
        // the update foreground notification with a fixed id.
        switch (updateType) {
            case THEME_UPDATE:
            case THEME_NEW_UPDATE:
            case THEME_UNINSTALL:
                startForeground(NotificationHelper.getNotificationId(),
                        NotificationHelper.getNotification(this));
                break;
            default:
                startForeground(-42149380,
                        NotificationHelper2.buildUpdateForegroundServiceNotification(this));
                break;
        }

        // without a serial number, the app and all stored contents are checked
        if (!Strings.isNullOrEmpty(serialNumber)) {
            // A serial start registers with MediatorHub at most once per instance, queues that
            // single serial and shows the overlay with the status bar before any step begins.
            eventRegistered = true;
            StatusBarHelper.collapseStatusBarPanels(this);

            serialOnly = false;
            if (mMediator == null) {
                final MediatorHub instance = MediatorHub.InstanceHolder.getInstance();
                instance.register(this);
                mMediator = instance;
            }
            mSerialNumberList.add(serialNumber);
            showLoadingView(true);

            switch (updateType) {
                case THEME_UPDATE:
                case THEME_NEW_UPDATE:
                    startThemeUpdate(THEME_TASK_UPDATE);
                    break;
                case THEME_UNINSTALL:
                    startThemeUpdate(THEME_TASK_UNINSTALL);
                    break;
                case CONTENT_UPDATE:
                    if (EnfAccount.hasAnyAccount()) {
                        mHandler.sendEmptyMessage((MSG_INIT_CONTENT));
                    } else {
                        Logger.info(TAG, "cannot update content due to invalid duid");
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // No serial: APP checks the app first and reaches the content check only if that
            // reports false; every other type goes straight to the content check.
            serialOnly = true;
            if (APP_UPDATE.equals(updateType)) {
                mHandler.sendEmptyMessage(MSG_UPDATE_APP);
            } else {
                mHandler.sendEmptyMessage((MSG_CHECK_CONTENT_UPDATE));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean isLocked(Object obj) {
        Logger.info(TAG, "STATE isLocked");
        return true;
    }

    @Override
    public void stateChanged(Object obj) {
        // The mediator passes AccessoryData; a detach ends the service, and onDestroy then
        // releases the overlay and registrations.
        AccessoryData acc = (AccessoryData) obj;
        Logger.info(TAG, "STATE CHANGED. %s",
                acc.isConnected() ? "Attached" : "Detached");

        if (!acc.isConnected()) {
            stopSelf();
        }
    }

    /**
     * Post-setup steps, run on the main looper after the welcome delay; every path ends with
     * stopSelf.
     */
    private void onSetupFinished() {
        if (friendsManager != null) {
            friendsManager.updateResource(mAccessoryData.getServiceId(),
                    mAccessoryData.getSerialNumber(),
                    AccessoryData.InternalState.getName(mAccessoryData.internalState),
                    AccessoryData.InternalState.getResourceId(mAccessoryData.internalState));
            friendsManager.setEnabled(true);
        }

        // Lock items trigger the watch-not-installed notice; the bulk watch app install service
        // starts only when the stored feature state has bit value 2048.
        if (uiDataContents.hasLockItems()) {
            WatchManager.notifyWatchNotInstalled(this, mAccessoryData);

            final DatabaseManager dbMgr = mDbManager;
            final long featureStateFlags = dbMgr.getFeatureState(mAccessoryData.getSerialNumber());
            if (BitFlags.hasAnyBits(featureStateFlags, 2048L)) {

                Logger.info(TAG, "start WatchPackageSetupService");
                Intent serviceIntent = new Intent(this, WatchPackageSetupService.class);
                serviceIntent.setAction("WATCH_PACKAGE_SETUP_ACTION_INSTALL_ALL_WATCH_APPS");
                serviceIntent.putExtra("WATCH_PACKAGE_SETUP_SERVICE_EXTRA_KEY_SERVICE_ID",
                        mAccessoryData.getServiceId());
                startService(serviceIntent);
            }
        }

        if (uiDataContents.hasWallpaper()) {
            if (LockScreenSupport.isPluginLockSupported()) {
                LockScreenStarter.startLockScreenForce2();
            }
        }

        // A selected app with launch info is launched and the service stops without opening home;
        // with no launch info, control falls through to the home step.
        if (uiDataContents.hasSelectedApp()) {
            Logger.verbose(TAG, "auto launch");
            AppLinkInfo launchApp = uiDataContents.lockData.getAppLaunchInfo();
            if (launchApp != null) {
                AutoLaunchControl.launchApp(this, launchApp);
                stopSelf();
                return;
            }
        }

        // Home opens unless the keyguard restricts input; a missing KeyguardManager counts as
        // unrestricted.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null || !km.inKeyguardRestrictedInputMode()) {
            AppPackageUtils.goToHome(this);
        }
        stopSelf();
    }

    /**
     * Removes every setup-wizard accessory of this service except the current serial, compared
     * ignoring case. For each, it deletes the DB row by resource id and the expiry preference,
     * cancels the removal job keyed by serial.hashCode(), hides quick settings and removes its
     * notifications.
     */
    private void removeOtherServices() {
        final int serviceId = mAccessoryData.getServiceId();
        ArrayList<String> allServiceList = mDbManager.getSetupWizardSerials(serviceId, true);
        if (allServiceList != null && !allServiceList.isEmpty()) {
            for (String serial : allServiceList) {
                String currentSerial = mAccessoryData.getSerialNumber();
                if (!serial.equalsIgnoreCase(currentSerial)) {
                    String currentDuid = mDbManager.getServerResourceId(serviceId, serial);
                    mDbManager.deleteAccessoryByResourceId(currentDuid);
                    MatePreference.getInstance().remove(serial + "@notified_day_for_expiration");
                    RemoveExpiredAccScheduler.cancelJob(getBaseContext(), serial.hashCode());
                    QuickSettingsManager.getInstance().hideQuickSettings(new AccessoryData.AccessoryDataBuilder()
                            .setServiceId(mAccessoryData.getServiceId()).setSerialNumber(serial)
                            .build());

                    NotificationHelper2.removeNotificationForExpiration(getBaseContext(), serial);
                    NotificationHelper2.removeNotificationForWatchContent(getBaseContext(), serial);
                    NotificationHelper2.removeNotification(getBaseContext(), serial);
                }
            }
        }
    }

    /**
     * Builds content app rows. Each theme of the group for the current OS version becomes type
     * 101, with state 2 for the default theme and 1 otherwise and its package name as fingerprint;
     * each lock package becomes type 100 with state 0. Example: two themes, one default, plus one
     * lock package give three rows with states 2, 1 and 0.
     */
    private List<ColumnsApp> buildContentItems() {
        List<ColumnsApp> appItems = new ArrayList<>();

        if (uiDataContents.hasContents()) {
            UiDataThemeGroup themeGroup = uiDataContents.getContentsFor(DeviceInfo2.getOsVersion());
            if (themeGroup != null && themeGroup.themes.size() > 0) {
                for (UiDataTheme theme : themeGroup.themes) {
                    String fingerPrint = theme.packageName;
                    int state = theme.isDefaultTheme() ? 2 : 1;

                    String pkgName = theme.packageName;

                    ColumnsApp app = new ColumnsApp().setAppType(101)
                            .setStateInstall(state).setPackageName(pkgName)
                            .setServiceId(mAccessoryData.getServiceId()).setFingerprint(fingerPrint);
                    appItems.add(app);
                }
            }
        }

        List<String> lockItems = uiDataContents.lockData.getPackageNames();
        boolean hasLockItems = lockItems != null && lockItems.size() > 0;
        if (hasLockItems) {
            List<String> savedApps = uiDataContents.lockData.getPackageNames();
            List<String> savedFingerprints = uiDataContents.lockData.getItemCodes();
            // Lock rows are added only when both package names and item codes are non-empty; each
            // name is paired with the item code at the same index.
            if (!ListUtil.isEmpty(savedApps) && !ListUtil.isEmpty(savedFingerprints)) {
                for (int i = 0; i < savedApps.size(); i++) {
                    ColumnsApp lockApp = new ColumnsApp().setAppType(100)
                            .setStateInstall(0).setPackageName(savedApps.get(i))
                            .setServiceId(mAccessoryData.getServiceId())
                            .setFingerprint(savedFingerprints.get(i));
                    appItems.add(lockApp);
                }
            }
        }
        return appItems;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Teardown order: timer, manager, listener reference, overlay window, loading view, renewal
     * run, mediator registration and event task, then component inactive and removal of the
     * foreground notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy()");
        cancelTimeoutTimer();

        if (friendsManager != null) {
            friendsManager.close();
            friendsManager = null;
        }

        if (resultListener != null) {
            resultListener = null;
        }

        if (mLayoutView != null) {
            ViewUtil.removeRootView(mLayoutView, false);
        }

        if (mLoadingView != null) {
            mLoadingView.finish();
        }

        if (this.contentUpdateCoordinator != null) {
            this.contentUpdateCoordinator.finish();
        }

        if (mMediator != null) {
            mMediator.unregister(this);
            mMediator = null;
        }

        // Only runs started with a serial report completion to EventManager.
        if (eventRegistered) {
            EventManager.getInstance().completeTask(true);
        }

        onComponentInactive(this);
        stopForeground(true);
    }

    /**
     * Creates a new LoadingView on each call and replaces every root view with its layout. A
     * texture view is used when multi-resolution is enabled or the content type is "de", read from
     * the accessory data during setup and from the DB for the queue head otherwise.
     */
    private void showLoadingView(boolean showStatusBar) {
        mLoadingView = new LoadingView(this);
        if (mAccessoryData != null) {
            mLoadingView.useTextureView = AccessoryData.InternalState.isMultiResolutionEnabled(mAccessoryData.internalState)
                    || AccessoryData.InternalState.getContentType(mAccessoryData.internalState).equals("de");
            mLoadingView.mServiceId = mAccessoryData.getServiceId();
        } else {
            int serviceId = mDbManager.getServiceIdBySerial(mSerialNumberList.get(0));
            mLoadingView.useTextureView = mDbManager.isMultiResolutionEnabled(serviceId)
                    || mDbManager.getContentType(serviceId).equals("de");
            mLoadingView.mServiceId = serviceId;
        }
        mLayoutView = mLoadingView.createView(null);
        WindowManager.LayoutParams layoutParams = mLoadingView.createLayoutParams(showStatusBar);

        ViewUtil.removeAllRootViews();
        ViewUtil.addRootView(mLayoutView, layoutParams);
    }

    /**
     * Fills the existing overlay for the current service: background by service id and resource
     * id, visible progress and message, and the apply_content text with the service name.
     * mLoadingView must already exist.
     */
    private void showLoadingDetails() {
        int serviceId;
        String deviceKey;
        if (mAccessoryData != null) {
            serviceId = mAccessoryData.getServiceId();
            deviceKey = AccessoryData.InternalState.getResourceId(mAccessoryData.internalState);
        } else {
            serviceId = mDbManager.getServiceIdBySerial(mSerialNumberList.get(0));
            deviceKey = mDbManager.getServerResourceId(serviceId, mSerialNumberList.get(0));
        }
        mLoadingView.loadBackground(serviceId, deviceKey);
        mLoadingView.setProgressVisibility(View.VISIBLE);
        mLoadingView.setMessageVisibility(View.VISIBLE);
        mLoadingView.setMessage(getString(R.string.apply_content, mDbManager.getServiceName(serviceId)));
    }

    /**
     * Can be called repeatedly: a missing timer is ignored, and clearing the field lets a new one
     * be armed.
     */
    private void cancelTimeoutTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Posts a notification only for THEME_UPDATE or THEME_NEW_UPDATE, each with a pending intent
     * carrying the same type and the queue head serial; THEME_UNINSTALL posts nothing.
     */
    private void showUpdateNotification() {
        String serialNumber = mSerialNumberList.get(0);
        int serviceId = mDbManager.getServiceIdBySerial(serialNumber);
        if (updateType.equals(THEME_UPDATE)) {
            Context ctx = getBaseContext();
            NotificationHelper2.notifyForThemeUpdate2(ctx, serialNumber, mDbManager.getServiceName(serviceId),
                    ThemeUpdater.createUpdatePendingIntent(ctx, THEME_UPDATE, serialNumber), false);
        } else if (updateType.equals(THEME_NEW_UPDATE)) {
            Context ctx = getBaseContext();
            NotificationHelper2.notifyForNewTheme2(ctx, serialNumber, mDbManager.getServiceName(serviceId),
                    ThemeUpdater.createUpdatePendingIntent(ctx, THEME_NEW_UPDATE, serialNumber), false);
        }
    }

    /**
     * Removes the theme update notification for the queue head only if it is showing.
     */
    private void cancelUpdateNotification() {
        if (NotificationHelper2.isThemeUpdateNotificationShowing(getBaseContext(), mSerialNumberList.get(0))) {
            NotificationHelper2.removeNotificationForThemeUpdate(getBaseContext(),
                    mSerialNumberList.get(0));
        }
    }

    /**
     * Checks its gates in order and then runs ContentThemeTask, whose result arrives in
     * onThemeResult. Local sync result 700 and an account are needed for both task codes.
     * THEME_TASK_UPDATE also needs a connection, Wi-Fi when the Wi-Fi-only setting is on, and an
     * activated accessory.
     */
    private void startThemeUpdate(int msg) {
        Logger.info(TAG, "updateTheme : " + msg);
        String serialNumber = mSerialNumberList.get(0);
        final DatabaseManager dbMgr = mDbManager;
        int serviceId = dbMgr.getServiceIdBySerial(serialNumber);
        UiDataAuthContents authContent = new UiDataAuthContents(getBaseContext(), serviceId, null, mLogUtil,
                new PreferenceStoreImpl());
        if (authContent.requestLocalSync() != 700) {
            cancelUpdateNotification();
            stopSelf();
            return;
        }
        if (msg == THEME_TASK_UPDATE) {
            if (!(ConnectivityUtil.isConnected(getBaseContext()))) {
                Logger.info(TAG, "no network connected");
                showUpdateNotification();
                ToastUtil.showToastFromResource(getApplicationContext(),
                        R.string.no_network_connection_found);
                stopSelf();
                return;
            }
            if (SettingPreferenceUtil.isWifiOnly()
                    && !ConnectivityUtil.isWifiConnected(getBaseContext())) {
                Logger.info(TAG,
                        "use over wifi only, but not connected wifi");
                showUpdateNotification();
                HttpErrorPopupLauncher.showDialog2(getBaseContext(), 4, null);
                stopSelf();
                return;
            }

            // verify theme status when theme application (do not need when theme uninstall)
            if (mDbManager.isActivatedAcc(serialNumber)) {
                ContentApplier.applyAuthFlags(getBaseContext(), mDbManager, authContent, serialNumber);
            }

            // Activation is read again after applyAuthFlags, so this check sees any change that
            // call made.
            if (!mDbManager.isActivatedAcc(serialNumber)) {
                Logger.info(TAG, "not activated acc");
                cancelUpdateNotification();
                stopSelf();
                return;
            }
        }

        if (!EnfAccount.hasAnyAccount()) {
            Logger.info(TAG, "cannot update content due to invalid duid");
            cancelUpdateNotification();
            stopSelf();
            return;
        }

        if (mLayoutView != null) {
            showLoadingDetails();
        }
        new ContentThemeTask(getBaseContext(), mLogUtil, mDbManager, authContent, msg, serialNumber, resultListener)
                .execute();
    }

    /**
     * Closes the overlay. A success or failure toast is shown and the result passed to the
     * mediator only when it is registered, which happens at serial starts. Called on renewal
     * completion, on init failure and from the timeout timer.
     */
    private void onUpdateCompleted(boolean result) {
        Logger.info(TAG, "onUpdateCompleted : " + result);
        if (mLoadingView != null) {
            mLoadingView.finish();
        }

        if (mMediator != null) {
            if (result) {
                ToastUtil.showToastFromResource(getApplicationContext(),
                        R.string.settings_smart_accessory_content_updated);
            } else {
                ToastUtil.showToastFromResource(getApplicationContext(),
                        R.string.settings_content_update_fail_desc);
            }

            mMediator.onContentUpdateCompleted(result);
        }
    }

    /**
     * Opens home only for serial starts outside shop mode, when the accessory is activated, its
     * feature state has bit value 4 and the keyguard does not restrict input.
     */
    private void startHome(String serialNumber) {
        if (DeviceInfo2.isShopMode(this)) {
            Logger.verbose(TAG, "retailMode, do not start home");
            return;
        }

        if (!serialOnly) {
            if (mDbManager.isActivatedAcc(serialNumber)) {
                final DatabaseManager dbMgr = mDbManager;
                if (BitFlags.hasAnyBits(dbMgr.getFeatureState(serialNumber), 4L)) {
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (km == null || !km.inKeyguardRestrictedInputMode()) {
                        AppPackageUtils.goToHome(this);
                    }
                }
            }
        }
    }
}
