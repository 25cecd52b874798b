/*
 * A lock-screen container view that a system UI plugin lock hosts. While the device is locked it
 * shows the active service's wallpaper and a shortcut button. Host lifecycle callbacks drive a
 * setup and teardown cycle: onEnabled tears down and schedules setupLockScreen, which reads the
 * activated service from preferences, sends a JSON description to the host callback, and builds a
 * BackgroundComponent and a ComponentShortcutPlug that share one data source and one wallpaper
 * repository. The mSemBackupStatus field, set by onSemBackupStatusChanged, controls visibility,
 * wallpaper-change handling and weather updates. While locked, a power connect and disconnect
 * receiver reloads the wallpaper. The forwarding methods check the host callback for null and
 * swallow anything it throws.
 */
package com.samsung.android.mateagent.lockscreen.plugin.views;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.mateagent.common.provider.PrefsProviderClient;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.AppUtil;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.common.util.BlurEffectUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.ScreenUtil;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.mateagent.lockscreen.BackgroundComponent;
import com.samsung.android.mateagent.lockscreen.ClockTypeUtil;
import com.samsung.android.mateagent.lockscreen.LockScreenCallback;
import com.samsung.android.mateagent.lockscreen.LockScreenDialogHost;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.data.AuthContentsShortcutData;
import com.samsung.android.mateagent.lockscreen.data.BundleShortcutData;
import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperDataDelegate;
import com.samsung.android.mateagent.lockscreen.data.WallpaperJsonData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperJsonDataPlugin;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.lockscreen.usecase.SystemUiActions;
import com.samsung.android.mateagent.lockscreen.ComponentShortcutPlug;
import com.samsung.android.mateagent.lockscreen.plugin.BaseAnimatorQ;
import com.samsung.android.mateagent.lockscreen.plugin.BaseLockContainerQ;
import com.samsung.android.mateagent.lockscreen.plugin.model.DynamicLockDataQ;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager;
import com.samsung.systemui.splugins.pluginlock.PluginLockTouchManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most paths are gated by shared fields rather than by recomputing state: mServiceId of -1 means
 * no service is active, and refreshShortcut, setFriendsWallpaper, updateFriendsWallpaper and the
 * power receiver all return early in that case.
 */
public class FriendsLockContainerQ extends BaseLockContainerQ implements LockScreenCallback, FriendsLockContainer, PluginLockTouchManager {
    private final String TAG = "FriendsLockContainerQ";
    private ComponentShortcutPlug mComponentShortcutPlug;
    private BackgroundComponent mComponentBackground;

    private LockScreenDialogHost mLockScreenDialogHost;
    private List<View> mAnimatedChildViewList;

    /**
     * Set only by setupLockScreen from the "key_activated_service_id" preference, and reset to -1
     * by destroyLockscreen.
     */
    private int mServiceId = -1;
    private int mServiceType = -1;
    private String mServiceName = "";
    private String mSerialNumber = "";
    /**
     * Only ever set to true, through activatingWallpaperRule in setupLockScreen; until then
     * updateFriendsWallpaper and the power receiver do nothing.
     */
    private boolean isActivatingWallpaperRule = false;
    private boolean mIsSupportUserCustom = false;
    /**
     * Set by enableBlur; closeFab resets the shortcut blur only while this is true.
     */
    private boolean mIsBlurEffectDisplayed = false;
    /**
     * True after onLocked, or after setupLockScreen finds the keyguard already locked; cleared by
     * onUnlocked and onDisabled.
     */
    private boolean mIsLocked = false;
    /**
     * Keeps setupLockScreen from building components twice; onLocked runs setup again if this is
     * still false.
     */
    private boolean mIsSetupCompleted = false;
    protected PluginLockBasicManager.Callback mBasicCallback;
    PreferenceStore mMatePreference;
    private Context mContext;
    private BroadcastReceiver mReceiver;

    /**
     * -2 is the neutral value. Status 1 keeps the container invisible while locked. Status 3 makes
     * onLockWallpaperChanged skip one which==0 event, and a timer resets it after 25 seconds
     * otherwise.
     */
    private int mSemBackupStatus = -2;
    SystemUiActions mRequestActions;

    public FriendsLockContainerQ(Context context) {
        super(context);
    }

