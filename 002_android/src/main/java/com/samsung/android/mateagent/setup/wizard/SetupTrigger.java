/*
 * Process-wide entry point that decides whether to open the setup wizard for an accessory and
 * posts the related notifications. launchSetup builds the wizard intent, and
 * startSetupWizardActivity then ends the task, sends a B2B broadcast, opens the network permission
 * popup, or calls preProcessAndStartActivity. That method fetches splash data from the server and
 * starts the wizard from the fetch callback. "Refused" throughout means
 * WifiChecker.isServiceRegistered is true for the accessory's serial number.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.mateagent.b2b.B2BAccessoryManager;
import com.samsung.android.mateagent.common.dozemode.DozeModeUnforceService;
import com.samsung.android.mateagent.common.enfrequest.AccessoryDataRequestFactory;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.http.HttpErrorPopupLauncher;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.splash.CpSplashPreFetcher;
import com.samsung.android.mateagent.common.splash.CpSplashFetchListener;
import com.samsung.android.mateagent.common.splash.SplashFetchCallback;
import com.samsung.android.mateagent.common.uidata.UiDataStartScreen;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.StringUtil;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;

public class SetupTrigger {
    private static final String TAG = "SetupTrigger";

    // Fields
    public Activity activity;
    /**
     * Passed as the logger to B2BAccessoryManager and used for every refusal check.
     */
    private Logger mLogUtil = new Logger();

    /**
     * The private constructor means the only instance is the one held by Singleton.
     */
    private SetupTrigger() {}

    /**
     * The holder class is initialised on the first call, and JVM class initialisation creates the
     * instance exactly once, even across threads.
     */
    public static SetupTrigger getInstance() { return Singleton.instance; }

    public final Activity getActivity() {
        return activity;
    }

    // region Setup processing
    public final void launchSetup(Context context, AccessoryData data, boolean checkWifi) {
        // A fresh checker is built per launch, and it receives the serial number only when the
        // internal state has one.
        WifiChecker refusalChecker = new WifiChecker(SetupDataProvider.createInitSource(context));
        if (AccessoryData.InternalState.hasSerialNumber(data.internalState)) {
            refusalChecker.setSerialNumber(AccessoryData.InternalState.getSerialNumber(data.internalState));
        }

        // region Launch setup wizard
        Intent intent = new Intent(context, SetupWizardActivity.class);
        // The data is wrapped in a Bundle under "accessoryData" and stored as the extra
        // "accessoryDataBundle", the same keys SetupRemoveWatcher reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("accessoryData", data);
        bundle.setClassLoader(AccessoryData.class.getClassLoader());
        intent.putExtra("accessoryDataBundle", bundle);
        // NEW_TASK lets the wizard start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        EventManager eventManager = EventManager.getInstance();
        // checkWifi only decides whether the network popup may be shown.
        startSetupWizardActivity(context, data, intent, refusalChecker, eventManager, mLogUtil, checkWifi);
        // endregion
    }

    /**
     * Clears any detected-accessory notification, then resolves the splash data. Every route ends
     * in one callback method: onDone starts the wizard, while onFailed and onCancelled end the
     * event task.
     */
    private void preProcessAndStartActivity(Context context, EventManager eventManager,
                                            Intent intent, AccessoryData accessoryData) {
        Logger2.logVerbose(TAG, "preProcessingAndStartSetupActivity()");
        EventLogger.getLogger(context).log("SetupTrigger: preProcessingAndStartSetupActivity");
        // Remove notification as detected accessory state for just setup
        if (NotificationHelper2.isNotificationShowing(context, AccessoryData.InternalState.getSerialNumber(accessoryData.internalState)) &&
                AccessoryData.InternalState.isConnected(accessoryData.internalState)) {
            // The notification is removed only when it is showing and the accessory is connected.
            NotificationHelper2.removeNotification(context, AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        }

        // Set SplashInfo from preFetcher
        CpSplashPreFetcher CPSplashPreFetcher = new CpSplashPreFetcher();

        int serviceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
        String serialNumber = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);
        char splashVersion = AccessoryData.InternalState.getSerialCode(accessoryData.internalState);

        // Set callback
        SplashFetchCallback dataFetchCallback = new SplashFetchCallback() {
            @Override
            public final void onDone(boolean preData, String splashImagePath, String splashColor) {
                Logger2.logVerbose(TAG, "CPSplashPreFetcher.onSucceed() = " + preData);
                if (preData && (!TextUtils.isEmpty(splashImagePath) || !TextUtils.isEmpty(splashColor))) {
                    Bundle bundle = intent.getBundleExtra("accessoryDataBundle");
                    if (!TextUtils.isEmpty(splashImagePath)) {
                        bundle.putString("splashImagePath", splashImagePath);
                    }
                    if (!TextUtils.isEmpty(splashColor)) {
                        bundle.putString("splashColor", splashColor);
                    }
                } else {
                    Bundle bundle = intent.getBundleExtra("accessoryDataBundle");
                    bundle.putParcelable("accessoryData", accessoryData);
                }
                // The wizard is started in both branches.
                context.startActivity(intent);
            }
            @Override
            public final void onFailed(long errorCode, String extra) {
                Logger2.logVerbose(TAG, "CPSplashPreFetcher.onFailed()");
                EventLogger.getLogger(context).log("SetupTrigger: CPSplashPreFetcher.onFailed()");
                if (!TextUtils.isEmpty(extra)) {
                    AccessoryData.InternalState.setFailReason(accessoryData.internalState, extra);
                }
                HttpErrorPopupLauncher.showDialog2(context, (int) errorCode, accessoryData);
                eventManager.completeTask(true);
            }
            @Override
            public final void onCancelled() {
                Logger2.logVerbose(TAG, "CPSplashPreFetcher.onCancelled()");
                EventLogger.getLogger(context).log("SetupTrigger: CPSplashPreFetcher.onCancelled()");
                eventManager.completeTask(true);
            }
        };

        // pre-processing
        if (splashVersion == '6') {
            // Serial code '6' calls onDone with no splash data at once, so the wizard starts
            // without the doze service, the network checks or any server request.
            Logger2.logWarnNoFile("CPSplashPreFetcher", "CPSplash will be skipped caused by type is SGF_LOGO");
            dataFetchCallback.onDone(false, null, null);
            return;
        }

        /*
         *  Doze mode unforce
         */
        Intent intentDmfService = new Intent(context, DozeModeUnforceService.class);
        // startForegroundService exists only from API 26 (O); older systems skip the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger2.logVerbose("DozeModeUnforceUtil", "Start Doze mode unforce service");
            context.startForegroundService(intentDmfService);
        }
        else {
            Logger2.logInfoNoFile("DozeModeUnforceUtil", "Unnecessary DozeModeUnforceService on this OS.");
        }

        // With no network the callback gets error code 0; in wifi-only mode without wifi it gets
        // 4. Both end the task without opening the wizard.
        if (!ConnectivityUtil.isConnected(context)) {
            Logger2.logWarnNoFile("CPSplashPreFetcher", "Network status is unavailable");
            EventLogger.getLogger(context).log("CPSplashPreFetcher: Network status is unavailable");
            dataFetchCallback.onFailed(0L, null);
        } else if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(context)) {
            Logger2.logWarnNoFile("CPSplashPreFetcher", "Network status is unavailable (wifi only mode)");
            EventLogger.getLogger(context).log("CPSplashPreFetcher: Network status is unavailable (wifi only mode)");
            dataFetchCallback.onFailed(4L, null);
        } else {
            // The service id is registered with SvcServerChecker before the server is chosen for
            // that same id.
            SvcServerChecker.addServiceId(serviceId);

            PreferenceStoreImpl preferenceStore = new PreferenceStoreImpl();
            // The request client is built from a minimal AccessoryData holding only the service id
            // and serial number.
            AccessoryData accessoryData2 = new AccessoryData.AccessoryDataBuilder()
                    .setServiceId(serviceId)
                    .setSerialNumber(serialNumber)
                    .build();

            EnfUrl enfURL;
            // The China or default content URL is chosen per service id.
            if (SvcServerChecker.shouldConnectChinaServer(context, DbManagerProvider.getDbManager(context), AccessoryData.InternalState.getServiceId(accessoryData2.internalState))) {
                enfURL = EnfUrl.selectChinaContent();
            }
            else {
                enfURL = EnfUrl.selectContent();
            }
            EnfClient enfClient = new AccessoryDataRequestFactory(enfURL, accessoryData2).createClient(context);

            UiDataStartScreen request = new UiDataStartScreen(3,
                    context, serviceId, preferenceStore, enfClient, new Logger());

            // The fetch result reaches dataFetchCallback through CpSplashFetchListener.
            request.request(new CpSplashFetchListener(CPSplashPreFetcher, request, context, dataFetchCallback, serviceId), 101);
        }
    }

    /**
     * Checks, in order: completed setup, refusal, the B2B route, the network popup, and finally
     * the splash pre-processing that opens the wizard.
     */
    private void startSetupWizardActivity(Context context, AccessoryData data, Intent intent,
                                          WifiChecker setupSettingChecker, EventManager eventManager,
                                          Logger logUtil, boolean checkWifi) {
        boolean isSetupComplete = AccessoryData.InternalState.isSetupCompleted(data.internalState);
        RepoGetPolicy repoGetPolicy = AccessoryData.InternalState.getPolicy(data.internalState);

        Logger.verbose(TAG, "startSetupWizardActivity %s %s", isSetupComplete, (repoGetPolicy != null && repoGetPolicy.isAppVersionTypeTwo()));
        // Completed setup ends the task unless a policy exists and is app-version type two. For
        // example, a completed setup with a type-two policy still goes on to the refusal check.
        if (isSetupComplete && (repoGetPolicy == null || !repoGetPolicy.isAppVersionTypeTwo())) {
            eventManager.completeTask(true);
        } else {
            Logger.verbose(TAG, "startSetupWizardActivity isRefused %s", setupSettingChecker.isServiceRegistered(AccessoryData.InternalState.getSerialNumber(data.internalState)));
            if (isSetupRefused(logUtil, data, setupSettingChecker)) {
                eventManager.completeTask(true);
            } else {
                B2BAccessoryManager b2bAccessoryManager = new B2BAccessoryManager(AppContextHolder.getContext(), mLogUtil);

                // B2B is decided by service id range alone, and the special case is decided by
                // B2BAccessoryManager for the same id.
                boolean isAccTypeB2B = MateData.isInRange58To207(AccessoryData.InternalState.getServiceId(data.internalState));
                boolean isPartnerSpecialCase = b2bAccessoryManager.isFold234Device(AccessoryData.InternalState.getServiceId(data.internalState));
                Logger.warn(TAG, "isAccTypeB2B = " + isAccTypeB2B + ", isContosoSpecialCase = " + isPartnerSpecialCase);

                // B2B or special-case accessories send the hex-encoded data as a broadcast and end
                // the task instead of opening the wizard. This happens only when isKcInstalled is
                // true or no KES update is needed; otherwise they continue to the popup or wizard
                // checks.
                if ((isAccTypeB2B || isPartnerSpecialCase) && (b2bAccessoryManager.getB2bClient().isKcInstalled() || !b2bAccessoryManager.isKESUpdatingNeeded())) {
                    byte[] friendsUri = MateData.buildData(data.getServiceType(), AccessoryData.InternalState.getServiceId(data.internalState), AccessoryData.InternalState.getSerialNumber(data.internalState));
                    Logger.warn(TAG, "friendsUri = " + Logger.abbreviateString(StringUtil.bytesToHex(friendsUri)));
                    b2bAccessoryManager.sendKESBroadcast(StringUtil.bytesToHex(friendsUri));
                    eventManager.completeTask(true);
                } else if (needsNetworkPopup(setupSettingChecker) && checkWifi) {
                    Intent networkCheckPopupIntent = new Intent(context, PermissionNetworkPopupActivity.class);
                    if (data != null) {
                        networkCheckPopupIntent.putExtra("KEY_ACCESSORY_DATA", data);
                    }
                    // SINGLE_TOP with CLEAR_TOP reuses an existing popup instance on top of the
                    // stack instead of stacking another.
                    networkCheckPopupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(networkCheckPopupIntent);
                } else {
                    preProcessAndStartActivity(context, eventManager, intent, data);
                    return;
                }
            }
        }
    }

    /**
     * True only when the setting is enabled and the network permission has not yet been asked;
     * enabled and already asked gives false.
     */
    private static boolean needsNetworkPopup(WifiChecker setupSettingChecker) {
        boolean useNetwork = setupSettingChecker.isSettingEnabledB();
        boolean askedNetwork = setupSettingChecker.isNetworkPermissionAsked();
        return useNetwork && !askedNetwork;
    }

    /*
     * Show the notification when detecting Accessory.
     */
    public final void notifySetupIfNeeded(AccessoryData accessoryData) {
        // Uses the application context held by AppContextHolder and a new WifiChecker for each
        // call.
        Context context = AppContextHolder.getContext();
        WifiChecker wifiChecker = new WifiChecker(SetupDataProvider.createInitSource(context));
        notifyDetectedAccessory(context, mLogUtil, accessoryData, wifiChecker);
    }

    /*
     * Show the notification when detecting Accessory.
     */
    private void notifyDetectedAccessory(Context context, Logger logUtil, AccessoryData accessoryData, WifiChecker setupSettingChecker) {
        // A connected accessory is notified unless refused. A disconnected one has its
        // notification removed whether or not it was refused.
        if (AccessoryData.InternalState.isConnected(accessoryData.internalState)) {
            boolean isDenied = isSetupRefused(logUtil, accessoryData, setupSettingChecker);
            if (!isDenied) {
                NotificationHelper2.notify2(NotificationType.DETECTED_NEW_ACC, context, accessoryData);
            }
        } else {
            NotificationHelper2.removeNotification(context, AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        }
    }

    /*
     * Show the notification with the result of updating SW.
     */
    public final void notifySetupResult(AccessoryData accessoryData, boolean isSucceed) {
        // Wraps notifySetupUpdate with the application context and a fresh WifiChecker.
        Context context = AppContextHolder.getContext();
        WifiChecker wifiChecker = new WifiChecker(SetupDataProvider.createInitSource(context));
        notifySetupUpdate(context, mLogUtil, accessoryData, wifiChecker, isSucceed);
    }

    private void notifySetupUpdate(Context context, Logger logUtil, AccessoryData accessoryData,
                                   WifiChecker setupSettingChecker, boolean isSucceed) {
        // A null context, or a refused accessory in the next check, returns without posting
        // anything.
        if (context == null) {
            Logger.error(TAG, "Context is null");
            return;
        }

        if (isSetupRefused(logUtil, accessoryData, setupSettingChecker)) {
            return;
        }

        // Changes the caller's accessoryData object itself, setting SetupWizardActivity as its
        // target class.
        AccessoryData.AccessoryDataBuilder.setTargetClass(accessoryData, SetupWizardActivity.class);

        // Success posts SW_UPDATE_COMPLETED and failure posts ABNORMAL_TERMINATE.
        if (isSucceed) {
            NotificationHelper2.notify2(NotificationType.SW_UPDATE_COMPLETED, context, accessoryData);
        } else {
            NotificationHelper2.notify2(NotificationType.ABNORMAL_TERMINATE, context, accessoryData);
        }
    }

    /**
     * Returns WifiChecker.isServiceRegistered for the accessory's serial number, so a registered
     * serial counts as refused.
     */
    private static boolean isSetupRefused(Logger logUtil, AccessoryData accessoryData, WifiChecker wiFiChecker) {
        String sn = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);
        boolean isRefused = wiFiChecker.isServiceRegistered(sn);

        String template = "notifySetup 0x%08x, %s, isRefused %s";
        // Only a masked service id and an abbreviated serial number are logged.
        Logger.verbose(TAG, template, Logger.maskCode2(AccessoryData.InternalState.getServiceId(accessoryData.internalState)), Logger.abbreviateString(sn), isRefused);

        return isRefused;
    }
    // endregion

    static class Singleton {
        private static final SetupTrigger instance = new SetupTrigger();

        private Singleton() {}
    }
}
