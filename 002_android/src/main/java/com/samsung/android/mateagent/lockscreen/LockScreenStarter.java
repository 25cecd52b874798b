/*
 * Shows the accessory lock screen when the device locks, along one of two paths chosen by
 * LockScreenSupport.isPluginLockSupported(). On the plugin path it arranges an unlock trigger,
 * then uses DynamicLockToggler to switch the dynamic lock on or off by comparing a stored enabled
 * service id with the activated accessory's id. On the other path it passes a chain of gates
 * (active call, safe mode, disabled keyguard, a screen already showing) and then launches
 * LockScreenActivity with the accessory's details. State shared across calls is static: the
 * running activity, receiver flags, a call-wait flag and a retry counter.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.samsung.android.appinstall.WindowManagerGlobalHelper;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.common.util.ScreenUtil;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.eventdelegate.EventDelegatorUtil;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.update.UpdateTrigger;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.DeviceStateUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.ProcessUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.List;

public final class LockScreenStarter {

    private static final String TAG = "LockScreenStarter";

    /**
     * True while userPresentReceiver is registered through the app context; set by
     * registerUserPresentReceiver2 and cleared by unregisterUserPresentReceiver, so a second
     * register call does nothing.
     */
    private static boolean userPresentRegistered;
    /**
     * The lock screen currently shown, set through setActivity and cleared by finish();
     * startLockScreen reads it to avoid a second launch, to spot a screen for another accessory
     * and to wait while one is finishing.
     */
    private static LockScreenActivity activeActivity;

    //  Variables for plugin lock screen
    private static boolean pluginUserPresentRegistered;

    /**
     * Package-private hook through which the lock screen activity registers itself; passing null
     * clears the reference without finishing anything.
     */
    static void setActivity(LockScreenActivity activity) {
        activeActivity = activity;
    }

    /**
     * Finishes the tracked activity and drops the reference, so a repeated call does nothing; the
     * user-present receiver calls it on unlock.
     */
    public static void finish() {
        if (activeActivity != null) {
            activeActivity.finishLockScreen();
            activeActivity = null;
        }
    }

    /**
     * Launches LockScreenActivity unless it already heads the top running task, which CLEAR_TASK
     * would otherwise tear down and restart. Does nothing when no app context is held.
     */
    private static void startLockScreenActivity(AccessoryData data) {

        final Context context = AppContextHolder.getContext();

        if (context != null) {
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single topmost task is requested; an empty list counts as not on top, so
            // the activity is started.
            List<ActivityManager.RunningTaskInfo> list = activityMgr.getRunningTasks(1);

            boolean onTopActivity = !list.isEmpty()
                    && list.get(0).topActivity.getClassName()
                    .equals("com.samsung.android.mateagent.lockscreen.LockScreenActivity");

            if (!onTopActivity) {
                Logger2.d(TAG, "startLockScreenActivity");

                // The extras carry the chosen accessory's service id, serial number, type, name
                // and content type; the isReady state is sent under the key multi_resolution.
                Intent intent = new Intent("mate.intent.action.LOCK_SCREEN_START");
                intent.putExtra("svcId", AccessoryData.InternalState.getServiceId(data.internalState));
                intent.putExtra("serialNo", AccessoryData.InternalState.getSerialNumber(data.internalState));
                intent.putExtra("svcType", data.getServiceType());
                intent.putExtra("svcName", AccessoryData.InternalState.getServiceName(data.internalState));
                intent.putExtra("contentType", AccessoryData.InternalState.getContentType(data.internalState));
                intent.putExtra("multi_resolution", AccessoryData.InternalState.isReady(data.internalState));
                // NEW_TASK is needed to start an activity from a non-activity context; combined
                // with it, CLEAR_TASK removes any earlier task of this activity first, and
                // EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Starts the lock screen only while the keyguard restricts input, meaning the device is
     * locked; a null KeyguardManager counts as unlocked.
     */
    public static void startLockScreenIfLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
            startLockScreen();
        }
    }

    /**
     * On the plugin path the dynamic lock is applied on without checking the keyguard or the
     * activated accessory; otherwise it behaves like startLockScreenIfLocked using the app
     * context.
     */
    public static void startLockScreenForce2() {
        Logger2.d(TAG, "startLockScreenForce()");
        //  For plugin lock screen
        if (LockScreenSupport.isPluginLockSupported()) {
            DynamicLockToggler dynamicLockToggler = new DynamicLockToggler();
            dynamicLockToggler.applyDynamicLock(true);
        } else {
            Context context = AppContextHolder.getContext();
            KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                startLockScreen();
            }
        }
    }

    /**
     * Unlike startLockScreenForce2, the plugin path here runs the full startLockScreen logic
     * without a keyguard check, while the other path still requires a locked keyguard.
     */
    public static void refreshLockScreen() {
        Logger2.d(TAG, "refreshlockscreen()");
        if (LockScreenSupport.isPluginLockSupported()) {
            startLockScreen();
        } else {
            Context context = AppContextHolder.getContext();
            KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                startLockScreen();
            }
        }
    }

    /**
     * Reads the lock-activated accessory and the attached-accessory list once, then branches on
     * plugin support. Returns at once when no app context is held.
     */
    public static void startLockScreen() {
        Logger2.d(TAG, "startLockScreen()");
        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger2.e(TAG, "startLockScreen failed by null context");
            return;
        }

        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        AccessoryData data = ActivationPolicy.getLockActivatedAccessory2();
        // Stays null when no database manager is available, which skips every step that depends on
        // attached accessories.
        List<?> attachedAccList = null;

        if (dbManager != null) {
            attachedAccList = dbManager.getAttachedAccessoryInfos(true);
        }

        //  For plugin lock screen
        if (LockScreenSupport.isPluginLockSupported()) {
            BackgroundComponent.dismissDialog();

            // An unlock trigger is arranged only while at least one accessory is attached.
            if ((attachedAccList != null) && (attachedAccList.size() > 0)) {
                // From Android R the USER_PRESENT filter is handed to EventDelegatorUtil together
                // with a PendingIntent aimed at UnlockReceiver; where that delegate is
                // unavailable, or on older releases, a runtime receiver is registered instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Logger2.i(TAG,"called from " + ProcessUtil.getProcessName(context, android.os.Process.myPid()));

                    if (EventDelegatorUtil.isAvailable(context)) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                        EventDelegatorUtil.registerFilter(context, intentFilter, createUnlockPendingIntent(context));
                    } else {
                        Logger2.e(TAG,"Unlock trigger failed.Sepunion is not Supported.");
                        registerUserPresentReceiverInDisabled();
                    }
                } else {
                    registerUserPresentReceiverInDisabled();
                }
            }

            DynamicLockToggler dynamicLockToggler = new DynamicLockToggler();
            DynamicLockStatusChecker dynamicLockStatusChecker = new DynamicLockStatusChecker();

            // -2 is the default when nothing is stored and -1 marks a disabled state;
            // activatedServiceId stays -1 when no accessory is lock-activated.
            int enabledServiceId = MatePreference.getInstance().getInt("key_enabled_service_id", -2);
            int activatedServiceId = -1;

            if (data != null) {
                activatedServiceId = AccessoryData.InternalState.getServiceId(data.internalState);
            }

            Logger2.i(TAG,"activatedServiceId = " + Logger2.toHexString(activatedServiceId));
            Logger2.i(TAG,"enabledServiceId = " + Logger2.toHexString(enabledServiceId));

            // Worked cases: stored 0x10 and activated 0x10 with the lock on returns at once, while
            // the same ids with the lock off turn it on; stored -2 turns it on to set the first
            // default; stored -1 leaves it unchanged; stored 0x10 and activated 0x20 turns it on
            // again; any other stored value, such as 0, is only logged.
            if (activatedServiceId != -1) {
                if (enabledServiceId == activatedServiceId && dynamicLockStatusChecker.isDynamicLockOn()) {
                    return ;
                }

                //  if [-2], the first execution is needed to set to default
                //  if [an invalid number], it can't do anything anymore
                if (enabledServiceId == -1) {
                    Logger2.i(TAG,"Plugin Lock can not update by disabled state");
                } else {
                    if (enabledServiceId == -2) {
                        Logger2.i(TAG,"Service Id is different, Plugin Lock needs to init");
                        dynamicLockToggler.toggleDynamicLock(true);
                    } else {
                        if (enabledServiceId > 0 && activatedServiceId > 0) {
                            Logger2.i(TAG,"Service Id is different, Plugin Lock needs to recover");
                            dynamicLockToggler.toggleDynamicLock(true);
                        } else {
                            Logger2.e(TAG,"AllowedNumber() is invalid");
                        }
                    }
                }
            } else {
                // No accessory is lock-activated, so a dynamic lock that is still on is switched
                // off; if it is already off nothing changes and an error is logged.
                if (dynamicLockStatusChecker.isDynamicLockOn()) {
                    Logger2.i(TAG,"Activated service Id is null, Plugin Lock is disabled");
                    dynamicLockToggler.toggleDynamicLock(false);
                } else {
                    Logger2.e(TAG,"AllowedNumber() is invalid");
                }
            }
        } else {
            // Reached when plugin lock is unsupported; if the lock value alone still reaches 2031
            // (so the lock status reported false), no activity is started.
            if (LockScreenSupport.isBinarySupported()) {
                Logger2.e(TAG, "Plugin Lock is not supported by device binary");
                return;
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any call state other than idle, ringing or off-hook, counts as an active call; a
            // null TelephonyManager counts as no call.
            boolean callActivated = telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            // While waiting for a call to end, requests are dropped as long as the call lasts;
            // once the call is idle the flag is cleared and the start goes on.
            if (sWaitingCallState) {
                if (callActivated) {
                    Logger2.e(TAG, "startLockScreen ignored in sWaitingCallState");
                    return;
                } else {
                    sWaitingCallState = false;
                }
            }

            // With no live lock screen and an active call the start is deferred: the flag makes
            // later calls be ignored, and the call-state listener is created on a new
            // HandlerThread because a PhoneStateListener needs a Looper on its creating thread for
            // its callbacks.
            if ((activeActivity == null || activeActivity.isFinishing())
                    && !sWaitingCallState
                    && callActivated) {
                Logger2.e(TAG, "startLockScreen ignored in call state");
                sWaitingCallState = true;
                HandlerThread handlerThread = new HandlerThread(TAG);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(() -> listenCallState(telephonyManager));
                return;
            }

            if (WindowManagerGlobalHelper.isSafeMode()) {
                Logger2.e(TAG, "Safe Mode is activated.");
                return;
            }

            if (ScreenUtil.isLockScreenDisabled(context)) {
                Logger2.i(TAG, "Lock screen keyguard is disabled");
                return;
            }

            // A screen is already showing: if it belongs to the currently lock-activated accessory
            // (serial numbers equal ignoring case) nothing changes; otherwise it is finished so a
            // screen for the new accessory can replace it.
            if (activeActivity != null && !activeActivity.isFinishing()) {
                Logger2.e(TAG, "LockScreen is running.");

                //  check second run
                AccessoryData lockActivatedAccessory = ActivationPolicy.getLockActivatedAccessory2();
                if (lockActivatedAccessory != null &&
                        isSameSerialNumber(activeActivity.getSerialNumber(),
                                AccessoryData.InternalState.getSerialNumber(lockActivatedAccessory.internalState))) {
                    return;
                }

                Logger2.e(TAG, "Finish LockScreen.");
                activeActivity.finishLockScreen();
            }

            // A screen that still reports finishing cannot be replaced yet, so the whole start is
            // retried after 1000 ms on a fresh HandlerThread; retryStartLockScreen caps how often.
            if (activeActivity != null && activeActivity.isFinishing()) {
                HandlerThread handlerThread = new HandlerThread(TAG);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.postDelayed(LockScreenStarter::retryStartLockScreen, 1000L);
                return;
            }

            // The activity is launched only if the device allows a lock screen and the accessory
            // has a valid service id and serial number; otherwise, with accessories attached, a
            // user-present receiver is registered for the next unlock.
            boolean canLaunchLockscreen = DeviceStateUtil.isLockScreenAllowed();
            if (canLaunchLockscreen && data != null && canLaunchLockScreen(data)) {
                Logger2.i(TAG, "selected ServiceId : 0x%08x", Logger2.maskCode(AccessoryData.InternalState.getServiceId(data.internalState)));
                Logger2.i(TAG, "selected SerialNo : " + Logger2.maskSerialNo(AccessoryData.InternalState.getSerialNumber(data.internalState)));
                Logger2.i(TAG, "selected ServiceType : " + data.getServiceType());
                startLockScreenActivity(data);
            } else {
                Logger2.e(TAG, "couldn't launch lockScreen [%s]", canLaunchLockscreen);

                if ((attachedAccList != null) && (attachedAccList.size() > 0)) {
                        registerUserPresentReceiverInDisabled();
                }
            }
            // Reached after any launch attempt that passed every gate, so the retry budget and the
            // call-wait flag start fresh for the next lock.
            retryCount = 0;
            sWaitingCallState = false;
        }
    }

    /**
     * Set while a start is deferred by an active call; cleared when the listener sees idle, when a
     * later start finds no call, or at the end of a full start.
     */
    private static boolean sWaitingCallState;
    /**
     * Registers a one-shot listener: on the first idle state it clears the wait flag, stops
     * listening and calls startLockScreen again. Clearing the flag first lets that call pass the
     * call gate.
     */
    private static void listenCallState(TelephonyManager telephonyManager) {
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public final void onCallStateChanged(int state, String phoneNumber) {
                Logger2.i(TAG, "onCallStateChanged() state[%s]", state);
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    sWaitingCallState = false;
                    telephonyManager.listen(this, LISTEN_NONE);
                    LockScreenStarter.startLockScreen();
                }
            }
        };

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Counts delayed retries since the last full start; reset to 0 at the end of startLockScreen.
     */
    private static int retryCount;
    private static void retryStartLockScreen() {
        // The test uses the value before incrementing, so retries run while it is 0 to 3, four in
        // all; later calls return until a full start resets it.
        if (retryCount++ > 3) {
            return;
        }

        LockScreenStarter.startLockScreen();
    }

    /**
     * Builds an explicit broadcast to UnlockReceiver with a fixed action and request code 0, so
     * repeated calls map to the same PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
     */
    private static PendingIntent createUnlockPendingIntent(Context context) {
        Intent intent = new Intent(context, UnlockReceiver.class);
        intent.setAction("action.unlocktrigger");

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers a USER_PRESENT receiver suited to the calling process: the main process registers
     * userPresentReceiver; the :service process registers the plugin receiver and starts
     * RegisterUnlockReceiver. Any other process, or safe mode, registers nothing.
     */
    private static void registerUserPresentReceiverInDisabled() {
        Logger2.d(TAG, "registerUserPresentReceiverInDisabled()");

        if (WindowManagerGlobalHelper.isSafeMode()) {
            Logger2.w(TAG, "Safe Mode is activated.");
            return ;
        }

        Context context = AppContextHolder.getContext();

        String mProcessName = ProcessUtil.getProcessName(context, android.os.Process.myPid());
        Logger2.i(TAG,"called from " + mProcessName);

        if (mProcessName.equals("com.samsung.android.mateagent")) {
            registerUserPresentReceiver2();
        } else if (mProcessName.equals("com.samsung.android.mateagent:service")) {
            // if plugin userPresent receiver is not registered, register it
            if (!pluginUserPresentRegistered) {
                registerUserPresentReceiverPlugin();

                // start RegisterUnlockReceiver as a service
                Intent serviceIntent = new Intent(context, RegisterUnlockReceiver.class);
                // From Android O a service started from the background must be started as a
                // foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }

    /**
     * Unregistering first removes any earlier registration of the same receiver object; the flag
     * turns repeat calls into no-ops until the receiver unregisters itself on unlock.
     */
    static void registerUserPresentReceiver2() {
        if (!userPresentRegistered) {
            unregisterUserPresentReceiver();
            Logger2.d(TAG, "registerUserPresentReceiver()");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            AppContextHolder.getContext().registerReceiver(userPresentReceiver, intentFilter);
            userPresentRegistered = true;
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered; that case is
     * only logged, so calling this when nothing is registered just clears the flag.
     */
    private static void unregisterUserPresentReceiver() {
        Logger2.d(TAG, "unregisterUserPresentReceiver()");

        try {
            AppContextHolder.getContext().unregisterReceiver(userPresentReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.d(TAG, e.toString());
        }

        userPresentRegistered = false;
    }

    /**
     * Same pattern as registerUserPresentReceiver2, with its own flag, for the plugin receiver.
     */
    private static void registerUserPresentReceiverPlugin() {
        if (!pluginUserPresentRegistered) {
            unregisterUserPresentReceiverPlugin();
            Logger2.d(TAG, "registerUserPresentReceiverPlugin()");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            AppContextHolder.getContext().registerReceiver(pluginUserPresentReceiver, intentFilter);
            pluginUserPresentRegistered = true;
        }
    }

    private static void unregisterUserPresentReceiverPlugin() {
        Logger2.d(TAG, "unregisterUserPresentReceiverPlugin()");

        try {
            AppContextHolder.getContext().unregisterReceiver(pluginUserPresentReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.d(TAG, e.toString());
        }

        pluginUserPresentRegistered = false;
    }

    /**
     * Handles the first unlock after registration: refreshes through UpdateTrigger when
     * accessories are attached, resets the media error count, unregisters itself so it fires once,
     * replays any stored pending intent, then finishes the lock screen.
     */
    private static final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger2.d(TAG, "ACTION_USER_PRESENT");

                DatabaseManager dbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
                if (dbManager != null) {
                    List<?> attachedAccessories = dbManager.getAttachedAccessoryInfos(true);
                    if (attachedAccessories.size() > 0) {
                        Logger2.i(TAG, "init() attachedAccList size %d", attachedAccessories.size());
                        UpdateTrigger.updateAll2(context);
                    }
                }

                // The toast appears only on debug builds.
                if (ToastUtil.isDebugBuild() && (ToastUtil.isNonEmptyString("onUnlocked"))) {
                    ToastUtil.showToastWithDuration(AppNameUtil.getAppName(AppContextHolder.getContext()) + ":onUnlocked", Toast.LENGTH_SHORT);
                }

                BackgroundComponent.resetMediaErrorCount();

                unregisterUserPresentReceiver();
                LockscreenPendingIntent.handlePendingIntent(context);
                finish();
            }
        }
    };

    /**
     * Only unregisters itself on unlock, clearing pluginUserPresentRegistered so the next
     * registerUserPresentReceiverInDisabled call in the :service process registers it and starts
     * the service again.
     */
    private static final BroadcastReceiver pluginUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger2.d(TAG, "ACTION_USER_PRESENT on PLUGIN");
                unregisterUserPresentReceiverPlugin();
            }
        }
    };

    /**
     * Both the service id and the serial number must pass MateData's validity checks.
     */
    private static boolean canLaunchLockScreen(AccessoryData data) {
        // (1) check service id (2) check serial no.
        return MateData.isValidServiceId(AccessoryData.InternalState.getServiceId(data.internalState))
                && MateData.isValidSerialNo(AccessoryData.InternalState.getSerialNumber(data.internalState));
    }

    /**
     * Compared ignoring case; a null serial from the running activity never matches, so that
     * screen is finished and replaced.
     */
    private static boolean isSameSerialNumber(final String serialNumber, final String lockActivatedSerialNo) {
        return serialNumber != null && serialNumber.equalsIgnoreCase(lockActivatedSerialNo);
    }

}