    /**
     * Inflation constructor; the mContext stored here is what onFinishInflate and every later
     * helper use.
     */
    public FriendsLockContainerQ(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // setupLockScreen replaces this client with a fresh one each time it runs.
        mMatePreference = new PrefsProviderClient(mContext);
        mAnimatedChildViewList = new ArrayList<>();
        // The animator gets this view as its container and onNonSwipeEnded as its callback; it
        // starts with touches ignored, and onAnimatorTouchEvent feeds it events.
        mBaseAnimator = new BaseAnimatorQ(mContext, this, this::onNonSwipeEnded);
        mBaseAnimator.setTouchIgnored(true);
        mRequestActions = new SystemUiActions();
    }

    @Override
    public void setBasicCallback(PluginLockBasicManager.Callback callback) {
        mBasicCallback = callback;
    }

    @Override
    public void onDismissKeyguard(int keyguardFlag) {
        Logger2.verbose(TAG, "onDismissKeyguard with %d", keyguardFlag);
        // Only flag 1 leads to a dismiss request; any other value just logs and returns.
        if (keyguardFlag != 1) {
            Logger2.verbose(TAG, "onDismissKeyguard has none");
            return;
        }
        // The location intent goes to the host through requestDismissKeyguard, which does nothing
        // if no basic callback was set.
        final Intent locationIntent = WeatherUtil.createUseLocationIntent(mContext, false);
        requestDismissKeyguard(locationIntent);
    }

    public void onStartedGoingToSleep(boolean pendingGoingToSleep) {
        super.onStartedGoingToSleep(pendingGoingToSleep);
        Logger2.verbose(TAG, "onStartedGoingToSleep");

        // Orientation is reapplied only on binaries where LockScreenSupport reports support.
        if (LockScreenSupport.isBinarySupportedFrom2032()) {
            setScreenOrientation();
        }

        closeFab();

        // Hidden while sleeping; onStartedWakingUp shows it again only if it is locked and the
        // status is not 1.
        setVisibility(View.INVISIBLE);
    }

    public void onDensityOrFontScaleChanged() {
        super.onDensityOrFontScaleChanged();
        Logger2.verbose(TAG, "onDensityOrFontScaleChanged");

        refreshShortcut();
    }

    public void onLocalChanged() {
        super.onLocalChanged();
        Logger2.verbose(TAG, "onLocalChanged");

        refreshShortcut();
    }

    public void onStartedWakingUp() {
        super.onStartedWakingUp();
        Logger2.verbose(TAG, "onStartedWakingUp(): visible[%s] alpha[%.1f] locked[%s]",
                isShown(), getAlpha(), mIsLocked);

        // The wallpaper is refreshed only once a service is active and its background component
        // exists.
        if (mServiceId != -1 && mComponentBackground != null) {
            mComponentBackground.refreshWallpaper(mMatePreference);
        }

        if (mIsLocked && mSemBackupStatus != 1) {
            setVisibility(View.VISIBLE);
        }
    }

    public void onLockWallpaperChanged(int which) {
        Logger2.verbose(TAG, "onLockWallpaperChanged type = %d, mSemBackupStatus = %d", which, mSemBackupStatus);
        // A which==0 change right after status 3 is consumed once and resets the status to -2. For
        // example, status 3 then onLockWallpaperChanged(0) returns early; a second call sees -2
        // and reaches the checks below.
        if (which == 0 && mSemBackupStatus == 3) {
            Logger2.verbose(TAG, "Theme trial has restored. skip wallpaperchange event once.", mSemBackupStatus);
            mSemBackupStatus = -2;
            return;
        }

        // Runs only when the device lacks recover-type support and no backup state is pending. A
        // which==1 change while AppUtil reports the cover display is ignored; every other change
        // turns the dynamic lock off.
        if (!DeviceInfo2.isRecoverTypeSupported(mContext) && mSemBackupStatus == -2) {
            if (which == 1 && AppUtil.isCoverDisplay()) {
                Logger2.info(TAG, "Cover screen wallpaper has been changed. skip disable lock");
            } else {
                final DynamicLockToggler dynamicLockToggle = new DynamicLockToggler();
                dynamicLockToggle.toggleDynamicLock(Boolean.FALSE);
            }
        }
    }

    public void onEnabled() {
        super.onEnabled();

        Logger2.verbose(TAG, "onEnabled()");
        // Cleared so that the delayed setupLockScreen builds new components instead of returning
        // at its completed check.
        mIsSetupCompleted = false;

        int enabledServiceId = mMatePreference.getInt("key_activated_service_id", -1);
        // The enabled service id reaches SystemUiActions at once, before the delayed setup reads
        // the rest of the service data.
        mRequestActions.setEnabledServiceId(enabledServiceId);

        // false keeps status 1 and leaves the host wallpaper alone, unlike onDisabled.
        destroyLockscreen(false);
        // If onLocked arrives before these 2000 ms, it runs setup itself; this delayed call then
        // finds mIsSetupCompleted set, resends the dynamic lock data and skips building
        // components.
        postDelayed(this::setupLockScreen, 2000);
    }

