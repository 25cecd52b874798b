/*
 * A lock screen view that is plugged into the keyguard and drives its content from the active
 * service stored in the preferences provider. onEnabled clears the old state and calls
 * setupLockScreen, which reads the service identity, sends Gson-serialized dynamic lock data
 * through the basic callback, and builds the background and shortcut components. onLocked either
 * retries setup or refreshes the shortcut and wallpaper, then registers a power receiver;
 * onUnlocked removes that receiver and hides the view. mServiceId of -1 means no active service
 * and stops every wallpaper and shortcut path. Every call into the basic callback is wrapped, and
 * any Throwable it raises is dropped.
 */
package com.samsung.android.mateagent.lockscreen.plugin.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.samsung.android.mateagent.common.provider.PrefsProviderClient;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.BlurEffectUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.mateagent.lockscreen.BackgroundComponent;
import com.samsung.android.mateagent.lockscreen.ClockTypeUtil;
import com.samsung.android.mateagent.lockscreen.ComponentShortcutPlug;
import com.samsung.android.mateagent.lockscreen.LockScreenCallback;
import com.samsung.android.mateagent.lockscreen.LockScreenDialogHost;
import com.samsung.android.mateagent.lockscreen.data.AuthContentsShortcutData;
import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperDataDelegate;
import com.samsung.android.mateagent.lockscreen.data.WallpaperJsonData;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.lockscreen.usecase.SystemUiActions;
import com.samsung.android.mateagent.lockscreen.plugin.BaseAnimatorP;
import com.samsung.android.mateagent.lockscreen.plugin.BaseLockContainerP;
import com.samsung.android.mateagent.lockscreen.plugin.model.DynamicLockDataP;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.systemui.splugins.lockstar.PluginLockStarBasicManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarTouchManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for keyguard lifecycle events and as the touch manager whose
 * touches are forwarded to the animator.
 */
