/*
 * Bridges SystemUI plugin-lock callbacks to the lock-screen container view held in mContainer.
 * Host calls such as bar state, screen on/off, wallpaper, locale and density are turned into
 * Action values, and notifyAction forwards them to the container. Subclasses must set mContext,
 * mContainer and mSetAllowedNumber in their constructors before the host calls in.
 * onPluginLockModeChanged switches the feature on or off: it registers or unregisters the
 * broadcast receiver, then attaches the container at index 0 of the panel view from setPanelView,
 * or detaches it. Bar-state transitions are worked out on the main executor, and overlay touches
 * are throttled into host userActivity calls.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.common.util.MultiPackUtils;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockToggler;
import com.samsung.android.mateagent.lockscreen.usecase.LockStatusQuery;
import com.samsung.android.mateagent.lockscreen.usecase.SystemUiActions;
import com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager;

public abstract class BaseLockManagerQ implements PluginLockBasicManager {
    /**
     * Bar-state values as passed to setBarState; the posted task compares each new value with the
     * previous one in mBarState to decide which lock transition to report.
     */
    private static final int KEYGUARD = 1;
    private static final int SHADE = 0;
    private static final int SHADE_LOCKED = 2;

    public static final String KIDS_MODE_ACTION = "com.sec.android.app.kidshome.action.DEFAULT_HOME_CHANGE";
    public static final String THEME_APPLY_START_ACTION = "com.samsung.android.theme.themecenter.THEME_APPLY_START";

    /**
     * Minimum gap in milliseconds between two userActivity calls caused by move events.
     */
    private static final int USER_ACTIVITY_THRESHOLD = 5 * 1000;

    String TAG = "BaseLockManagerQ";

    ViewGroup mPanelView;
    Context mContext;
    Callback mBasicCallback;
    BaseLockContainerQ mContainer;

    /**
     * Last value requested through enableDynamicLock; onDataCleared reads it to decide whether to
     * tear the lock screen down.
     */
    private boolean mIsEnabled;
    /**
     * Written only at the end of the task posted by setBarState; it starts at 0 (SHADE), so a
     * first KEYGUARD state is reported as LOCKED.
     */
    private int mBarState;
    /**
     * False until onStartedWakingUp, so setBarState keeps the container invisible until the screen
     * is reported on.
     */
    private boolean mIsScreenOn;
    /**
     * Wall-clock time of the last userActivity call; 0 lets the next touch event through the
     * threshold check.
     */
    private long mUserActivityInvokedTime;

    SystemUiActions mRequestActions;
    /**
     * Subclasses assign this in their constructors; setAllowedNumber uses it without a null check.
     */
    LockStatusQuery mSetAllowedNumber;
    /**
     * Created lazily by onDataCleared the first time it is needed.
     */
    DynamicLockToggler mSetDynamicLockStatus;

    BaseLockManagerQ() {
        Log.d(TAG, "BaseLockManager() default [" + this + "]");
    }

    /**
     * Events routed through the notifyAction overloads; values with no case there, such as
     * THEME_APPLYING or LID_SWITCH, are only logged.
     */
    enum Action {
        ENABLED, DISABLED, LOCKED, SHADE_LOCKED, UNLOCKED, SCREEN_ON, SCREEN_OFF,
        WALLPAPER_CHANGED, DATA_CLEARED, LOCALE_CHANGED, CONFIG_CHANGED,
        KIDS_MODE_CHANGED, THEME_APPLYING, THEME_APPLIED, FOLDER_STATE_CHANGED,
        AOD_TRANSITION_END, LOCK_STYLE_CHANGED, LID_SWITCH
    }

    /**
     * Update PanelView
     *
     * @param enable enable lock-screen overlay
     */
    private void enableDynamicLock(boolean enable) {
        Log.d(TAG, "enableDynamicLock() enable[" + enable + "]");
        // Without a container the call does nothing, and mIsEnabled is left unchanged.
        if (mContainer == null) {
            return;
        }

        // Recorded before the panel check, so onDataCleared sees the requested state even when no
        // panel view is set yet.
        mIsEnabled = enable;
        if (enable) {
            if (mPanelView == null) {
                return;
            }
            // Make sure that the mContainer is only added once
            if (mPanelView.indexOfChild(mContainer) != -1) {
                // Removing the container from the panel and then from any other parent keeps
                // addView from failing because the view still has a parent.
                mPanelView.removeView(mContainer);
            }
            if (mContainer.getParent() != null) {
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            // Index 0 places the container first among the panel's children, so it is drawn
            // beneath the others.
            mPanelView.addView(mContainer, 0);
        } else {
            if (mPanelView != null) {
                // The container is destroyed before removal; with no panel view it is neither
                // destroyed nor removed.
                mContainer.onDestroy(true);
                mPanelView.removeView(mContainer);
            }
        }
    }

    public void setSystemUiContext(Context pluginContext) {
        Log.v(TAG, "setSystemUiContext()");
        if (mContainer != null) {
            mContainer.setSystemUIContext(pluginContext);
        }
    }

    @Override
    public void setPanelView(ViewGroup panelView) {
        Log.v(TAG, "setPanelView()");

        // Stored even when null, so a null panel clears the reference and later enable or disable
        // calls skip the view work.
        mPanelView = panelView;
        if (panelView == null) {
            Log.v(TAG, "setPanelView failed.");
            return;
        }
        if (mContainer != null) {
            mContainer.setPanelView(panelView);
        }
    }

    @Override
    public void setBarState(int state) {
        Log.i(TAG, "setBarState() mBarState [" + mBarState + "] state[" + state + "]"
                + " mIsScreenOn[ " + mIsScreenOn + "]");
        if (mContainer != null) {
            // Visible only when the new state is KEYGUARD and the screen is on; for example state
            // 2 (SHADE_LOCKED) or a screen-off KEYGUARD both give INVISIBLE.
            mContainer.setVisibility((state == KEYGUARD && mIsScreenOn) ? View.VISIBLE : View.INVISIBLE);
            // mBarState still holds the previous state here because the posted task has not run
            // yet, so onVisible fires only on a SHADE-to-KEYGUARD change with the screen on.
            if (mBarState == SHADE && state == KEYGUARD && mIsScreenOn) {
                mContainer.onVisible();
            }
        }

        // Traced cases: 0→1 or 0→2 reports LOCKED, 1→0 or 2→0 reports UNLOCKED, 1→2 reports
        // SHADE_LOCKED true, 2→1 reports SHADE_LOCKED false, and an unchanged state reports
        // nothing.
        AppExecutors.getInstance().mainExecutor.execute(() -> {
            if ((mBarState == KEYGUARD || mBarState == SHADE_LOCKED) && state == SHADE) {
                notifyAction(Action.UNLOCKED);
            } else if (mBarState == SHADE && (state == SHADE_LOCKED || state == KEYGUARD)) {
                notifyAction(Action.LOCKED);
            } else if (mBarState == KEYGUARD && state == SHADE_LOCKED) {
                notifyAction(Action.SHADE_LOCKED, true);
            } else if (mBarState == SHADE_LOCKED && state == KEYGUARD) {
                notifyAction(Action.SHADE_LOCKED, false);
            }

            // Updated last so each comparison above uses the state from before this call.
            mBarState = state;
        });
    }

    @Override
    @Deprecated
    public void reset() {
        // Deprecated
    }

    @Override
    public void setAllowedNumber(final int allowedNumber) {
        Log.d(TAG, "setAllowedNumber() allowedNumber[" + allowedNumber + "]");
        // The query result is only logged.
        mSetAllowedNumber.queryLockState(allowedNumber, result -> Log.d(TAG, " - result[" + result + "]"));
    }

    @Override
    public void setCallback(Callback callback) {
        Log.d(TAG, "setCallback");
        // Kept for userActivity and wallpaper resets, and also handed to the container when one
        // exists.
        mBasicCallback = callback;

        if (mContainer != null) {
            mContainer.setBasicCallback(callback);
        }
    }

    @Override
    @Deprecated
    public void updateWhiteWallpaperState(boolean id) {
        // Deprecated
    }

    @Override
    public void setQsExpansion(float expansion) {
        // No null check, so the container must exist before the host reports expansion.
        mContainer.onQsChanged(expansion);
    }

    @Override
    public void onEventReceived(Bundle bundle) {
        Log.d(TAG, "onEventReceived() bundle " + bundle);
    }

    public BaseLockContainerQ getContainer() {
        return mContainer;
    }

    @Override
    public void onPluginLockModeChanged(final boolean enabled) {
        Log.d(TAG, "onPluginLockModeChanged() enabled[" + enabled + "]");
        // Without a panel the whole toggle is skipped: no receiver change, no container
        // notification, and mIsEnabled stays as it was.
        if (mPanelView == null) {
            Log.w(TAG, "mPanelView is null");
            return;
        }

        // The container is used here without a null check.
        mContainer.resetBackupStatus();
        MultiPackUtils.setMultiPackSwitchingSuspended(mContext, enabled);
        setEnableLockScreen(enabled);
    }

    private void setEnableLockScreen(final boolean enable) {
        // The container is notified before its view is attached or detached; receivers live only
        // while the lock screen is enabled.
        if (enable) {
            notifyAction(Action.ENABLED);
            registerReceiver();
        } else {
            notifyAction(Action.DISABLED);
            unregisterReceiver();
        }
        enableDynamicLock(enable);
    }

    @Override
    public void onDensityOrFontScaleChanged() {
        notifyAction(Action.CONFIG_CHANGED);
    }

    @Override
    public void onLockWallpaperChanged(int type) {
        Log.d(TAG, "onLockWallpaperChanged() type[" + type + "]");
        // Uses the int overload, the only one that handles WALLPAPER_CHANGED.
        notifyAction(Action.WALLPAPER_CHANGED, type);
    }

    @Override
    public void onStartedGoingToSleep(boolean withCoverOpened) {
        Log.d(TAG, "onStartedGoingToSleep() isLockScreenEnabled[" + withCoverOpened + "]");
        // The flag is cleared before notifying, so a later setBarState keeps the container hidden
        // until wake-up.
        mIsScreenOn = false;
        notifyAction(Action.SCREEN_OFF, withCoverOpened);
    }

    @Override
    public void onStartedWakingUp() {
        Log.v(TAG, "onStartedWakingUp()");
        mIsScreenOn = true;
        notifyAction(Action.SCREEN_ON);
    }

    @Override
    public void onLocaleChanged() {
        Log.v(TAG, "onLocaleChanged()");
        notifyAction(Action.LOCALE_CHANGED);
    }

    @Override
    public void onSemBackupStatusChanged(Bundle bundle) {
        Log.i(TAG, "onSemBackupStatusChanged()");
        if (mContainer != null) {
            mContainer.onSemBackupStatusChanged(bundle);
        }
    }

    @Override
    public void onFolderStateChanged(boolean isOpen) {
        Log.i(TAG, "onFolderStateChanged()");
        if (mContainer != null) {
            mContainer.onFolderStateChanged(isOpen);
        }
    }

    @Override
    public int getMode() {
        // Fixed values reported to the host; subclasses override getServiceType.
        return 2;
    }

    @Override
    public int getServiceType() {
        return 0;
    }

    /**
     * Receiving the Overlay events and processing that.
     *
     * @param event the overlay event happened from the overlay view.
     */
    void onOverlayLayoutTouched(BaseLockContainerQ.OverlayEvent event) {
        Log.v(TAG, "onOverlayLayoutTouched() [" + event.name() + "]");
        switch (event) {
            // USER_ACTIVITY clears the timestamp and falls through, so it always passes the check;
            // USER_ACTIVITY_MOVE passes only after more than 5000 ms. Example: last call at 10000,
            // a move at 14000 gives 9000 > 10000, false, so it is skipped; a move at 15001 gives
            // 10001 > 10000, so it passes.
            case USER_ACTIVITY:
                mUserActivityInvokedTime = 0L;
                //Intentional Fall through.
            case USER_ACTIVITY_MOVE:
                long currentTime = System.currentTimeMillis();
                if (currentTime - USER_ACTIVITY_THRESHOLD > mUserActivityInvokedTime) {
                    if (mBasicCallback != null) {
                        // Any throwable from the host callback is swallowed so touch handling goes
                        // on, and the timestamp is still updated.
                        try {
                            mBasicCallback.userActivity();
                        } catch (Throwable th) {
                            // NO-OP
                        }
                    }
                    mUserActivityInvokedTime = currentTime;
                }
                break;
            case CLOSE:
                if (mContainer != null) {
                    mContainer.closeOverlay();
                }
                break;
            default:
                // no-op
                break;
        }
    }

    /**
     * Resets the lock wallpaper and hints through the host callback, then, if the lock screen is
     * enabled, destroys the container and turns the dynamic lock off.
     */
    private void onDataCleared() {
        if (mBasicCallback != null) {
            try {
                mBasicCallback.setPluginLockWallpaper(-2, -1, null);
                mBasicCallback.setWallpaperHints((String) null);
            } catch (Throwable th) {
                // NO-OP
            }
        }

        if (mIsEnabled) {
            if (mContainer != null) {
                mContainer.onDestroy(true);
            }
            // Created here only when first needed.
            if (mSetDynamicLockStatus == null) {
                mSetDynamicLockStatus = new DynamicLockToggler();
            }
            mSetDynamicLockStatus.toggleDynamicLock(Boolean.FALSE);
        }
    }

    /**
     * Removes the overlay and destroys the container before detaching the container from the
     * panel.
     */
    void onDestroy(boolean implicitEnd) {
        Log.d(TAG, "onDestroy()");
        if (mContainer != null) {
            mContainer.removeOverlayLayout();
            mContainer.onDestroy(implicitEnd);
        }

        if (mPanelView != null && mContainer != null) {
            mPanelView.removeView(mContainer);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action = " + action);
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            switch (action) {
                case Intent.ACTION_PACKAGE_DATA_CLEARED:
                    // The wallpaper reset and teardown run before the container hears of
                    // DATA_CLEARED.
                    onDataCleared();
                    notifyAction(Action.DATA_CLEARED);
                    break;
                case KIDS_MODE_ACTION:
                    // A missing extra counts as kids mode off.
                    boolean isKidsModeOn = intent.getBooleanExtra("kids_home_mode", false);
                    notifyAction(Action.KIDS_MODE_CHANGED, isKidsModeOn);
                    break;
                case THEME_APPLY_START_ACTION:
                    // A theme-apply start broadcast reaches the container as THEME_APPLIED.
                    notifyAction(Action.THEME_APPLIED);
                    break;
                default:
                    break;
            }
        }
    };

    private void registerReceiver() {
        {
            // The data-cleared filter is kept apart because a filter with a data scheme would not
            // match the kids-mode and theme broadcasts, which carry no data URI; type 0 is
            // PatternMatcher.PATTERN_LITERAL, so only this exact package name matches.
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            filter.addDataScheme("package");
            filter.addDataSchemeSpecificPart("com.samsung.android.mateagent", 0);
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
        {
            // Registers the same receiver a second time, for the two actions without data.
            IntentFilter filter = new IntentFilter();

            filter.addAction(KIDS_MODE_ACTION);
            filter.addAction(THEME_APPLY_START_ACTION);

            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        try {
            // A single unregister removes both registrations; the exception is thrown when nothing
            // was registered, for example on a disable before any enable.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    private void notifyAction(final Action action) {
        // Actions without an argument go through the boolean overload with false.
        notifyAction(action, false);
    }

    private void notifyAction(final Action action, final int arg) {
        // Only WALLPAPER_CHANGED is handled in this overload; every other action is just logged.
        Log.d(TAG, "notifyAction action[" + action.name() + "] arg[" + arg + "]");
        switch (action) {
            case WALLPAPER_CHANGED:
                if (mContainer != null) {
                    mContainer.onLockWallpaperChanged(arg);
                }
                break;
            default:
            //no-op
        }
    }

    private void notifyAction(final Action action, final boolean argBool) {
        // Each case forwards to the container only if one exists; argBool is used only by
        // SHADE_LOCKED, SCREEN_OFF and KIDS_MODE_CHANGED.
        Log.d(TAG, "notifyAction action[" + action.name() + "] arg[" + argBool + "]");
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
            case UNLOCKED:
                if (mContainer != null) {
                    mContainer.onUnlocked();
                }
                break;
            case SHADE_LOCKED:
                if (mContainer != null) {
                    mContainer.onShadeLocked(argBool);
                }
                break;
            case LOCKED:
                if (mContainer != null) {
                    mContainer.onLocked();
                }
                break;
            case SCREEN_OFF:
                if (mContainer != null) {
                    mContainer.onStartedGoingToSleep(argBool);
                }
                break;
            case SCREEN_ON:
                if (mContainer != null) {
                    mContainer.onStartedWakingUp();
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
                    mContainer.onKidsModeChanged(argBool);
                }
                break;
            case THEME_APPLIED:
                if (mContainer != null) {
                    mContainer.onThemeApplied();
                }
                break;
            default:
            //no-op
        }
    }
}
