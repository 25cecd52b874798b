/*
 * Reacts to attach, detach and connection-change events for the one AccessoryData passed in,
 * choosing a branch from that accessory's internal-state flags and its DatabaseManager records.
 * The actual work is handed to the AccessoryRecoveryTask: launching setup, triggering recovery,
 * showing a heads-up, saving the attached state and starting removal. Many branches end by calling
 * EventManager.completeTask(true). The branches that hand off to setup or recovery return without
 * that call. onAttachStateChanged forwards the new connected state to the MediatorHub, but when
 * the hub has no task mediators it replays the event through show() or detach() instead.
 */
package com.samsung.android.mateagent.common.event;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.AccessoryNameUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.FormatUtil;
import com.samsung.android.mateagent.common.util.build.BuildVersionConstants;
import com.samsung.android.mateagent.common.util.build.BuildVersionFlags;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.setup.recover.StoragePopupActivity;
import com.samsung.android.mateagent.setup.wizard.app.AutoLaunchControl;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public final class AccessoryEventHandler implements AccEventListener {
    private Context mContext;
    private DatabaseManager mDbManager;
    private Logger mLogUtil;
    private EventLogger mFileLogger;
    private MediatorHub mMediator;
    private EventManager mCallback;
    /**
     * Passed to String.format for every line written to mFileLogger, so the %s, %d and 0x%04x
     * placeholders do not follow the device default locale.
     */
    private Locale mLocale;
    private BuildVersionFlags mValueStore;
    private BuildVersionConstants mResultListener;
    /**
     * Carries out the side effects. show() also reads this object's package-visible mContext and
     * mAccessoryData directly in the low-storage and provisioning steps, instead of this class's
     * own copies.
     */
    private AccessoryRecoveryTask mEventUtil;
    private AccessoryData mAccessoryData;

    /**
     * Only stores references and validates nothing. A null DatabaseManager is therefore accepted
     * here, and show() and detach() check for it later.
     */
    public AccessoryEventHandler(Context context,
                                 DatabaseManager dbManager,
                                 Logger logUtil,
                                 EventLogger fileLogger,
                                 AccessoryRecoveryTask eventUtil,
                                 MediatorHub mediator,
                                 EventManager callback,
                                 Locale logLocale,
                                 BuildVersionFlags valueDistributor,
                                 BuildVersionConstants resultReceiver,
                                 AccessoryData accData) {
        mAccessoryData = accData;
        mContext = context;
        mDbManager = dbManager;
        mLogUtil = logUtil;
        mFileLogger = fileLogger;
        mMediator = mediator;
        mCallback = callback;
        mLocale = logLocale;
        mValueStore = valueDistributor;
        mResultListener = resultReceiver;
        mEventUtil = eventUtil;
    }

    @Override
    public void show() {
        // The attach is logged to both loggers before any check, so it is recorded even when a
        // later branch skips all work.
        Logger.verbose("AccEventTypeMate", "[%s] Attached",
                AccessoryNameUtil.getAccessoryName(mContext,
                        AccessoryData.InternalState.getServiceId(mAccessoryData.internalState)));
        mFileLogger.log(String.format(mLocale, "AccEventTypeMate: [%s] Attached",
                AccessoryNameUtil.getAccessoryName(mContext,
                        AccessoryData.InternalState.getServiceId(mAccessoryData.internalState))));

        // Enabled accessories skip every database query, so this path also works when mDbManager
        // is null. Setup launches only once the agent service reports ready; otherwise a heads-up
        // is shown with false and the task is completed.
        if (AccessoryData.InternalState.isEnabled(mAccessoryData.internalState)) {
            if (mEventUtil.isAgentServiceReady()) {
                mEventUtil.launchSetupTrigger();
            } else {
                mEventUtil.showHeadsUp(false);
                mCallback.completeTask(true);
            }
            return;
        }

        // Every step below queries the database, so without a manager the task ends here.
        if (mDbManager == null) {
            Logger.error("AccEventTypeMate", "failed to get instances %s", mDbManager);
            mCallback.completeTask(true);
            return;
        }

        int svrId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        String sn = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);

        // Both queries are keyed by service id and serial number. isReceivedMateData picks which
        // of the two large branches runs, and isExpired is consulted only in the first.
        boolean isExpired = !mDbManager.isNotExpired(svrId, sn);
        boolean isReceivedMateData = mDbManager.isSetupWizardActive(svrId, sn);

        int svcType = mAccessoryData.getServiceType();
        // This is the stored attached state, not the live connection; detach() logs the same query
        // as the previous attached state.
        boolean btState = mDbManager.isAccessoryAttached(svrId, sn);
        // Example: service type 5 is logged as 0x0005.
        Logger.verbose("AccEventTypeMate", "service type: 0x%04x", svcType);
        mFileLogger.log(String.format(mLocale, "AccEventTypeMate: service type: 0x%04x", svcType));

        // Check Received Device Info status
        if (isReceivedMateData) {
            // The legal checks run before the expiry and permission checks. A legal update check
            // or notification is therefore raised even when the accessory turns out to be expired
            // or permissions are missing.
            LegalAgreement legalUpdater = LegalAgreement.getInstance();
            if (LegalAgreement.isNewLegalVersion()) {
                legalUpdater.checkLegalUpdate(mContext);
            } else {
                if (!LegalAgreement.isLegalAgreed()) {
                    legalUpdater.showLegalUpdateNotification(mContext);
                }
            }

            // Is ExpiredAccessory
            if (isExpired) {
                mCallback.completeTask(true);
                return;
            }

            // On false, checkPermissions has already opened the permission screen, and its result
            // queues a fresh EventTask. This task is closed so that the retry can run.
            if (!mEventUtil.checkPermissions()) {
                mCallback.completeTask(true);
                return;
            }

            // Current Attached State
            if (btState) {
                // A repeated attach never starts recovery; at most the auto-launch app is started.
                Logger.verbose("AccEventTypeMate", "Already [Attached]. Skip execute.");

                // Request AuthList local only (Not access to server)
                UiDataAuthContents authTableData = null;
                // Uses only local auth data. The object is kept only when requestLocalSync returns
                // 700; otherwise authTableData stays null and auto launch is skipped.
                UiDataAuthContents tmp = new UiDataAuthContents(mContext, svrId,
                        null, mLogUtil, new PreferenceStoreImpl());
                if (tmp.requestLocalSync() == 700) {
                    authTableData = tmp;
                    Logger.verbose("AccEventTypeMate", "uiAuthData load success");
                }

                if (authTableData != null) {
                    AppLinkInfo linkInfo = authTableData.lockData.getAppLaunchInfo();
                    if (linkInfo != null) {
                        // 8192L is the single bit 0x2000 (1 << 13). It is tested in the service's
                        // supported-feature mask and in this serial number's feature-state mask.
                        boolean isSuppAutoLaunch = BitFlags.hasAnyBits(mDbManager.getSupportedFeature(svrId),
                                8192L);
                        boolean isAutoLaunchOn = BitFlags.hasAnyBits(mDbManager.getFeatureState(sn),
                                8192L);

                        // If the service supports the bit, the per-device feature bit must be set.
                        // Otherwise getAutoLaunch(sn) must equal 1. Example: supported, feature
                        // bit clear and getAutoLaunch 1 gives no launch, because getAutoLaunch is
                        // read only when the bit is unsupported.
                        if ((isSuppAutoLaunch && isAutoLaunchOn)
                                || (!isSuppAutoLaunch && mDbManager.getAutoLaunch(sn) == 1)) {
                            Logger.verbose("AccEventTypeMate", "auto launch");
                            AutoLaunchControl.launchApp(mContext, linkInfo);
                        }
                    } else {
                        Logger.warn("AccEventTypeMate", "auto launch app is not existed");
                    }
                }

                // The task completes whether or not the auth data loaded or an app was launched.
                mCallback.completeTask(true);
                return;
            }

            // Current Detach State
            Logger.verbose("AccEventUtil", "checkExternalSpace");
            // Recovery needs external space. Without it, a storage popup is started with the
            // accessory's file name under "svcName", and recovery is not attempted.
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            if (!FormatUtil.hasAvailableExternalSpace2()) {
                Logger.verbose("AccEventUtil", "not enough external space");
                Intent intent = new Intent(mEventUtil.mContext, StoragePopupActivity.class);
                intent.putExtra("svcName",
                        AccessoryData.InternalState.getFileName(mEventUtil.mAccessoryData.internalState));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mEventUtil.mContext.startActivity(intent);
                mCallback.completeTask(true);
                return;
            }

            // Start Recover Task
            Logger.verbose("AccEventTypeMate", "\tstart Recover Service");
            mFileLogger.log(String.format(mLocale, "AccEventTypeMate: \tstart Recover Service"));
            // Recovery takes over from here, and completeTask is not called on this path.
            mEventUtil.recoverService();
        } else {
            boolean isPaired = AccessoryData.InternalState.isPaired(mAccessoryData.internalState);
            boolean isVisible = AccessoryData.InternalState.isVisible(mAccessoryData.internalState);

            // Marked attached before the decision, so both the in-memory flag and the database
            // record are updated whichever branch follows.
            mEventUtil.saveAttachedState(true);

            // The default of 0 treats a missing "device_provisioned" value as not provisioned.
            boolean isProvisioned = Settings.Global.getInt(mEventUtil.mContext.getContentResolver(),
                    "device_provisioned", 0) != 0;
            Logger.warn("AccEventUtil", "isProvisioned = " + isProvisioned);

            // Setup launches when the agent service is ready and the device is provisioned. If
            // either is false, a heads-up is shown instead, flagged true only for an accessory
            // that is paired but not visible.
            if (mEventUtil.isAgentServiceReady() && isProvisioned
                    && (mEventUtil.isAgentServiceReady() || (isPaired && isVisible)
                    || AccessoryData.InternalState.isLocked(mAccessoryData.internalState))) {
                mEventUtil.launchSetupTrigger();
            } else {
                mEventUtil.showHeadsUp(isPaired && !isVisible);
                Logger.verbose("AccEventTypeMate", "Show HUN :: Acc Attached : " +
                        AccessoryData.InternalState.isConnected(mAccessoryData.internalState));
                mCallback.completeTask(true);
            }
        }
    }

    @Override
    public void detach() {
        if (mDbManager == null) {
            Logger.error("AccEventTypeMate", "failed to get instances %s", mDbManager);
            return;
        }

        int svrId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        String sn = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
        int svcType = mAccessoryData.getServiceType();
        // Read before any branch because the type-3-to-5 branch below already needs it.
        boolean isReceivedMateData = mDbManager.isSetupWizardActive(svrId, sn);

        Logger.verbose("AccEventTypeMate", "[%s] Detached. %d",
                AccessoryNameUtil.getAccessoryName(mContext, svrId), svcType);
        mFileLogger.log(String.format(mLocale, "AccEventTypeMate: [%s] Detached. %d",
                AccessoryNameUtil.getAccessoryName(mContext, svrId), svcType));


        // Service types accepted by isType3To5 do not process detaches. Their notification is
        // removed only when no setup data was received, and then the task ends.
        if (MateData.isType3To5(svcType)) {
            Logger.verbose("AccEventTypeMate", "Detach ignored svc type");
            if(!isReceivedMateData) {
                NotificationHelper2.removeNotification(mContext,
                        AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
            }
            mCallback.completeTask(true);
            return;
        }

        // Enabled accessories only drop the notification and record the detached state, matching
        // their short path in show().
        if (AccessoryData.InternalState.isEnabled(mAccessoryData.internalState)) {
            mEventUtil.removeNotification();
            mEventUtil.saveAttachedState(false);
            mCallback.completeTask(true);
            return;
        }


        LegalAgreement.getInstance();
        // A legal notification still showing is cancelled before any recovery or removal decision.
        if (LegalAgreement.isLegalNotificationShowing()) {
            LegalAgreement.cancelLegalNotification(mContext);
        }

        // Read before anything below writes the attached state, so it holds the value recorded at
        // the last attach.
        boolean prevBTState = mDbManager.isAccessoryAttached(svrId, sn);
        Logger.verbose("AccEventTypeMate", "Previous Attached State : " + String.valueOf(prevBTState));

        // Recovery or removal happens only when setup data exists and the accessory was recorded
        // as attached. Otherwise the heads-up is removed, detached is saved and the task
        // completes.
        if (isReceivedMateData && prevBTState) {
            // Detached Environment.
            if (DeviceInfo2.isShopMode(mContext)) {
                Logger.verbose("AccEventTypeMate", "\tretail mode. start remove service");

                ContentResolver resolver = mContext.getContentResolver();
                // In shop mode, three secure settings are reset (the flag to 0, the two strings to
                // null) before removal starts for this single serial number.
                Settings.Secure.putInt(resolver, "friends_enabled", 0);
                Settings.Secure.putString(resolver, "friends_installed_apps", null);
                Settings.Secure.putString(resolver, "friends_theme_pkg_name", null);

                ArrayList<Integer> svrIds = new ArrayList<>();
                svrIds.add(svrId);
                ArrayList<String> serialNo = new ArrayList<>();
                serialNo.add(sn);
                // completeTask is reached only through startRemoveService's no-network branch;
                // this method does not call it.
                mEventUtil.startRemoveService(serialNo);
            } else {
                // Start Recover Task
                Logger.verbose("AccEventTypeMate", "\tstart Recover Service");
                mEventUtil.recoverService();
            }
        } else {
            Logger.verbose("AccEventTypeMate", "    - remove HUN");
            mEventUtil.removeNotification();
            mEventUtil.saveAttachedState(false);
            mCallback.completeTask(true);
        }
    }

    @Override
    public void onAttachStateChanged(boolean isAttached) {
        Logger.verbose("AccEventTypeMate", "[Accessory State changed]");
        // The old value shown is the accessory's connected flag as it was before setConnectedState
        // overwrites it below.
        Logger.verbose("AccEventTypeMate",
                "\t - isAttached : %s -> %s",
                Boolean.toString(AccessoryData.InternalState.isConnected(mAccessoryData.internalState)),
                Boolean.toString(isAttached));

        // Only a detach is ignored for these service types; an attach of the same type still
        // proceeds.
        if (MateData.isType3To5(mAccessoryData.getServiceType()) && !isAttached) {
            Logger.verbose("AccEventTypeMate", "Detach ignored svc type. [SKIP STATE CHANGE]");
            return;
        }

        // Retry an attach/detach event if there isn't stateChanged event handler
        if (mMediator.mTaskMediators == null || mMediator.mTaskMediators.isEmpty()) {
            Logger.verbose("AccEventTypeMate", "Illegal State, TaskMediator is empty. Retry attach/detach event");
            if (isAttached) {
                show();
            } else {
                detach();
            }
            return;
        }

        // The flag is updated first so the mediators receive the accessory with its new connected
        // state.
        AccessoryData.AccessoryDataBuilder.setConnectedState(mAccessoryData, isAttached);
        mMediator.stateChanged(mAccessoryData);
    }
}