    public void onDisabled() {
        super.onDisabled();
        Logger2.verbose(TAG, "onDisabled()");

        mRequestActions.setEnabledServiceId(-1);

        unregisterReceiver();
        closeFab();
        // true also clears the plugin wallpaper and hints on the host and resets any backup
        // status.
        destroyLockscreen(true);

        mIsLocked = false;
        mIsSetupCompleted = false;
    }

    private void destroyShortcutPlug() {
        if (mComponentShortcutPlug != null) {
            // The only views this class adds to the list are shortcut plug containers, so clearing
            // it drops the stale container before the plug is destroyed.
            mAnimatedChildViewList.clear();

            mComponentShortcutPlug.destroy();
            mComponentShortcutPlug = null;
        }
    }

    public void onLocked() {
        super.onLocked();
        Logger2.verbose(TAG, "onLocked()");

        mIsLocked = true;

        // With status 1 the view stays hidden and the power receiver is not registered.
        if (mSemBackupStatus == 1) {
            setVisibility(View.INVISIBLE);
            return;
        } else if (!mIsSetupCompleted) {
            Logger2.info(TAG, "recover setupLockscreen");
            setupLockScreen();
        } else {
            if (mServiceId != -1) {
                mMatePreference.getString("key_readable_wallpaper_path", getFileMapPath(mContext));
            }

            // Shortcuts and the wallpaper repository are rebuilt on each lock from current
            // preference data.
            refreshShortcut();
            setFriendsWallpaper();
        }

        // registerReceiver returns early if a receiver already exists, so repeated locks register
        // only one.
        registerReceiver();
    }

    public void onUnlocked() {
        super.onUnlocked();
        Logger2.verbose(TAG, "onUnlocked");

        mIsLocked = false;

        closeFab();
        unregisterReceiver();

        setVisibility(View.INVISIBLE);
    }