public class FriendsLockContainerP extends BaseLockContainerP implements LockScreenCallback, FriendsLockContainer,
        PluginLockStarTouchManager {
    private final String TAG = "FriendsLockContainerP";

    protected PluginLockStarBasicManager.Callback mBasicCallback;
    private Context mContext;

    /**
     * -1 means no active service; setupLockScreen loads it from the preferences, destroyLockscreen
     * resets it, and most wallpaper and shortcut work checks it first.
     */
    private int mServiceId = -1;
    private int mServiceType = -1;
    private String mServiceName = "";
    private String mSerialNumber = "";
    /**
     * Set only through activatingWallpaperRule, which setupLockScreen calls with true; until then
     * updateFriendsWallpaper and the power receiver return early.
     */
    private boolean isActivatingWallpaperRule = false;
    private BackgroundComponent mComponentBackground;
    private ComponentShortcutPlug mComponentShortcutPlug;
    /**
     * Created in onFinishInflate and returned by getAnimatedViews; it holds at most the current
     * shortcut plug's container layout, which is removed whenever that plug is destroyed.
     */
    private List<View> mAnimatedChildViewList;
    PreferenceStore mMatePreference;
    private boolean mIsSupportUserCustom = false;
    private boolean mIsBlurEffectDisplayed = false;
    /**
     * True between onLocked and onUnlocked or onDisabled; it gates locationAuthority and the
     * hiding in onQsChanged, and is passed to applyWallpaper.
     */
    private boolean mIsLocked = false;
    /**
     * Becomes true only after setDynamicLockData succeeds in setupLockScreen; onLocked re-runs
     * setup while it is false.
     */
    private boolean mIsSetupCompleted = false;
    SystemUiActions mRequestActions;
    /**
     * Non-null exactly while a receiver is registered, which makes registerReceiver and
     * unregisterReceiver idempotent.
     */
    private BroadcastReceiver mReceiver;
    private LockScreenDialogHost mLockScreenDialogHost;

    public FriendsLockContainerP(Context context) {
        super(context);
    }

    /**
     * mContext is used for preferences, components, dialogs and receiver registration.
     */
    public FriendsLockContainerP(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Created here so that onEnabled can read the service id before setupLockScreen replaces
        // this client with a new one.
        mMatePreference = new PrefsProviderClient(mContext);
        mAnimatedChildViewList = new ArrayList<>();
        mBaseAnimator = new BaseAnimatorP(mContext, this, this::onNonSwipeEnded);
        // The animator gets every touch through onAnimatorTouchEvent but is told to ignore it;
        // onNonSwipeEnded only logs the direction.
        mBaseAnimator.setTouchIgnored(true);
        mRequestActions = new SystemUiActions();
    }

    @Override
    public void setBasicCallback(PluginLockStarBasicManager.Callback callback) {
        mBasicCallback = callback;
    }

    @Override
    public void onDismissKeyguard(int action) {
        Logger2.verbose(TAG, "onDismissKeyguard with %d", action);
        // Only action 1 is handled: it builds an intent with
        // WeatherUtil.createUseLocationIntent(context, false) and routes it through
        // requestDismissKeyguard. Other values are only logged.
        switch (action) {
            case 1:
                final Intent dismissIntent = WeatherUtil.createUseLocationIntent(mContext, false);
                requestDismissKeyguard(dismissIntent);
                break;
            default:
                Logger2.verbose(TAG, "onDismissKeyguard has none");
                break;
        }
    }

    @Override
    public void onStartedGoingToSleep(boolean isStop) {
        super.onStartedGoingToSleep(isStop);
        Logger2.verbose(TAG, "onStartedGoingToSleep");

        closeFab();
    }

    @Override
    public void onDensityOrFontScaleChanged() {
        super.onDensityOrFontScaleChanged();
        Logger2.verbose(TAG, "onDensityOrFontScaleChanged");
        // refreshShortcut rebuilds the shortcut plug from scratch, so the new density or locale
        // takes effect without a full setup.
        refreshShortcut();
    }

    @Override
    public void onLocalChanged() {
        super.onLocalChanged();
        Logger2.verbose(TAG, "onLocalChanged");
        refreshShortcut();
    }

    @Override
    public void onStartedWakingUp() {
        super.onStartedWakingUp();
        Logger2.verbose(TAG, "onStartedWakingUp");
        // The refresh needs both an active service and a background component; neither exists
        // before setup or after destroyLockscreen.
        if (mServiceId != -1 && mComponentBackground != null) {
            mComponentBackground.refreshWallpaper(mMatePreference);
        }
    }

    @Override
    public void onLockWallpaperChanged() {
        Logger2.verbose(TAG, "onLockWallpaperChanged");

        // On devices without recover-type support, a lock wallpaper change switches dynamic lock
        // off; supported devices instead get recover type 2 in setupLockScreen.
        if (!DeviceInfo2.isRecoverTypeSupported(mContext)) {
            DynamicLockToggler dynamicLockToggler = new DynamicLockToggler();
            dynamicLockToggler.toggleDynamicLock(Boolean.FALSE);
        }
    }

    @Override
    public void onEnabled() {
        Logger2.verbose(TAG, "onEnabled()");

        // The enabled id goes to mRequestActions first. destroyLockscreen(false) then drops the
        // components without resetting the keyguard wallpaper, and setupLockScreen rebuilds
        // everything from the preferences.
        int serviceId = mMatePreference.getInt("key_activated_service_id", -1);
        mRequestActions.setEnabledServiceId(serviceId);

        destroyLockscreen(false);
        setupLockScreen(mContext);
    }

    @Override
    public void onDisabled() {
        Logger2.verbose(TAG, "onDisabled()");

        // -1 is the same no-service value used by mServiceId.
        mRequestActions.setEnabledServiceId(-1);

        unregisterReceiver();
        // true also clears the plugin lock wallpaper and wallpaper hints through the callback; the
        // two flags are reset afterwards, so the next onLocked starts with a fresh setup.
        destroyLockscreen(true);

        mIsLocked = false;
        mIsSetupCompleted = false;
    }

    @Override
    public void onLocked() {
        super.onLocked();
        Logger2.verbose(TAG, "onLocked()");
        mIsLocked = true;
        // If setup did not complete, for example because there was no callback or no active
        // service, it is retried here instead of refreshing the existing components.
        if (!mIsSetupCompleted) {
            Logger2.info(TAG, "recover setupLockscreen");
            setupLockScreen(mContext);
        } else {
            if (mServiceId != -1) {
                mMatePreference.getString("key_readable_wallpaper_path", getFileMapPath(mContext));
            }
            refreshShortcut();
            if (mServiceId != -1 && mComponentBackground != null) {
                Logger2.verbose(TAG, "onLocked(), update Wallpaper");
                try {
                    // A new repository is built for the current mServiceId. If loading fails, the
                    // method returns before registerReceiver, so no power receiver is registered
                    // for this lock.
                    mComponentBackground.setWallpaperRepository(getWallpaperRepository());
                    updateFriendsWallpaper(false);
                } catch (IllegalStateException e) {
                    Logger2.error(TAG, "onLocked() failed. can not load WallpaperRepository");
                    return;
                }
            }
        }
        // Runs on every lock; registerReceiver returns early when a receiver already exists.
        registerReceiver();
    }

    @Override
    public void onUnlocked() {
        super.onUnlocked();
        Logger2.verbose(TAG, "onUnlocked");
        mIsLocked = false;
        closeFab();
        // The receiver is removed before the view is hidden, so power events no longer reload the
        // wallpaper while unlocked.
        unregisterReceiver();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNonSwipeEnded(BaseAnimatorP.Direction to) {
        Logger2.debug(TAG, "onNonSwipeEnded() %s", to.name());
    }

    @Override
    public void onQsChanged(float fraction) {
        super.onQsChanged(fraction);
        // Hides the view only when it is unlocked and still visible, so the quick settings panel
        // does not show it after unlock.
        if (!mIsLocked && getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isInContentArea(float x, float y) {
        Logger2.debug(TAG, "isInContentArea, x=%f, y=%f", x, y);
        if (mComponentShortcutPlug == null) {
            return false;
        }

        // Only the shortcut plug's fab button counts as content; with no plug, every point is
        // outside.
        return isInViewArea(mComponentShortcutPlug.getFabButton(), x, y);
    }

    private boolean isInViewArea(View target, float x, float y) {
        Logger2.verbose(TAG, "isInViewArea");

        if (target == null) {
            return false;
        }
        Logger2.debug(TAG, "view.getVisibility() = %s", target.getVisibility());
        // Views that are invisible or gone never match, even if their bounds would contain the
        // point.
        if (target.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            float viewX = location[0];
            float viewY = location[1];
            Logger2.debug(TAG, "x=%f, y=%f, View.x=%f, View.y=%f",
                    x, y, viewX, viewY);
            // The bounds are exclusive and in screen coordinates. For example, a view at (100,
            // 200) sized 50x40 matches x from 101 to 149 and y from 201 to 239, while x = 100 or x
            // = 150 does not match.
            return (viewX < x) && (x < viewX + target.getWidth())
                    && (viewY < y) && (y < viewY + target.getHeight());
        }
        return false;
    }

    @Override
    public void enableBlur(boolean enable) {
        Logger2.debug(TAG, "enableBlur()" + enable + ", mContainer = " + toString());
        // Enabling detaches the view from mPanelView before the blur is applied. Disabling removes
        // the blur, then removes the view if it is still a child and re-adds it at index 0;
        // addView on a view that already has a parent throws IllegalStateException.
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

    public boolean isBlurEffectDisplayed() {
        Logger2.debug(TAG, "isBlurEffectDisplayed with %s", mIsBlurEffectDisplayed);
        return mIsBlurEffectDisplayed;
    }

    /**
     * Tears down the current plug and its animated-view entry, then rebuilds it only when a
     * service is active. If getWallpaperRepository throws, the plug stays null, but
     * mIsSupportUserCustom has already been updated.
     */
    private void refreshShortcut() {
        if (mComponentShortcutPlug != null) {
            mAnimatedChildViewList.remove(mComponentShortcutPlug.containerLayout);
            mComponentShortcutPlug.destroy();
            mComponentShortcutPlug = null;
        }

        if (mServiceId != -1) {
            try {
                AuthContentsShortcutData shortcutRepo =
                        new AuthContentsShortcutData(mContext, mServiceId, new Logger(), mMatePreference);
                ForwardingShortcutData shortcutData = new ForwardingShortcutData(shortcutRepo);
                mIsSupportUserCustom = shortcutData.isSupportUserCustom();

                mComponentShortcutPlug = new ComponentShortcutPlug(mContext, shortcutData, getWallpaperRepository(),
                        this);
                mComponentShortcutPlug.setup();
                mAnimatedChildViewList.add(mComponentShortcutPlug.containerLayout);
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "refreshShortcut() failed. can not add shortcut");
            }
        }
    }

    @Override
    public boolean onAnimatorTouchEvent(MotionEvent event) {
        // Every event goes to the animator, and false is always returned.
        mBaseAnimator.onDispatchTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug(TAG, "onTouchEvent");

        // Only ACTION_UP and ACTION_CANCEL close the fab; every action still reaches the
        // superclass handler.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                closeFab();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:
        }

        return super.onTouchEvent(event);
    }

    /**
     * Resets the completion flag, reloads the service identity, and, when a service is active,
     * rebuilds both components. A failing wallpaper repository returns early and leaves the
     * previous components in place. The flag ends true only when a callback exists and
     * setDynamicLockData does not throw.
     */
    public void setupLockScreen(Context context) {
        Logger2.verbose(TAG, "setupLockScreen");
        mIsSetupCompleted = false;
        // A new preferences client replaces the one from onFinishInflate and is shared with every
        // component built below.
        mMatePreference = new PrefsProviderClient(context);
        mServiceId = mMatePreference.getInt("key_activated_service_id", -1);
        mServiceType = mMatePreference.getInt("key_activated_service_type", -1);
        mServiceName = mMatePreference.getString("key_activated_service_name", "");
        mSerialNumber = mMatePreference.getString("key_activated_serial_no", "");
        Logger2.debug(TAG, "mServiceId : " + mServiceId);

        if (mServiceId != -1) {
            mMatePreference.getString("key_readable_wallpaper_path", getFileMapPath(context));

            WallpaperDataDelegate wallpaperDataDelegate;
            try {
                wallpaperDataDelegate = getWallpaperRepository();
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "setupLockScreen() failed. can not load WallpaperRepository");
                return;
            }
            AuthContentsShortcutData shortcutRepo = new AuthContentsShortcutData(context, mServiceId,
                    new Logger(), mMatePreference);
            ForwardingShortcutData shortcutData = new ForwardingShortcutData(shortcutRepo);

            // Without a callback, the dynamic lock data is skipped and the components are still
            // built, but mIsSetupCompleted stays false, so onLocked will retry.
            if (mBasicCallback != null) {
                DynamicLockDataP dynamicLockData = new DynamicLockDataP();
                int dateTimeType = shortcutData.getDateTimeType();
                // ClockTypeUtil converts the date/time type into the clock type. Type 1, for
                // example, gets START gravity in the branch below.
                dynamicLockData.getServiceBoxData().getClockInfo().setClockType(ClockTypeUtil.toClockType(dateTimeType));
                // date/time types 2 and 3 are laid out centered
                if (dateTimeType == 2 || dateTimeType == 3) {
                    dynamicLockData.getServiceBoxData().getClockInfo().setGravity(Gravity.CENTER);
                } else {
                    dynamicLockData.getServiceBoxData().getClockInfo().setGravity(Gravity.START);
                }
                dynamicLockData.getShortcutData().setShortcutVisibility(View.INVISIBLE);
                dynamicLockData.getCaptureData().setCaptureType(2);
                // Recover type 2 is set on both the wallpaper data and the clock data only when
                // the device supports it, which matches the opposite branch in
                // onLockWallpaperChanged.
                if (DeviceInfo2.isRecoverTypeSupported(mContext)) {
                    dynamicLockData.getWallpaperData().setRecoverType(2);
                    dynamicLockData.getServiceBoxData().getClockInfo().setRecoverType(2);
                }

                try {
                    Gson gson = new Gson();
                    String data = gson.toJson(dynamicLockData);
                    mBasicCallback.setDynamicLockData(data);
                    // The flag is set right after the data is delivered, so a throw from
                    // setRotationAllowed still leaves setup marked complete.
                    mIsSetupCompleted = true;
                    mBasicCallback.setRotationAllowed(false);
                } catch (Throwable t) {
                    // callback failures are ignored
                }
            }

            mIsSupportUserCustom = shortcutData.isSupportUserCustom();

            // Old components are destroyed before new ones are built, so only one plug layout
            // stays in the animated list.
            if (mComponentShortcutPlug != null) {
                mAnimatedChildViewList.remove(mComponentShortcutPlug.containerLayout);
                mComponentShortcutPlug.destroy();
                mComponentShortcutPlug = null;
            }
            if (mComponentBackground != null) {
                mComponentBackground.destroy();
                mComponentBackground = null;
            }
            mComponentBackground = new BackgroundComponent(context, shortcutData, wallpaperDataDelegate, this);
            // The rule must be active before updateFriendsWallpaper runs, or that call returns
            // without doing anything.
            activatingWallpaperRule(true);
            // true requests a forced refresh for this first application of the wallpaper.
            updateFriendsWallpaper(true);
            mComponentShortcutPlug = new ComponentShortcutPlug(context, shortcutData, wallpaperDataDelegate, this);
            mComponentShortcutPlug.setup();
            mAnimatedChildViewList.add(mComponentShortcutPlug.containerLayout);
        }
        if (mIsSetupCompleted) {
            Logger2.info(TAG, "setupLockScreen() succeed");
        } else {
            Logger2.warn(TAG, "setupLockScreen() fail");
        }
    }

    public PluginLockStarBasicManager.Callback getBasicCallback() {
        return mBasicCallback;
    }

    @Override
    public void finishLockScreen() {
    }

    private void closeFab() {
        // Resets the plug's blur state only while blur is shown and a plug exists; otherwise
        // nothing happens.
        if (isBlurEffectDisplayed() && mComponentShortcutPlug != null) {
            mComponentShortcutPlug.resetBlurState();
        }
    }

    @Override
    public void setFullscreenMode(boolean b) {
    }

    private void updateFriendsWallpaper(boolean isBooting) {
        Logger2.debug(TAG, "updateFriendsWallpaper");

        if (!isActivatingWallpaperRule) {
            Logger2.debug(TAG, "updateFriendsWallpaper failed");
            return;
        }
        if (mServiceId != -1 && mComponentBackground != null) {
            // The static force-refresh flag is rewritten on every call, so a later call with false
            // clears a previous true before prepare and apply run.
            BackgroundComponent.setForceRefresh(isBooting);
            mComponentBackground.prepareWallpaper();
            mComponentBackground.applyWallpaper(mMatePreference, mIsLocked);
        }
    }

    @Override
    public void onWeatherChanged(Bundle bundle) {
        Logger2.debug(TAG, "onWeatherChanged");
        // A missing key reads as -1 and is stored as 0. For example, with a current value of 3 and
        // no key, -1 differs from 3, so 0 is stored and the wallpaper refreshes. With a current
        // value of 0, -1 still differs, so 0 is stored again and the refresh repeats.
        int weatherCondition = bundle.getInt("weatherType", -1);
        int curWeatherCondition = BackgroundComponent.getWeatherCondition();
        if (curWeatherCondition != weatherCondition) {
            if (weatherCondition == -1) {
                BackgroundComponent.setWeatherCondition(mContext, 0);
                Logger2.debug(TAG, "onWeatherChanged set default weather");
            } else {
                BackgroundComponent.setWeatherCondition(mContext, weatherCondition);
                Logger2.debug(TAG, "onWeatherChanged setWeatherCondition to %d", weatherCondition);
            }
            updateFriendsWallpaper(false);
            if (mComponentShortcutPlug != null) {
                mComponentShortcutPlug.updateWeatherInfo(bundle);
            }
        } else {
            // When the condition is unchanged, the wallpaper is left alone, but the shortcut
            // weather display is still updated from the bundle.
            if (mComponentShortcutPlug != null) {
                mComponentShortcutPlug.updateWeatherInfo(bundle);
            }
            Logger2.warn(TAG, "onWeatherChanged weatherCondition skipped by same weather");
        }
    }

    @Override
    public void locationAuthority(int locationId) {
        Logger2.debug(TAG, "locationAuthority %d", locationId);
        // Dialogs are shown only while locked.
        if (!mIsLocked) {
            Logger2.debug(TAG, "locationAuthority failed on normal screen");
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        // Android views must be touched on the main thread, so calls from any other thread are
        // posted to a main-looper Handler.
        if (Looper.myLooper() == mainLooper) {
            getLockScreenDialogHost().showDialog(locationId);
        } else {
            new Handler(mainLooper).post(() -> getLockScreenDialogHost().showDialog(locationId));
        }
    }

    @Override
    public void setPluginLockWallpaper(int screen, int options, String uri) {
        if (mBasicCallback == null) {
            Logger2.warn(TAG, "setPluginLockWallpaper failed. basicCallback is null");
        } else {
            try {
                // Both calls share one try block, so if setting the wallpaper throws, the hints
                // from the static BackgroundComponent.wallpaperHints are not sent.
                mBasicCallback.setPluginLockWallpaper(screen, options, uri);
                mBasicCallback.setWallpaperHints(BackgroundComponent.wallpaperHints, true);
            } catch (Throwable t) {
                // callback failures are ignored
            }
        }
    }

    @Override
    public void userActivity() {
        if (mBasicCallback == null) {
            Logger2.warn(TAG, "userActivity failed. basicCallback is null");
        } else {
            try {
                mBasicCallback.userActivity();
            } catch (Throwable t) {
                // callback failures are ignored
            }
        }
    }

    @Override
    public void startActivityAfterDismissKeyguard(int i, Intent intent) {
    }

    @Override
    public void requestDismissKeyguard(Intent dismissIntent) {
        if (mBasicCallback == null) {
            Logger2.warn(TAG, "requestDismissKeyguard failed. basicCallback is null");
        } else {
            try {
                mBasicCallback.requestDismissKeyguard(dismissIntent);
            } catch (Throwable t) {
                // callback failures are ignored
            }
        }
    }

    @Override
    public List<View> getAnimatedViews() {
        // The live list is returned, and later changes by refreshShortcut or destroyLockscreen are
        // visible to the caller.
        return mAnimatedChildViewList;
    }

    /**
     * Resets the service identity to the no-service values, optionally clears the keyguard
     * wallpaper and hints, destroys both components and empties the animated list. It does not
     * touch mIsSetupCompleted, mIsLocked, the wallpaper rule flag or the receiver; onDisabled
     * handles the receiver and the first two flags.
     */
    public void destroyLockscreen(boolean isDisable) {
        mServiceId = -1;
        mServiceType = -1;
        mServiceName = "";
        mSerialNumber = "";

        if (isDisable && mBasicCallback != null) {
            try {
                mBasicCallback.setPluginLockWallpaper(-2, -1, null);
                mBasicCallback.setWallpaperHints(null, true);
            } catch (Throwable t) {
                // callback failures are ignored
            }
        }

        if (mComponentShortcutPlug != null) {
            mComponentShortcutPlug.destroy();
            mComponentShortcutPlug = null;
        }

        if (mComponentBackground != null) {
            mComponentBackground.destroy();
            mComponentBackground = null;
        }

        mAnimatedChildViewList.clear();
    }

    /**
     * Builds the path from the current mServiceId, so it must run after that id is loaded. For id
     * 7 it yields <files dir>/7@UiDataAuthContents/file_map.properties; null is returned if the
     * canonical path throws IOException.
     */
    private String getFileMapPath(Context context) {
        String path;
        try {
            path = context.getFilesDir().getCanonicalPath() + File.separator + mServiceId + "@"
                    + UiDataAuthContents.class.getSimpleName() + File.separator + "file_map.properties";
        } catch (IOException ioException) {
            path = null;
        }
        return path;
    }

    private void activatingWallpaperRule(boolean active) {
        Logger2.verbose(TAG, "activatingWallpaperRule(), active = %s", active);
        isActivatingWallpaperRule = active;
    }

    private void registerReceiver() {
        Logger2.verbose(TAG, "registerReceiver()");
        if (mReceiver != null) {
            Logger2.debug(TAG, "mReceiver is already registered");
            return;
        }

        // On power connect or disconnect, the wallpaper is reloaded with a new repository and not
        // prepared and applied. The same rule and service checks as updateFriendsWallpaper apply,
        // and intents without an action are ignored.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action == null) {
                    return;
                }
                Logger2.debug(TAG, "action is %s", action);
                switch (action) {
                    case Intent.ACTION_POWER_CONNECTED:
                    case Intent.ACTION_POWER_DISCONNECTED:
                        if (!isActivatingWallpaperRule) {
                            Logger2.debug(TAG, "updateFriendsWallpaper failed");
                            return;
                        }
                        if (mServiceId != -1 && mComponentBackground != null) {
                            try {
                                mComponentBackground.setWallpaperRepository(getWallpaperRepository());
                                mComponentBackground.reloadWallpaper(mMatePreference);
                            } catch (IllegalStateException e) {
                                Logger2.error(TAG, "ACTION_POWER failed. can not load WallpaperRepository");
                            }
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered on mContext; unregisterReceiver must use the same context.
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Every call creates a new delegate bound to the current mServiceId and preferences client;
     * callers treat an IllegalStateException from it as a failure to load.
     */
    private WallpaperDataDelegate getWallpaperRepository() {
        return new WallpaperDataDelegate(new WallpaperJsonData(mContext, mServiceId, new Logger(),
                mMatePreference, false));
    }

    public void unregisterReceiver() {
        Logger2.debug(TAG, "unregisterReceiver");
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Logger2.verbose(TAG, e.toString());
            }
            mReceiver = null;
        }
    }

    @Override
    public LockScreenDialogHost getLockScreenDialogHost() {
        // Created lazily on first use, then reused for every later dialog.
        if (mLockScreenDialogHost == null) {
            mLockScreenDialogHost = new LockScreenDialogHost(mContext, this);
        }
        return mLockScreenDialogHost;
    }

    @Override
    public String getSerialNumber() {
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
        // Updated by setupLockScreen and refreshShortcut from the shortcut data; it stays false
        // until one of them runs with an active service.
        Logger2.debug(TAG, "isSupportedUserCustom with %s", mIsSupportUserCustom);
        return mIsSupportUserCustom;
    }
}
