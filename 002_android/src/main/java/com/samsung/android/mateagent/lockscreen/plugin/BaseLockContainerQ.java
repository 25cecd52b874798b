/*
 * Supplies the base container view for lock screen plugins built on the newer plugin lock
 * interface. It answers touch queries from the host and inserts overlay and wallpaper-cover views
 * at indexes cached in static fields. It passes view-mode, timeout and biometric requests to the
 * host callback and exposes empty hooks for subclasses. It also records whether the screen is
 * going to sleep, and combines that with lock and unlock events to set its own visibility.
 * setSystemUIContext has to be called before attach, since onAttachedToWindow registers the
 * broadcast receiver on that context. Weather broadcasts reach onWeatherChanged on a background
 * executor, and dismiss requests run on the receiving thread.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager;
import com.samsung.systemui.splugins.pluginlock.PluginLockTouchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Touch contract with the host. The intercept flag is set only by setIntercept and cleared by
 * every up or cancel seen here.
 */
public class BaseLockContainerQ extends FrameLayout implements PluginLockTouchManager {

    private static final String TAG = "BaseLockContainerQ";

    /**
     * May be null. Every call is null-checked and wrapped in a Throwable catch, so host errors
     * stay contained.
     */
    protected PluginLockBasicManager.Callback mBasicCallback;

    /**
     * Set by subclasses. onLocked, onUnlocked and onStartedGoingToSleep tolerate null, but
     * onStartedWakingUp and onShadeLocked require it.
     */
    protected BaseAnimatorQ mBaseAnimator;

    protected Context mPluginContext;

    /**
     * While set, onTouchEvent treats events as consumed.
     */
    protected boolean mIsIntercepting = false;

    /**
     * Overlay insertion index in the parent. It is computed once and shared by all instances, and
     * 0 means "not computed yet".
     */
    private static int sOverlayViewIndex = 0;

    /**
     * Cover insertion index in the grandparent, with the same 0-as-unset rule.
     */
    private static int sCoverViewIndex = 0;

    protected boolean mIsLocked = false;

    /**
     * True from onStartedGoingToSleep until onStartedWakingUp. onLocked reads it to avoid showing
     * the container while the screen turns off.
     */
    protected boolean mIsSleeping = false;

    protected ViewGroup mPanelView;

    /**
     * Reference kept after hideOverlayLayout and cleared only by removeOverlayLayout.
     */
    protected ViewGroup mOverlayLayout;

    /**
     * Inflated on the first add and reused afterwards.
     */
    protected ViewGroup mCoverLayout;

    /**
     * Stored for subclasses to use. This class never calls it.
     */
    protected Consumer<OverlayEvent> mOverlayLayoutTouchConsumer;

    public BaseLockContainerQ(Context context) {
        super(context);
    }

    public BaseLockContainerQ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isIntercepting() {
        return mIsIntercepting;
    }

    /**
     * Coordinates are raw screen values. Returns true only for a down event inside the content
     * area, which the base never reports. Up and cancel reset the intercept flag.
     */
    @Override
    public boolean isTouchOnItemViewArea(MotionEvent event) {
        final float px = event.getRawX();
        final float py = event.getRawY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isInContentArea(px, py)) {
                    Logger2.info(TAG, "ACTION_DOWN on FAB");

                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsIntercepting = false;

                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Resets the flag before combining it with FrameLayout's result. So an up that ends an
     * intercepted gesture is not forced to count as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug(TAG, "onTouchEvent");

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsIntercepting = false;

                break;

            default:
                break;
        }