    public void onQsChanged(float progress) {
        super.onQsChanged(progress);

        // Hides the container if the quick settings panel moves while the device is unlocked.
        if (!mIsLocked && getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    public void onSemBackupStatusChanged(Bundle bundle) {
        super.onSemBackupStatusChanged(bundle);

        // Missing keys read as -1.
        final int which = bundle.getInt("which", -1);
        final int key = bundle.getInt("key", -1);
        final int status = bundle.getInt("status", -1);
        Logger2.info(TAG, "current SemBackupStatus = " + mSemBackupStatus);
        Logger2.info(TAG, "onSemBackupStatusChanged which=" + which + ",status=" + status + ",key=" + key);

        // Events whose which has bit 0x10 set are ignored. The which >= 0 test keeps the default
        // -1, whose bits are all set, from matching: -1 & 0x10 is nonzero.
        if ((which & 0x10) != 0 && which >= 0) {
            Logger2.info(TAG, "do not backup for Cover screen wallpaper");
            return;
        }
        // 1 and 3 are stored; 2 resets to -2 and turns the dynamic lock off; any other value,
        // including a missing -1, resets to -2.
        switch (status) {
            case 1:
                mSemBackupStatus = status;
                break;
            case 2:
                Logger2.warn(TAG, "Theme trial has canceled. Disable Friends lock");
                mSemBackupStatus = -2;
                final DynamicLockToggler dynamicLockToggler = new DynamicLockToggler();
                dynamicLockToggler.toggleDynamicLock(Boolean.FALSE);
                break;
            case 3:
                mSemBackupStatus = status;
                // Each status-3 event starts its own Timer; the task runs on the timer's thread
                // after 25000 ms and resets the status only if it is still 3.
                final Timer timer = new Timer();
                // Clears the restore state if no wallpaper change consumed it in time
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mSemBackupStatus == 3) {
                            Logger2.warn(TAG, "Theme trial has restored. force reset backupStatus");
                            mSemBackupStatus = -2;
                        }
                    }
                }, 25000);
                break;
            default:
                mSemBackupStatus = -2;
                break;
        }
    }

    public void onFolderStateChanged(boolean open) {
        super.onFolderStateChanged(open);
        Logger2.verbose(TAG, "onFolderStateChanged(): visible[%s] alpha[%.1f] locked[%s] opened[%s]",
                isShown(), getAlpha(), mIsLocked, open);

        // Posted to the main looper, so visibility reads and changes here happen on the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // When the cover opens while locked, visibility follows the status: 1 forces
            // INVISIBLE, any other value forces VISIBLE, and only when the current visibility
            // differs.
            if (open && mIsLocked) {
                if (mSemBackupStatus != 1
                        && getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                } else if ((mSemBackupStatus == 1)
                        && getVisibility() != View.INVISIBLE) {
                    setVisibility(View.INVISIBLE);
                }
            }

            // Runs whether or not the branch above changed anything.
            if (getVisibility() == View.VISIBLE) {
                closeFab();
            }
        });
    }

    /**
     * True only when the point falls inside the shortcut plug's visible FAB button; false when
     * there is no shortcut plug.
     */
    public boolean isInContentArea(float x, float y) {
        Logger2.debug(TAG, "isInContentArea, x=%f, y=%f", x, y);
        boolean inArea = false;
        if (mComponentShortcutPlug != null) {
            inArea = isInViewArea(mComponentShortcutPlug.getFabButton(), x, y);
        }
        return inArea;
    }

    private boolean isInViewArea(View view, float x, float y) {
        Logger2.verbose(TAG, "isInViewArea");
        if (view == null) {
            return false;
        }

        Logger2.debug(TAG, "view.getVisibility() = %s", view.getVisibility());
        boolean inArea = false;
        if (view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            final float viewX = location[0];
            final float viewY = location[1];
            Logger2.debug(TAG, "x=%f, y=%f, View.x=%f, View.y=%f", x, y, viewX, viewY);

            // The comparisons are strict, so edge points count as outside. For a view at (100,
            // 200) that is 50 wide, x=100 gives false, x=120 true and x=150 false. The location
            // comes from getLocationOnScreen, so x and y must be screen coordinates.
            inArea = (viewX < x) && (x < (viewX + view.getWidth())) &&
                    (viewY < y) && (y < (viewY + view.getHeight()));
        }

        return inArea;
    }

    public void enableBlur(boolean enable) {
        Logger2.debug(TAG, "enableBlur()" + enable + ", mContainer = " + toString());
        // Enabling detaches this view from mPanelView before applying blur. Disabling removes blur
        // and reattaches the view at index 0, removing it first if it is still a child, because
        // addView throws for a view that already has a parent.
        if (enable) {
            mPanelView.removeView(this);
            BlurEffectUtil.enableBlurEffect(mContext, this);
            mIsBlurEffectDisplayed = true;
        } else {
            BlurEffectUtil.disableBlurEffect(mContext, this);
            mIsBlurEffectDisplayed = false;

            if (mPanelView.indexOfChild(this) != -1) {
                mPanelView.removeView(this);
            }
            mPanelView.addView(this, 0);
        }
    }

    public void resetBackupStatus() {
        // Puts the status back to its neutral value without any other side effect.
        mSemBackupStatus = -2;
    }

    private void refreshShortcut() {
        // Without an active service the existing shortcut plug, if any, is left as it is.
        if (mServiceId == -1) {
            return;
        }

        WallpaperDataDelegate repository;
        ForwardingShortcutData dataSource;
        try {
            // Above API Q, shortcuts come from the bundle-based source and the wallpaper from the
            // plugin JSON source; on Q and below both are tied to mServiceId.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                repository = new WallpaperDataDelegate(new WallpaperJsonDataPlugin(mContext, new Logger(), mMatePreference, false));
                dataSource = new ForwardingShortcutData(new BundleShortcutData(new Logger(), mMatePreference));
            } else {
                repository = getWallpaperRepository();
                dataSource = new ForwardingShortcutData(new AuthContentsShortcutData(mContext, mServiceId, new Logger(), mMatePreference));
            }
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "refreshShortcut() failed. can not add shortcut");
            return;
        }
        destroyShortcutPlug();

        // The flag is updated even when there are no shortcuts. In that case the old plug is
        // already gone and nothing replaces it, so isInContentArea returns false.
        mIsSupportUserCustom = dataSource.isSupportUserCustom();
        if (dataSource.getShortcutCount() <= 0) {
            return;
        }

        mComponentShortcutPlug = new ComponentShortcutPlug(mContext, dataSource, repository, this);
        mComponentShortcutPlug.setup();

        mAnimatedChildViewList.add(mComponentShortcutPlug.containerLayout);
    }

    private void setFriendsWallpaper() {
        // Both conditions hold only after setupLockScreen has built the background for an active
        // service.
        if (mServiceId != -1 && mComponentBackground != null) {
            Logger2.verbose(TAG, "onLocked(), update Wallpaper");

            try {
                WallpaperDataDelegate repository;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    repository = new WallpaperDataDelegate(new WallpaperJsonDataPlugin(mContext, new Logger(), mMatePreference, false));
                } else {
                    repository = getWallpaperRepository();
                }

                // The background receives a second WallpaperDataDelegate wrapped around the chosen
                // repository.
                WallpaperDataDelegate source = new WallpaperDataDelegate(repository);

                mComponentBackground.setWallpaperRepository(source);
                // false means the wallpaper is applied without a forced refresh; it still requires
                // the wallpaper rule to be active.
                updateFriendsWallpaper(false);
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "onLocked() failed. can not load WallpaperRepository");
                return;
            }
        }
    }

    public boolean onAnimatorTouchEvent(MotionEvent event) {
        // Every event goes to the animator, and returning false leaves the event unconsumed here.
        mBaseAnimator.onDispatchTouchEvent(event);
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug(TAG, "onTouchEvent");
        final int action = event.getActionMasked();
        switch (action) {
            // Lifting the finger or a cancelled gesture closes the FAB blur; the event still
            // reaches the superclass.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                closeFab();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setupLockScreen() {
        Logger2.verbose(TAG, "setupLockScreen");

        mMatePreference = new PrefsProviderClient(mContext);

        // With no activated service this is -1. Setup then skips all building and only runs the
        // keyguard and screen checks below.
        mServiceId = mMatePreference.getInt("key_activated_service_id", -1);
        mServiceType = mMatePreference.getInt("key_activated_service_type", -1);
        mServiceName = mMatePreference.getString("key_activated_service_name", "");
        mSerialNumber = mMatePreference.getString("key_activated_serial_no", "");

        Logger2.debug(TAG, "mServiceId : " + mServiceId);

        WallpaperDataDelegate repository;
        ForwardingShortcutData dataSource;
        if (mServiceId != -1) {

            mMatePreference.getString("key_readable_wallpaper_path", getFileMapPath(mContext));

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Logger2.debug(TAG, "Build.VERSION_CODES = %d", Build.VERSION.SDK_INT);
                repository = new WallpaperDataDelegate(new WallpaperJsonDataPlugin(mContext,
                        new Logger(), mMatePreference, false));
                dataSource = new ForwardingShortcutData(new BundleShortcutData(new Logger(),
                        mMatePreference));
            } else {
                Logger2.debug(TAG, "Old connect");
                // Only this path catches the failure. Setup then returns with mIsSetupCompleted
                // still false, so the next onLocked tries again.
                try {
                    repository = getWallpaperRepository();
                } catch (IllegalStateException e) {
                    Logger2.error(TAG, "setupLockScreen() failed. can not load WallpaperRepository");
                    return;
                }
                dataSource = new ForwardingShortcutData(new AuthContentsShortcutData(mContext,
                        mServiceId, new Logger(), mMatePreference));
            }

            // The dynamic lock data is sent on every setup run, even when the components were
            // already built.
            if (mBasicCallback != null) {
                DynamicLockDataQ dynamicLockData = new DynamicLockDataQ();
                int clockType = dataSource.getDateTimeType();
                dynamicLockData.getServiceBoxData().getClockInfo().setClockType(
                        ClockTypeUtil.toClockType(clockType));

                // Date-time types 2 and 3 center the clock; every other value, such as 0, aligns
                // it to START.
                if (clockType == 2 || clockType == 3) {
                    dynamicLockData.getServiceBoxData().getClockInfo().setGravity(Gravity.CENTER);
                } else {
                    dynamicLockData.getServiceBoxData().getClockInfo().setGravity(Gravity.START);
                }
                dynamicLockData.getShortcutData().setShortcutVisibility(View.INVISIBLE);

                dynamicLockData.getCaptureData().setCaptureType(2);

                // With recover-type support, both the wallpaper and the clock get recover type 2;
                // otherwise only the wallpaper gets type 1. This matches onLockWallpaperChanged,
                // which disables the lock only without that support.
                if (DeviceInfo2.isRecoverTypeSupported(mContext)) {
                    dynamicLockData.getWallpaperData().setRecoverType(2);
                    dynamicLockData.getServiceBoxData().getClockInfo().setRecoverType(2);
                } else {
                    dynamicLockData.getWallpaperData().setRecoverType(1);
                }

                // Anything the host throws is ignored, so setup goes on to build the components.
                try {
                    mBasicCallback.setDynamicLockData(dynamicLockData.toJsonString());
                    if (LockScreenSupport.isBinarySupportedFrom2032()) {
                        setScreenOrientation();
                    } else{
                        mBasicCallback.setRotationAllowed(false);
                    }
                } catch (Throwable ignored) {
                }
            }

            if (mIsSetupCompleted) {
                Logger2.verbose(TAG, "setupCompleted");
                return;
            }

            mIsSetupCompleted = true;

            mIsSupportUserCustom = dataSource.isSupportUserCustom();
            // The background is created before the rule is activated, and
            // updateFriendsWallpaper(true) then forces a refresh. Called before activation, it
            // would return at its rule check.
            mComponentBackground = new BackgroundComponent(mContext, dataSource, repository, this);
            activatingWallpaperRule(true);
            updateFriendsWallpaper(true);

            // The shortcut plug shares the data source and repository with the background
            // component.
            mComponentShortcutPlug = new ComponentShortcutPlug(mContext, dataSource, repository, this);
            mComponentShortcutPlug.setup();

            mAnimatedChildViewList.add(mComponentShortcutPlug.containerLayout);
        }

        // Handles setup finishing while the keyguard is already locked but onLocked has not set
        // mIsLocked; in that case locked state and the receiver are set up here.
        if (mIsSetupCompleted && !mIsLocked) {
            final KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                if (km.isKeyguardLocked()) {
                    Logger2.debug(TAG, "Friends lock is enabled on keyguard state");
                    mIsLocked = true;
                    registerReceiver();
                }
            } else {
                Logger2.error("ScreenUtil", "KeyguardManager is null");
            }
        }

        Logger2.info(TAG, "setupLockScreen() : " + mIsSetupCompleted);
        // With the screen off the container stays hidden until onStartedWakingUp shows it.
        if (!ScreenUtil.isScreenOn(mContext)) {
            Logger2.info(TAG, "isScreenOn : false");
            setVisibility(View.INVISIBLE);
        }
    }

    public PluginLockBasicManager.Callback getBasicCallback() {
        return mBasicCallback;
    }

    private void closeFab() {
        Logger2.info(TAG, "closeFab() blurDisplayed : " + mIsBlurEffectDisplayed + ", shortcutPlug is "
                + "null : " + (mComponentShortcutPlug == null));
        // Without blur shown, or with no shortcut plug, this only logs.
        if (mIsBlurEffectDisplayed && mComponentShortcutPlug != null) {
            mComponentShortcutPlug.resetBlurState();
        }
    }

    private void updateFriendsWallpaper(boolean refresh) {
        Logger2.debug(TAG, "updateFriendsWallpaper");
        // Returns until setupLockScreen has activated the rule.
        if (!isActivatingWallpaperRule) {
            Logger2.debug(TAG, "updateFriendsWallpaper failed");
            return;
        }
        if (mServiceId != -1 && mComponentBackground != null) {
            // The force flag is set through a static method on BackgroundComponent before the
            // wallpaper is prepared and applied.
            BackgroundComponent.setForceRefresh(refresh);
            mComponentBackground.prepareWallpaper();
            mComponentBackground.applyWallpaper(mMatePreference, mIsLocked);
        }
    }

    @Override
    public void onWeatherChanged(Bundle data) {
        Logger2.debug(TAG, "onWeatherChanged");
        // Weather updates are dropped entirely while the status is 1 or 3.
        if (mSemBackupStatus == 1
                || mSemBackupStatus == 3) {
            return;
        }

        final int weatherCondition = data.getInt("weatherType", -1);
        // If the condition matches the stored one, only the shortcut weather info is updated and
        // the wallpaper is untouched.
        if (BackgroundComponent.getWeatherCondition() == weatherCondition) {
            if (mComponentShortcutPlug != null) {
                mComponentShortcutPlug.updateWeatherInfo(data);
            }
            Logger2.warn(TAG, "onWeatherChanged weatherCondition skipped by same weather");
            return;
        }

        // A bundle without "weatherType" reads -1 and is stored as condition 0. If the stored
        // condition were already -1, the same-weather check above would return first.
        if (weatherCondition == -1) {
            BackgroundComponent.setWeatherCondition(mContext, 0);
            Logger2.debug(TAG, "onWeatherChanged set default weather");
        } else {
            BackgroundComponent.setWeatherCondition(mContext, weatherCondition);
            Logger2.debug(TAG, "onWeatherChanged setWeatherCondition to %d", weatherCondition);
        }

        updateFriendsWallpaper(false);

        if (mComponentShortcutPlug != null) {
            mComponentShortcutPlug.updateWeatherInfo(data);
        }
    }

    @Override
    public void locationAuthority(int state) {
        Logger2.debug(TAG, "locationAuthority %d", state);
        // Dialogs are shown only while locked.
        if (!mIsLocked) {
            Logger2.debug(TAG, "locationAuthority failed on normal screen");
            return;
        }

        final Looper mainLooper = Looper.getMainLooper();
        final Looper currentLooper = Looper.myLooper();
        // The dialog is shown directly on the main thread and posted to the main looper from any
        // other thread.
        if (currentLooper == mainLooper) {
            getLockScreenDialogHost().showDialog(state);
        } else {
            new Handler(mainLooper).post(() -> getLockScreenDialogHost().showDialog(state));
        }
    }

    @Override
    public void setPluginLockWallpaper(int which, int orientation, String wallpaperJson) {
        Logger2.info(TAG, "setPluginLockWallpaper");

        // Nothing is forwarded while AppUtil reports the sub display showing on a flip.
        if (AppUtil.isShowSubDisplayOnFlip(mContext)) {
            Logger2.debug(TAG, "skip wallpaper on flip state");
            return;
        }

        // A local copy is used for the main forwarding call; the hint calls that follow read the
        // field again.
        final PluginLockBasicManager.Callback controller = mBasicCallback;
        if (controller == null) {
            Logger2.error(TAG, "callback is null");
            return;
        }

        try {
            controller.setPluginLockWallpaper(which, orientation, wallpaperJson);

            // Service id 67109030 gets the special hints; every other id gets the default hints.
            if (mServiceId == 67109030) {
                mBasicCallback.setWallpaperHints(BackgroundComponent.SPECIAL_WALLPAPER_HINTS);
            } else {
                mBasicCallback.setWallpaperHints(BackgroundComponent.DEFAULT_WALLPAPER_HINTS);
            }

            // For which==1 on supporting binaries, orientation is reapplied 100 ms later through
            // the view's handler.
            if (which == 1 && LockScreenSupport.isBinarySupportedFrom2032()) {
                postDelayed(this::setScreenOrientation, 100);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void userActivity() {
        // Same pattern as the other forwarders: a missing callback logs and returns, and anything
        // the callback throws is swallowed.
        final PluginLockBasicManager.Callback controller = mBasicCallback;
        if (controller == null) {
            Logger2.warn(TAG, "userActivity failed. basicCallback is null");
            return;
        }

        try {
            controller.userActivity();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void requestDismissKeyguard(Intent intent) {
        final PluginLockBasicManager.Callback controller = mBasicCallback;
        if (controller == null) {
            Logger2.warn(TAG, "requestDismissKeyguard failed. basicCallback is null");
            return;
        }

        try {
            controller.requestDismissKeyguard(intent);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public List<View> getAnimatedViews() {
        // Returns the field itself, so callers see later clears and adds.
        return mAnimatedChildViewList;
    }

    /**
     * Host requests for fullscreen mode, finishing and starting activities are accepted and
     * ignored.
     */
    @Override
    public void setFullscreenMode(boolean enable) {
    }

    @Override
    public void finishLockScreen() {
    }

    @Override
    public void startActivityAfterDismissKeyguard(int reason, Intent intent) {
    }

    private void setScreenOrientation() {
        Logger2.info(TAG, "setScreenOrientation");
        // With no callback this does nothing.
        final PluginLockBasicManager.Callback controller = mBasicCallback;
        if (controller != null) {
            controller.setScreenOrientation(true, false);
        }
    }


    /**
     * Clears the service identity and destroys both components. The status survives only when it
     * is 1 and isDisabled is false: status 3 with false becomes -2, 1 with false stays 1, and 1
     * with true becomes -2.
     */
    public void destroyLockscreen(boolean isDisabled) {
        mServiceId = -1;
        mServiceType = -1;
        mServiceName = "";
        mSerialNumber = "";

        if (isDisabled || mSemBackupStatus != 1) {
            mSemBackupStatus = -2;
        }

        // Only a full disable clears the wallpaper and hints on the host; on the cover display the
        // setPluginWallpaper variant is used.
        if (isDisabled && mBasicCallback != null) {
            try {
                if (AppUtil.isCoverDisplay()) {
                    mBasicCallback.setPluginWallpaper(0, -2, -1, null);
                } else {
                    mBasicCallback.setPluginLockWallpaper(-2, -1, null);
                }
                mBasicCallback.setWallpaperHints((String) null);
            } catch (Throwable ignored) {
            }
        }

        destroyShortcutPlug();

        if (mComponentBackground != null) {
            mComponentBackground.destroy();
            mComponentBackground = null;
        }

        mAnimatedChildViewList.clear();
    }

    private String getFileMapPath(Context context) {
        try {
            return context.getFilesDir().getCanonicalPath() + File.separator + mServiceId + "@" +
                    UiDataAuthContents.class.getSimpleName() + File.separator + "file_map" +
                    ".properties";
        } catch (IOException e) {
            Logger2.error(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    private void activatingWallpaperRule(boolean active) {
        Logger2.verbose(TAG, "activatingWallpaperRule(), active = %s", active);
        isActivatingWallpaperRule = active;
    }

    private void registerReceiver() {
        Logger2.verbose(TAG, "registerReceiver()");
        // Makes the method safe to call on every lock: only one receiver exists at a time.
        if (mReceiver != null) {
            Logger2.debug(TAG, "mReceiver is already registered");
            return;
        }

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                Logger2.debug(TAG, "action is %s", action);
                switch (action) {
                    case Intent.ACTION_POWER_DISCONNECTED:
                    case Intent.ACTION_POWER_CONNECTED:
                        // A reload needs the rule to be active, the status to be -2, an active
                        // service and an existing background; failing any of these ends the call.
                        if (!isActivatingWallpaperRule) {
                            Logger2.debug(TAG, "updateFriendsWallpaper failed");
                            return;
                        }

                        if (mSemBackupStatus != -2) {
                            Logger2.debug(TAG, "updateFriendsWallpaper failed. Theme Trial is doing");
                            return;
                        } else if (mServiceId != -1 && mComponentBackground != null) {
                            try {
                                WallpaperDataDelegate repository;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    repository = new WallpaperDataDelegate(new WallpaperJsonDataPlugin(mContext, new Logger(), mMatePreference, false));
                                } else {
                                    repository = getWallpaperRepository();
                                }

                                // Unlike setFriendsWallpaper, the repository is passed without an
                                // extra wrapper and reloadWallpaper is used instead of
                                // applyWallpaper.
                                mComponentBackground.setWallpaperRepository(repository);
                                mComponentBackground.reloadWallpaper(mMatePreference);
                            } catch (IllegalStateException e) {
                                Logger2.error(TAG, "ACTION_POWER failed. can not load WallpaperRepository");
                                return;
                            }

                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered without a handler, so onReceive runs on the main thread.
        mContext.registerReceiver(mReceiver, filter);
    }

    private WallpaperDataDelegate getWallpaperRepository() {
        // Used on Q and below; the repository is bound to the mServiceId current at the time of
        // the call.
        return new WallpaperDataDelegate(new WallpaperJsonData(mContext, mServiceId, new Logger(), mMatePreference, false));
    }

    public void unregisterReceiver() {
        Logger2.debug(TAG, "unregisterReceiver");
        if (mReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is only logged.
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ie) {
                Logger2.verbose(TAG, ie.toString());
            }
            // Cleared in both cases so that registerReceiver can create and register a new
            // receiver.
            mReceiver = null;
        }
    }

    public boolean isSupportUserCustom() {
        // Returns the same flag as isSupportedUserCustom; it is set from the data source in
        // setupLockScreen and refreshShortcut.
        Logger2.debug(TAG, "isSupportUserCustom with %s", mIsSupportUserCustom);
        return mIsSupportUserCustom;
    }

    @Override
    public LockScreenDialogHost getLockScreenDialogHost() {
        // Created once on first use and reused afterwards.
        if (mLockScreenDialogHost == null) {
            mLockScreenDialogHost = new LockScreenDialogHost(mContext, this);
        }
        return mLockScreenDialogHost;
    }

    @Override
    public String getSerialNumber() {
        // These getters return the values read in setupLockScreen, which destroyLockscreen resets
        // to "" and -1.
        return mSerialNumber;
    }

    @Override
    public int getServiceId() {
        return mServiceId;
    }

    @Override
    public String getServiceName() {
        return mServiceName;
    }

    @Override
    public int getServiceType() {
        return mServiceType;
    }

    @Override
    public boolean isSupportedUserCustom() {
        Logger2.debug(TAG, "isSupportedUserCustom with %s", mIsSupportUserCustom);
        return mIsSupportUserCustom;
    }
}
