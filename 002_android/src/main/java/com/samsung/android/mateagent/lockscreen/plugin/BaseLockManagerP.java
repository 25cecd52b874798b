/*
 * Bridges SystemUI lock-star plugin callbacks to a container view. Host events such as bar state,
 * screen on/off, wallpaper, locale and density changes become Action values, and notifyAction
 * forwards each one to mContainer only when the container exists. onLockStarModeChanged drives
 * enabling and disabling: it suspends or resumes multi-pack switching, registers or unregisters
 * the broadcast receiver, and attaches or detaches the container in the panel view. The
 * constructor assigns none of mContainer, mContext or the use-case fields, so they must be set
 * before the methods that read them run. mBarState, mIsScreenOn and mUserActivityInvokedTime carry
 * state between calls to derive lock transitions and throttle user activity reports.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.mateagent.common.util.MultiPackUtils;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.lockscreen.usecase.LockStatusQuery;
import com.samsung.android.mateagent.lockscreen.usecase.SystemUiActions;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.systemui.splugins.lockstar.PluginLockStarBasicManager;

import java.util.ArrayList;

public abstract class BaseLockManagerP implements PluginLockStarBasicManager {
    public static final String KIDS_MODE_ACTION = "com.sec.android.app.kidshome.action.DEFAULT_HOME_CHANGE";
    public static final String THEME_APPLY_START_ACTION = "com.samsung.android.theme.themecenter.THEME_APPLY_START";
    /**
     * Window in milliseconds, compared against System.currentTimeMillis(), within which repeated
     * moving-touch user activity is not reported again.
     */
    private static final int USER_ACTIVITY_THRESHOLD = 5000;
    LockStatusQuery mSetAllowedNumber;
    BaseLockContainerP mContainer;
    ViewGroup mPanelView;
    DynamicLockToggler mSetDynamicLockStatus;
    SystemUiActions mRequestActions;
    Context mContext;
    PluginLockStarBasicManager.Callback mBasicCallback;
    String TAG = "BaseLockManagerP";
    private boolean mIsEnabled;
    private boolean mIsScreenOn;
    private int mBarState;
    private long mUserActivityInvokedTime;
    /**
     * One receiver serves both filters set up in registerReceiver and turns each matching
     * broadcast into an Action.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger2.logVerbose(TAG, "action = " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_DATA_CLEARED:
                    onDataCleared();
                    notifyAction(Action.DATA_CLEARED);
                    break;
                case KIDS_MODE_ACTION :
                    // A missing extra reads as false, so the container is told kids mode is off.
                    final boolean isKidsModeEnabled = intent.getBooleanExtra("kids_home_mode", false);
                    notifyAction(Action.KIDS_MODE_CHANGED, isKidsModeEnabled);
                    break;
                case THEME_APPLY_START_ACTION:
                    notifyAction(Action.THEME_APPLIED);
                    break;
            }
        }
    };

    /**
     * Internal event kinds, each of which notifyAction maps to exactly one container callback.
     */
    enum Action {
        ENABLED,
        DISABLED,
        LOCKED,
        SHADE_LOCKED,
        UNLOCKED,
        SCREEN_ON,
        SCREEN_OFF,
        WALLPAPER_CHANGED,
        DATA_CLEARED,
        LOCALE_CHANGED,
        CONFIG_CHANGED,
        KIDS_MODE_CHANGED,
        THEME_APPLIED
    }

    /**
     * Bar state values compared against the state argument of setBarState to detect lock and
     * unlock transitions.
     */
    private static final int SHADE = 0;
    private static final int KEYGUARD = 1;
    private static final int SHADE_LOCKED = 2;

    BaseLockManagerP() {
        Logger2.logVerbose(TAG, "BaseLockManager() default [%s]", this);
    }

    /**
     * When mContainer is null this returns before updating mIsEnabled, so onDataCleared later sees
     * the earlier flag. Enabling without a panel view still records mIsEnabled as true but
     * attaches nothing.
     */
    private void enableDynamicLock(boolean enable) {
        Logger2.logVerbose(TAG, "enableDynamicLock() enable[%s]", enable);
        if (mContainer == null) {
            return;
        }
        mIsEnabled = enable;

        if (enable) {
            if (mPanelView == null) {
                return;
            }

            // The container is first removed from this panel and then from any other parent,
            // because addView throws when a view already has a parent.
            int indexOfChild = mPanelView.indexOfChild(mContainer);
            if (indexOfChild != -1) {
                mPanelView.removeView(mContainer);
            }
            if (mContainer.getParent() != null) {
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            // Index 0 makes the container the first child, so the panel's other children are drawn
            // over it.
            mPanelView.addView(mContainer, 0);
        } else if (mPanelView != null) {
            // The container is destroyed before it is detached, so its teardown runs while it is
            // still in the hierarchy.
            mContainer.onDestroy(true);
            mPanelView.removeView(mContainer);
        }
    }

    /**
     * Passes the SystemUI context on to the container, if there is one.
     *
     * @param context the SystemUI context
     */
    public void setSystemUiContext(Context context) {
        Logger2.logDebug(TAG, "setSystemUiContext()");
        if (mContainer != null) {
            mContainer.setSystemUIContext(context);
        }
    }

    @Override
    public void setPanelView(ViewGroup panelView) {
        Logger2.logDebug(TAG, "setPanelView()");
        // A null panel is stored, which makes onLockStarModeChanged bail out later, but it is not
        // forwarded to the container.
        mPanelView = panelView;
        if (mPanelView == null) {
            return;
        }
        if (mContainer != null) {
            mContainer.setPanelView(panelView);
        }
    }

    @Override
    public void setBarState(int state) {
        Logger2.logDebug(TAG, "setBarState() %d", state);
        if(mContainer != null) {
            // The container is visible only in KEYGUARD, including while the screen is off.
            mContainer.setVisibility(state == KEYGUARD ? View.VISIBLE : View.GONE);
            // onVisible fires only on a direct SHADE to KEYGUARD step while the screen is on. A
            // SHADE_LOCKED to KEYGUARD step does not trigger it.
            if (mBarState == SHADE && state == KEYGUARD && mIsScreenOn) {
                mContainer.onVisible();
            }
        }

        // Example transitions: 1 to 0 gives UNLOCKED, 0 to 1 or 0 to 2 gives LOCKED, 1 to 2 gives
        // SHADE_LOCKED(true), 2 to 1 gives SHADE_LOCKED(false). A repeated state gives nothing.
        // mBarState starts at 0, so a first call with 1 reports LOCKED.
        if ((mBarState == KEYGUARD || mBarState == SHADE_LOCKED) && state == SHADE) {
            notifyAction(Action.UNLOCKED);
        } else if (mBarState == SHADE && (state == SHADE_LOCKED || state == KEYGUARD)) {
            notifyAction(Action.LOCKED);
        } else if (mBarState == KEYGUARD && state == SHADE_LOCKED) {
            notifyAction(Action.SHADE_LOCKED, true);
        } else if (mBarState == SHADE_LOCKED && state == KEYGUARD) {
            notifyAction(Action.SHADE_LOCKED, false);
        }
        // Must stay after the comparisons, which read the previous state.
        mBarState = state;
    }

    @Override
    public void setAllowedNumber(int allowedNumber) {
        Logger2.logVerbose(TAG, "setAllowedNumber() allowedNumber[%d]", allowedNumber);

        // The query result is only logged and never changes state here.
        mSetAllowedNumber.queryLockState(allowedNumber,
                result -> Logger2.logVerbose(TAG, " - result[%s]", result));
    }

    @Override
    public void setCallback(PluginLockStarBasicManager.Callback callback) {
        // Kept even without a container, because onDataCleared and user activity reporting call it
        // directly.
        mBasicCallback = callback;
        if (mContainer != null) {
            mContainer.setBasicCallback(callback);
        }
    }


    @Override
    public void setQsExpansion(float qsExpansion) {
        mContainer.onQsChanged(qsExpansion);
    }

    public BaseLockContainerP getContainer() {
        return mContainer;
    }

    @Override
    public void onLockWallpaperChanged(int type) {
        Logger2.logVerbose(TAG, "onLockWallpaperChanged() type[%d]", type);
        notifyAction(Action.WALLPAPER_CHANGED);
    }

    @Override
    public void onLockStarModeChanged(boolean active) {
        Logger2.logVerbose(TAG, "onLockStarModeChanged() enabled[%s]", active);
        // Without a panel view nothing changes: no receiver registration, no multi-pack change, no
        // attach or detach.
        if (mPanelView == null) {
            Logger2.logWarnNoFile(TAG, "mPanelView is null");
            return;
        }
        MultiPackUtils.setMultiPackSwitchingSuspended(mContext, active);
        if (active) {
            // On enable the container hears onEnabled before it is attached. On disable it hears
            // onDisabled before enableDynamicLock destroys and removes it.
            notifyAction(Action.ENABLED);
            registerReceiver();
        } else {
            notifyAction(Action.DISABLED);
            unregisterReceiver();
        }
        enableDynamicLock(active);
    }

    @Override
    public void onDensityOrFontScaleChanged() {
        notifyAction(Action.CONFIG_CHANGED);
    }

    @Override
    public void onStartedGoingToSleep(boolean isLockScreenEnabled) {
        Logger2.logVerbose(TAG, "onStartedGoingToSleep() isLockScreenEnabled[%s]", isLockScreenEnabled);
        // Read by setBarState to decide whether onVisible should fire.
        mIsScreenOn = false;
        notifyAction(Action.SCREEN_OFF, isLockScreenEnabled);
    }

    @Override
    public void onStartedWakingUp() {
        Logger2.logDebug(TAG, "onStartedWakingUp()");
        mIsScreenOn = true;
        notifyAction(Action.SCREEN_ON);
    }

    @Override
    public void onLocaleChanged() {
        Logger2.logDebug(TAG, "onLocaleChanged()");
        notifyAction(Action.LOCALE_CHANGED);
    }

    void onOverlayLayoutTouched(BaseLockContainerP.OverlayEvent event) {
        Logger2.logDebug(TAG, "onOverlayLayoutTouched() [%s]", event.name());
        switch (event) {
            case CLOSE:
                if (mContainer != null) {
                    mContainer.closeOverlay();
                }
                break;
            case USER_ACTIVITY:
                // Resetting to 0 makes the threshold test below pass for any real clock value, so
                // a direct user activity is reported even inside the window.
                mUserActivityInvokedTime = 0;
                // fall through: a direct user activity is always reported
            case USER_ACTIVITY_MOVE:
                final long now = System.currentTimeMillis();
                // Example: last report at 10000. A move at 14000 gives 9000 > 10000, which is
                // false, so it is dropped. At 15001 it gives 10001 > 10000, which is true, so it
                // is reported. Exactly 15000 is still dropped.
                if (now - USER_ACTIVITY_THRESHOLD > mUserActivityInvokedTime) {
                    if (mBasicCallback != null) {
                        try {
                            mBasicCallback.userActivity();
                        } catch (Throwable throwable) {
                            // don't care.
                        }
                    }
                    // Updated even when no callback is set, so the throttle window still restarts.
                    mUserActivityInvokedTime = now;
                }
                break;
        }
    }

    @Override
    @Deprecated
    public ArrayList<View> getLockStarItemViews() {
        return null;
    }

    @Override
    @Deprecated
    public void startLockStarUnlockAnimation() {

    }

    private void onDataCleared() {
        if (mBasicCallback != null) {
            try {
                // If the first call throws, the second is skipped, but the dynamic-lock teardown
                // below still runs because the exception is caught here.
                mBasicCallback.setPluginLockWallpaper(-2, -1, null);
                mBasicCallback.setWallpaperHints(null, true);
            } catch (Throwable throwable) {
                // don't care.
            }
        }

        // Teardown happens only while lock star is enabled. The toggler is created on first use if
        // none was supplied.
        if (mIsEnabled) {
            if (mContainer != null) {
                mContainer.onDestroy(true);
            }
            if (mSetDynamicLockStatus != null) {
                mSetDynamicLockStatus.toggleDynamicLock(false);
            } else {
                mSetDynamicLockStatus = new DynamicLockToggler();
                mSetDynamicLockStatus.toggleDynamicLock(false);
            }
        }
    }

    void onDestroy(boolean destroy) {
        Logger2.logVerbose(TAG, "onDestroy()");
        if (mContainer != null) {
            // The overlay is removed before the container is destroyed, and the destroy flag is
            // passed through unchanged.
            mContainer.removeOverlayLayout();
            mContainer.onDestroy(destroy);
        }
        if (mPanelView != null && mContainer != null) {
            mPanelView.removeView(mContainer);
        }
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Data-cleared broadcasts carry a package URI, so this filter needs the package scheme. It
        // matches only the literal package name; pattern type 0 is PatternMatcher.PATTERN_LITERAL.
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart("com.samsung.android.mateagent", 0);
        mContext.registerReceiver(mBroadcastReceiver, filter);

        // A separate filter is needed because a filter with a data scheme would not match these
        // data-less broadcasts. Both filters use the same receiver, and one unregisterReceiver
        // call removes both.
        final IntentFilter filter2 = new IntentFilter();
        filter2.addAction(KIDS_MODE_ACTION);
        filter2.addAction(THEME_APPLY_START_ACTION);
        mContext.registerReceiver(mBroadcastReceiver, filter2);
    }

    private void unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, for
            // example on a disable with no earlier enable.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered.
        }
    }

    private void notifyAction(Action action) {
        // Actions that take no flag pass false, which the container never sees for them.
        notifyAction(action, false);
    }

    /**
     * The meaning of arg depends on the action: entering shade-locked for SHADE_LOCKED, lock
     * screen enabled for SCREEN_OFF, and kids mode on for KIDS_MODE_CHANGED. Every other action
     * ignores it.
     */
    private void notifyAction(Action action, boolean arg) {
        Logger2.logVerbose(TAG, "notifyAction action[%s] arg[%s]", action.name(), arg);
        switch (action) {
            case ENABLED:
                if (mContainer != null) {
                    mContainer.onEnabled();
                }
                break;
            case DISABLED:
                if (mContainer != null) {
                    mContainer.onDisabled();
                }
                break;
            case SHADE_LOCKED:
                if (mContainer != null) {
                    mContainer.onShadeLocked(arg);
                }
                break;
            case LOCKED:
                if (mContainer != null) {
                    mContainer.onLocked();
                }
                break;
            case UNLOCKED:
                if (mContainer != null) {
                    mContainer.onUnlocked();
                }
                break;
            case SCREEN_OFF:
                if (mContainer != null) {
                    mContainer.onStartedGoingToSleep(arg);
                }
                break;
            case SCREEN_ON:
                if (mContainer != null) {
                    mContainer.onStartedWakingUp();
                }
                break;
            case WALLPAPER_CHANGED:
                if (mContainer != null) {
                    mContainer.onLockWallpaperChanged();
                }
                break;
            case LOCALE_CHANGED:
                if (mContainer != null) {
                    mContainer.onLocalChanged();
                }
                break;
            case CONFIG_CHANGED:
                if (mContainer != null) {
                    mContainer.onDensityOrFontScaleChanged();
                }
                break;
            case KIDS_MODE_CHANGED:
                if (mContainer != null) {
                    mContainer.onKidsModeChanged(arg);
                }
                break;
            case THEME_APPLIED:
                if (mContainer != null) {
                    mContainer.onThemeApplied();
                }
                break;
            default:
                break;
        }
    }

    /////////////////////////////////////////////////////////////
    //// Deprecated
    /////////////////////////////////////////////////////////////

    @Override
    @Deprecated
    public void updateWhiteWallpaperState(boolean isWhiteWallpaper) {

    }

    @Override
    @Deprecated
    public void reset() {

    }

    @Override
    public int getServiceType() {
        return 0;
    }

    @Override
    @Deprecated
    public void setLockStarView(int i) {
    }

    @Override
    public int getMode() {
        // Constant value, reported the same whether or not lock star is active.
        return 2;
    }
}