        return super.onTouchEvent(event) || mIsIntercepting;
    }

    @Override
    public void setIntercept(boolean intercept) {
        mIsIntercepting = intercept;
    }

    @Override
    public boolean onAnimatorTouchEvent(MotionEvent event) {
        return false;
    }

    public void setPanelView(ViewGroup panelView) {
        mPanelView = panelView;
    }

    public void setSystemUIContext(Context context) {
        mPluginContext = context;
    }

    public void setBasicCallback(PluginLockBasicManager.Callback callback) {
        mBasicCallback = callback;
    }

    final void setOverlayLayoutTouchConsumer(Consumer<OverlayEvent> consumer) {
        mOverlayLayoutTouchConsumer = consumer;
    }

    /**
     * Override point. The base returns a fresh empty list each time.
     */
    public List<View> getAnimatedViews() {
        return new ArrayList<>();
    }

    /**
     * Overridable defaults, with 0 for the mode and 45 for the angle.
     */
    public int getNonSwipeMode() {
        return 0;
    }

    public int getNonSwipeModeAngle() {
        return 45;
    }

    private int getViewPosition(ViewGroup vg) {
        int position = findQuickPanelView(vg);
        Logger2.debug(TAG, "getViewPositionFromPanel() [%s] [%d]", vg, position);
        return position;
    }

    /**
     * Finds notification_contents_root by resource name anywhere in the group, then returns the
     * index of the direct child that is that same view. If it is nested or absent, the result is
     * the child count. For example, with 3 children the result is 3, so the overlay is appended.
     */
    private int findQuickPanelView(ViewGroup viewGroup) {
        Resources systemUIResources = viewGroup.getResources();
        int viewCount = viewGroup.getChildCount();
        int quickPanelIndex = 0;
        View quickPanel = viewGroup
                .findViewById(systemUIResources.getIdentifier("notification_contents_root", "id",
                        "com.android.systemui"));

        while (quickPanelIndex < viewCount) {
            View view = viewGroup.getChildAt(quickPanelIndex);

            if (quickPanel == view) {
                break;
            } else {
                quickPanelIndex++;
            }
        }

        return quickPanelIndex;
    }

    /**
     * Exact class-name match on direct children only. Returns the child count when no child
     * matches.
     */
    private int findPanelView(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        int index = 0;

        while (index < count) {
            View view = viewGroup.getChildAt(index);
            String className = view.getClass().getName();

            if (className.equals("com.android.systemui.statusbar.phone.NotificationPanelView")) {
                break;
            } else {
                index++;
            }
        }

        return index;
    }

    /**
     * No-op while detached. Inserting at the index places the overlay before that child, so it
     * draws beneath it. The host then gets timeout on, biometrics off and view mode 1.
     */
    protected final void addOverlayLayout(ViewGroup overlay) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            if (sOverlayViewIndex == 0) {
                sOverlayViewIndex = getViewPosition(parent);
            }

            parent.addView(overlay, sOverlayViewIndex);
            mOverlayLayout = overlay;

            if (mBasicCallback != null) {
                try {
                    mBasicCallback.setTimeOut(true);
                    mBasicCallback.setBiometricRecognition(false);
                    mBasicCallback.setViewMode(1);
                } catch (Throwable e) {
                }
            }
        }
    }

    protected void closeOverlay() {
    }

    /**
     * Does nothing unless attached and an overlay was added. It then restores timeout off,
     * biometrics on and view mode 0, reversing addOverlayLayout.
     */
    protected final void hideOverlayLayout() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && mOverlayLayout != null) {
            parent.removeView(mOverlayLayout);

            if (mBasicCallback != null) {
                try {
                    Logger2.debug(TAG, "hideOverlayLayout() request default mode");
                    mBasicCallback.setTimeOut(false);
                    mBasicCallback.setBiometricRecognition(true);
                    mBasicCallback
                            .setViewMode(0);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Must hide first, because hideOverlayLayout needs the reference it is about to lose.
     */
    protected final void removeOverlayLayout() {
        hideOverlayLayout();
        mOverlayLayout = null;
    }

    /**
     * Only when the wallpaper style feature equals INFINITY, ignoring case. Adds the cover to the
     * grandparent at the panel class's index, and skips the add when it is already a child there.
     */
    protected final void addWallpaperCoverLayout(Context context) {
        if (!isWallpaperCoverRequired()) {
            return;
        }
        ViewGroup container = (ViewGroup) getParent();

        if (container != null) {
            ViewGroup root = (ViewGroup) container.getParent();

            if (mCoverLayout == null) {
                mCoverLayout = (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.layout_wallpaper_cover, null);
            }

            if (sCoverViewIndex == 0) {
                sCoverViewIndex = findPanelView(root);
            }

            if (mCoverLayout.getParent() != root) {
                root.addView(mCoverLayout, sCoverViewIndex);
            }
        }
    }

    /**
     * Leaves mCoverLayout set so a later add reuses the same view.
     */
    protected final void removeWallpaperCoverLayout() {
        if (!isWallpaperCoverRequired()) {
            return;
        }
        if (mCoverLayout != null) {
            ViewGroup container = (ViewGroup) getParent();

            if (container != null) {
                ViewGroup root = (ViewGroup) container.getParent();

                root.removeView(mCoverLayout);
            }
        }
    }

    @Override
    public void setFullscreenMode(boolean fullscreen) {
    }

    public void onLocalChanged() {
    }

    public void onThemeApplied() {
    }

    public void onDensityOrFontScaleChanged() {
    }

    public void onVisible() {
    }

    public void onDisabled() {
    }

    public void onEnabled() {
    }

    /**
     * Marks sleeping, returns the host to view mode 0, and stops the animator taking touches while
     * resetting its child views.
     */
    public void onStartedGoingToSleep(boolean isSecure) {
        mIsSleeping = true;

        if (mBasicCallback != null) {
            try {
                mBasicCallback.setViewMode(0);
            } catch (Throwable e) {
            }
        }

        if (mBaseAnimator != null) {
            mBaseAnimator.setTouchIgnored(true);
            mBaseAnimator.resetChildViewVI();
        }
    }

    /**
     * Clears the sleeping mark so the next onLocked can show the container again.
     */
    public void onStartedWakingUp() {
        mIsSleeping = false;

        mBaseAnimator.setTouchIgnored(false);
    }

    /**
     * mPluginContext must be set before attach. The unregister-then-register sequence keeps a
     * single registration across re-attaches. On the first attach the unregister throws
     * IllegalArgumentException, which is only logged.
     */
    @Override
    protected void onAttachedToWindow() {
        Logger2.debug(TAG, "onAttachedToWindow()");

        super.onAttachedToWindow();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("friends.intent.action.LOCATION_AUTHORITY");
        intentFilter.addAction("friends.intent.action.WEATHER_CAHNAGED");
        intentFilter.addAction("friends.intent.action.DISMISS_KEYGUARD");

        try {
            mPluginContext.unregisterReceiver(mCommonReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, e.toString());
        }

        // Only a sender holding the agent's signature permission reaches the receiver.
        mPluginContext.registerReceiver(mCommonReceiver, intentFilter,
                "com.samsung.android.mateagent.permission.LOCK_BROADCAST", null);
    }

    /**
     * Re-enables animator touches. It makes the container visible only when not sleeping, and a
     * lock arriving during sleep leaves visibility as it was.
     */
    public void onLocked() {
        mIsLocked = true;

        if (mBaseAnimator != null) {
            mBaseAnimator.setTouchIgnored(false);
        }

        if (!mIsSleeping) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The animator ignores touches for as long as the shade reports locked.
     */
    public final void onShadeLocked(boolean locked) {
        mBaseAnimator.setTouchIgnored(locked);
    }

    /**
     * Visibility changes here only when the host throws while switching to view mode 0. Then the
     * container becomes INVISIBLE. On success, or with no callback, it stays as it was.
     */
    public void onUnlocked() {
        mIsLocked = false;

        if (mBaseAnimator != null) {
            mBaseAnimator.setTouchIgnored(true);
        }

        if (mBasicCallback != null) {
            try {
                mBasicCallback.setViewMode(0);
            } catch (Throwable e) {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Any Throwable is swallowed, including an unregister with nothing registered.
     */
    public void onDestroy(boolean firstChanceGesture) {
        try {
            mPluginContext.unregisterReceiver(mCommonReceiver);
        } catch (Throwable ignore) {
        }
    }

    public void onNonSwipeEnded(BaseAnimatorQ.Direction direction) {
    }

    public void onQsChanged(float expansion) {
    }

    /**
     * Hook for subclasses. It receives the new lock wallpaper type.
     */
    public void onLockWallpaperChanged(int lockWallpaperType) {
    }

    public void onWeatherChanged(Bundle bundle) {
    }

    public void onDismissKeyguard(int wallpaperType) {
    }

    public void onKidsModeChanged(boolean enabled) {
    }

    public void onSemBackupStatusChanged(Bundle weather) {
    }

    public void onFolderStateChanged(boolean isOpen) {
    }

    public void resetBackupStatus() {
    }

    /**
     * Weather changes are handed to the shared app executor, so onWeatherChanged runs off the
     * receiving thread with the whole extras bundle. The logged weatherType defaults to -1.
     * Dismiss requests call onDismissKeyguard directly, using type 0 when the extra is missing.
     * Other registered actions are ignored.
     */
    private BroadcastReceiver mCommonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.debug(TAG, "onReceive : %s", action);

            switch (action) {
                case "friends.intent.action.WEATHER_CAHNAGED":
                    Logger2.debug(TAG, "ACTION_WEATHER_CHANGED : %d", intent.getIntExtra("weatherType", -1));

                    AppExecutors.getInstance().executor.execute(() -> onWeatherChanged(intent.getExtras()));

                    break;

                case "friends.intent.action.DISMISS_KEYGUARD":
                    int dismissType = intent.getIntExtra(
                            "friends.intent.extra.friendslockcontainer.DISMISS_KEYGUARD_TYPE",
                            0);
                    onDismissKeyguard(dismissType);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The feature value is read again on every call, not cached.
     */
    private boolean isWallpaperCoverRequired() {
        return SemFloatingFeature.getInstance()
                .getString("SEC_FLOATING_FEATURE_LOCKSCREEN_CONFIG_DEFAULT_WALLPAPER_STYLE")
                .equalsIgnoreCase("INFINITY");
    }

    /**
     * Override to define the touchable content area in screen coordinates. The base matches
     * nothing.
     */
    protected boolean isInContentArea(float px, float py) {
        return false;
    }

    /**
     * Kinds of event an overlay reports to mOverlayLayoutTouchConsumer.
     */
    enum OverlayEvent {
        USER_ACTIVITY,
        USER_ACTIVITY_MOVE,
        CLOSE
    }
}
