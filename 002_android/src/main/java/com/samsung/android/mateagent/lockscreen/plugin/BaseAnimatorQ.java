/*
 * Interprets touch gestures on a lock container and animates its child views in response.
 * onDispatchTouchEvent tracks each gesture from down to up. A plain swipe scales and fades the
 * views with distance. Past a radius based on screen size, the swipe reports UNLOCKED through the
 * consumer. A mode bitmask read from the container on each gesture can instead turn short drags,
 * taps and long presses into Direction values passed to the same consumer, while a long press with
 * no such mode fades the views and container out until release. Touch stays ignored until
 * setTouchIgnored(false), and the AnimatorSet fields are shared so each path can check or cancel
 * the others' animations.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;
import java.util.function.Consumer;

/**
 * This class is a common class for Friends Plugin on Q.
 * Supports dynamic lock widget touch handling and the related view animations.
 */
public class BaseAnimatorQ {
    private static final boolean DEBUG = false;
    private static final String TAG = "BaseAnimatorQ";
    private static final boolean DEBUG_TOUCH_PROCESS_TIME = false;
    private static final float ORIGINAL_SCALE = 1.0f;
    private static final float MIN_CLOCK_SCALE = 0.8f;
    private static final float TAP_ANIMATION_SCALE = 0.95f;
    private static final float FULL_SHRINK_SCALE = 0.95f;
    private static final float TRANSPARENT = 0.0f;
    private static final float OPAQUE = 1.0f;
    private static final long TAP_BOUNCE_IN_ANIM_DURATION = 150L;
    private static final long TAP_BOUNCE_OUT_ANIM_DURATION = 350L;
    private static final long RESTORE_ANIMATION_DURATION = 250L;
    private static final long FULL_SCREEN_FADE_IN_DURATION = 300L;
    private static final long FULL_SCREEN_FADE_OUT_DURATION = 150L;
    /**
     * Pixel distance in raw screen coordinates that a finger must pass on an axis before a
     * directional gesture is chosen; it is also subtracted from the swipe distance once a swipe is
     * chosen that way.
     */
    private static final int NON_SWIPE_THRESHOLD = 70;
    /**
     * Delay before either long-press callback fires after a down event; moving past the touch slop
     * or lifting the finger removes it first.
     */
    private static final long FULL_SCREEN_LONG_PRESS_DURATION = 500L; // ms
    private final Context mContext;
    private final UnlockManager mUnlockManager;
    private final int mTouchSlop;
    private final List<View> mAnimatingViews;
    private final BaseLockContainerQ mBaseLockContainer;
    private final int mAffordancePivotY;
    private final int mSwipeUnlockRadius;
    /**
     * Straight-line distance in pixels from the down point, recomputed on each move and used on
     * release to choose between tap, restore and unlock.
     */
    private double mDistance = 0;
    private boolean mIsTouching = false;
    private boolean mUnlockExecuted = false;
    /**
     * Starts true, so no gesture is handled until setTouchIgnored(false) is called.
     */
    private boolean mTouchIgnored = true;
    private float mTouchDownX;
    private float mTouchDownY;

    private final Interpolator mSineOut33 = new PathInterpolator(0.17f, 0.17f, 0.67f, 1.0f);
    private final Interpolator mSineIn33 = new PathInterpolator(0.33f, 0f, 0.83f, 0.83f);

    /**
     * Each method that starts one of these sets replaces it with a new instance, so isRunning()
     * checks refer to the latest set.
     */
    private AnimatorSet mRestoreAnimSet = new AnimatorSet();
    private AnimatorSet mTapAnimSet = new AnimatorSet();
    private AnimatorSet mTapRestoreAnimSet = new AnimatorSet();

    /**
     * Enabled tracks the requested full screen state; Shown is set only after the fade-out
     * finishes without being cancelled, and then move events are consumed without scaling views.
     */
    private boolean mIsFullScreenModeEnabled = false;
    private boolean mIsFullScreenModeShown = false;
    private AnimatorSet mFullScreenAnimSet = new AnimatorSet();

    private final Runnable mLongPressCallback = () -> setFullScreenMode(true);
    private final Runnable mLongPressNonSwipeCallback = () -> consumerLongTap();
    /**
     * Receives every reported Direction, including UNLOCKED from UnlockManager and LONG_TAP from
     * the long-press callback.
     */
    private final Consumer<Direction> mNonSwipeConsumer;
    private Direction mDirection = null;
    /**
     * Bitmask read from the container on each down: bits 0x1, 0x2, 0x4 and 0x8 allow LEFT, RIGHT,
     * UP and DOWN, 0x10 allows TAP, and 0x20 selects the LONG_TAP callback over full screen mode;
     * zero means plain swipe handling.
     */
    private int mNonSwipeMode = 0;
    /**
     * Set once LONG_TAP was reported, so the release of the same press is not also reported as
     * TAP.
     */
    private boolean mLongTapConsumed = false;

    /**
     * Constructor with context.
     *
     * @param context     context
     * @param lockView    lock touch container
     * @param consumer    consumer for non swipe direction.
     */
    public BaseAnimatorQ(Context context, BaseLockContainerQ lockView, Consumer<Direction> consumer) {
        mContext = context;
        mBaseLockContainer = lockView;
        // The container's list is kept by reference and iterated on every scale, alpha and
        // animation update.
        mAnimatingViews = lockView.getAnimatedViews();

        mUnlockManager = new UnlockManager();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Uses half the resource display height, while the unlock radius below uses the real
        // metrics of the default display.
        mAffordancePivotY = context.getResources().getDisplayMetrics().heightPixels / 2;
        mNonSwipeConsumer = consumer;

        // swipe radius ratio depends on the smaller screen dimension in inches: 0.3, 0.4 or 0.5.
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        // Physical length in inches of the shorter screen side, from pixel counts divided by the
        // per-axis dpi.
        float inches = Math.min(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        float radiusRatio;
        if (inches > 4.5f) {
            radiusRatio = 0.3f;
        } else if (inches > 3.5f) {
            radiusRatio = 0.4f;
        } else {
            radiusRatio = 0.5f;
        }
        // Example: 1080 by 2400 pixels at 400 dpi is 2.7 inches on the short side, so ratio 0.5
        // and a radius of 540 pixels; 1600 by 2560 at 280 dpi is about 5.7 inches, ratio 0.3,
        // radius 480.
        mSwipeUnlockRadius = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * radiusRatio);
    }

    /**
     * Returns the drag angle in degrees between -180 and 180; screen y grows downward, so upward
     * drags give negative angles, e.g. an offset of (20, -120) gives about -80.5.
     */
    private double getAngle(double startX, double startY, double endX, double endY) {
        return Math.atan2(endY - startY, endX - startX) * (180 / Math.PI);
    }

    /**
     * Maps an angle to one of four 90-degree sectors; exactly 45 or -45 goes to RIGHT and exactly
     * 135 or -135 to LEFT, because those checks come first. SWIPE is returned only when no range
     * matches.
     */
    private Direction getDirection(double angle) {

        if (angle >= 135 || angle <= -135) {
            return Direction.LEFT;
        } else if (angle >= -45 && angle <= 45) {
            return Direction.RIGHT;
        } else if (angle >= -135 && angle <= -45) {
            return Direction.UP;
        } else if (angle >= 45 && angle <= 135) {
            return Direction.DOWN;
        } else {
            return Direction.SWIPE;
        }
    }

    /**
     * Covers both stages of the tap bounce, since the restore set starts when the first set ends.
     */
    private boolean isTapAnimationRunning() {
        return mTapAnimSet.isRunning() || mTapRestoreAnimSet.isRunning();
    }

    private boolean isAnimationRunning() {
        return isTapAnimationRunning()
                || mFullScreenAnimSet.isRunning()
                || mRestoreAnimSet.isRunning();
    }

    /**
     * Centres the horizontal pivot and puts the vertical pivot half a display height from each
     * view's top, below it for views whose top is above the screen middle and above it otherwise,
     * so shrinking pulls upper views down and lower views up.
     */
    private void setChildViewPivot() {
        for (View v : mAnimatingViews) {
            v.setPivotX((float) (v.getWidth() / 2.0));
            v.setPivotY((v.getY()) > mAffordancePivotY ? -mAffordancePivotY : mAffordancePivotY);
        }
    }

    /**
     * Set touch ignored.
     *
     * @param ignored touch ignored
     */
    public void setTouchIgnored(boolean ignored) {
        Logger2.logFormat(TAG, "setTouchIgnored() %s", ignored);
        mTouchIgnored = ignored;
        if (ignored) {
            // If touch is ignored, make sure runnable is removed
            mBaseLockContainer.removeCallbacks(mLongPressCallback);
            mBaseLockContainer.removeCallbacks(mLongPressNonSwipeCallback);
        }
    }

    /**
     * Handle and dispatch touch event.
     *
     * @param ev MotionEvent
     * @return values from Viewgroup.dispatchTouchEvent()
     */
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        // While ignored, every event is returned as unhandled and no gesture state changes.
        if (mTouchIgnored) {
            return false;
        }
        // Masking strips the pointer index so secondary-pointer actions match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                mIsFullScreenModeShown = false;
                mDistance = 0;
                mTouchDownX = ev.getRawX();
                mTouchDownY = ev.getRawY();
                // Must run before the checks below, because they test the mode bitmask it reads
                // for this gesture.
                initDynamicLock();
                setChildViewPivot();
                // With bit 0x20 clear, a held press enables full screen mode; with it set, the
                // press reports LONG_TAP instead. Neither is posted while full screen mode is
                // active or still animating.
                if ((mNonSwipeMode & 0x20) == 0 && !mIsFullScreenModeEnabled && !mFullScreenAnimSet.isRunning()) {
                    printLog("down: register callback for native long tap");
                    mBaseLockContainer.postDelayed(mLongPressCallback, FULL_SCREEN_LONG_PRESS_DURATION);
                }
                if ((mNonSwipeMode & 0x20) == 32 && !mIsFullScreenModeEnabled && !mFullScreenAnimSet.isRunning()) {
                    printLog("down: register callback for non swipe long tap");
                    mBaseLockContainer.postDelayed(mLongPressNonSwipeCallback, FULL_SCREEN_LONG_PRESS_DURATION);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves after a release, or without a handled down, are not consumed.
                if (!mIsTouching) {
                    return false;
                }
                if (mIsFullScreenModeShown) {
                    // suppress non interactive mode after full screen mode shown
                    return true;
                }
                float newMoveX = ev.getRawX();
                float newMoveY = ev.getRawY();
                int diffX = (int) (newMoveX - mTouchDownX);
                int diffY = (int) (newMoveY - mTouchDownY);

                // Uses the integer-truncated offsets, e.g. (30, -40) gives 50.
                mDistance = Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));

                // Past the slop the gesture is a drag, so a pending long press must not fire.
                if (mTouchSlop < mDistance) {
                    mBaseLockContainer.removeCallbacks(mLongPressCallback);
                    mBaseLockContainer.removeCallbacks(mLongPressNonSwipeCallback);
                }

                if (mNonSwipeMode != 0) {
                    final int absDiffX = Math.abs(diffX);
                    final int absDiffY = Math.abs(diffY);
                    double angle = getAngle(mTouchDownX, mTouchDownY, newMoveX, newMoveY);
                    // Both offsets are still within 70 pixels of the down point.
                    if (absDiffX <= NON_SWIPE_THRESHOLD && absDiffY <= NON_SWIPE_THRESHOLD) {
                        // not moved yet
                        if ((mNonSwipeMode & 0x10) == 0x10) {
                            if (mDirection == null) {
                                printLog("move: tap");
                                mDirection = Direction.TAP;
                            }
                            return true;
                        }
                        printLog("move: ignore");
                        return false;
                    } else if (mDirection != null && mDirection != Direction.TAP) {
                        if (mDirection == Direction.SWIPE) {
                            // Lowers the distance fed to the scale and fade by 70 pixels, so only
                            // movement beyond the threshold counts.
                            mDistance -= NON_SWIPE_THRESHOLD; // offset the non swipe initial motion
                            updateChildViewVI(mDistance);
                        }
                        printLog("move final: " + mDirection.name());
                        return true;
                    } else {
                        // Example: down at (500, 1000) and a move to (520, 880) give offsets (20,
                        // -120) and an angle near -80.5, so UP is chosen if bit 0x4 is set and
                        // SWIPE otherwise. Any direction whose bit is not allowed falls through to
                        // SWIPE.
                        if((mNonSwipeMode & 0x1) != 0 && absDiffX > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.LEFT)) {
                            mDirection = Direction.LEFT;
                        } else if ((mNonSwipeMode & 0x2) != 0 && absDiffX > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.RIGHT)) {
                            mDirection = Direction.RIGHT;
                        } else if ((mNonSwipeMode & 0x4) != 0 && absDiffY > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.UP)) {
                            mDirection = Direction.UP;
                        } else if ((mNonSwipeMode & 0x8) != 0 && absDiffY > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.DOWN)) {
                            mDirection = Direction.DOWN;
                        } else {
                            mDirection = Direction.SWIPE;
                        }
                        printLog("move: " + mDirection.name());
                    }
                }

                // Reached with no mode set, where direction stays null, or on the move that first
                // picks SWIPE, which uses the distance without the 70-pixel offset.
                if (mDirection == null || mDirection == Direction.SWIPE) {
                    updateChildViewVI(mDistance);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Pending long presses are dropped on any release, so they fire only while a
                // finger stays down.
                mBaseLockContainer.removeCallbacks(mLongPressCallback);
                mBaseLockContainer.removeCallbacks(mLongPressNonSwipeCallback);
                // Releasing after a full-screen long press fades the views and container back in.
                if (mIsFullScreenModeEnabled) {
                    setFullScreenMode(false);
                }
                // A pointer-up or cancel always restores instead of unlocking, even past the
                // radius.
                boolean shouldRestore = mDistance <= mSwipeUnlockRadius
                        || action == MotionEvent.ACTION_POINTER_UP
                        || action == MotionEvent.ACTION_CANCEL;
                // While any animation runs, the release changes no views and reports nothing, but
                // the per-gesture state below is still cleared.
                if (!isAnimationRunning() && !mUnlockManager.isExecuted()) {
                    if (mDirection == null || mDirection == Direction.SWIPE) {
                        // With a 540-pixel radius, a release within the touch slop plays the tap
                        // bounce, one at 300 pixels restores, and one at 600 unlocks when the
                        // device is interactive and otherwise resets immediately.
                        if (mDistance < mTouchSlop) {
                            resetChildViewVI();
                            showTapAffordanceAnimation();
                        } else if (shouldRestore) {
                            restoreChildViewVI();
                        } else if (mUnlockManager.isPossible()) {
                            // The view reset after reporting UNLOCKED is delayed by 100 ms.
                            mUnlockManager.execute();
                            reset(true /* delayed */);
                        } else {
                            reset(false /* delayed */);
                        }
                    } else {
                        // The release point must still lie beyond the threshold in the chosen
                        // direction, so dragging back toward the start drops the gesture; e.g.
                        // LEFT from x 500 needs a release below x 430.
                        final float newUpX = ev.getRawX();
                        final float newUpY = ev.getRawY();
                        boolean isConsumed = false;
                        switch (mDirection) {
                            case LEFT:
                                if (mTouchDownX > newUpX + NON_SWIPE_THRESHOLD) {
                                    isConsumed = true;
                                }
                                break;
                            case RIGHT:
                                if (mTouchDownX + NON_SWIPE_THRESHOLD < newUpX) {
                                    isConsumed = true;
                                }
                                break;
                            case UP:
                                if (mTouchDownY > newUpY + NON_SWIPE_THRESHOLD) {
                                    isConsumed = true;
                                }
                                break;
                            case DOWN:
                                if (mTouchDownY + NON_SWIPE_THRESHOLD < newUpY) {
                                    isConsumed = true;
                                }
                                break;
                            case TAP:
                                // TAP is reported unless LONG_TAP was already reported during this
                                // press.
                                isConsumed = !mLongTapConsumed;
                                break;
                            default:
                                break;
                        }
                        printLog("up: " + mDirection.name() + ", mDistance " + mDistance + ", consume " + isConsumed);
                        if (isConsumed) {
                            mNonSwipeConsumer.accept(mDirection);
                        }
                    }
                }
                // Clears the mode and direction so the next down starts from a clean state.
                resetDynamicLock();
                mIsTouching = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            default:
                break;
        }

        return true;
    }

    /**
     * Maps drag distance linearly onto scale 1 down to 0.8 and alpha 1 down to 0 across the unlock
     * radius, clamped at both ends. With a 540-pixel radius, 270 pixels gives scale 0.9 and alpha
     * 0.5, and any distance from 540 up gives 0.8 and 0. It is skipped while an animation runs,
     * and with SUPPORT_ALPHA_SWIPE only alpha changes.
     */
    private void updateChildViewVI(double distance) {
        if (isAnimationRunning()) {
            return;
        }
        if (mUnlockExecuted) {
            return;
        }

        final float scale = Math.max(MIN_CLOCK_SCALE,
                Math.min(ORIGINAL_SCALE, (float) ((ORIGINAL_SCALE - MIN_CLOCK_SCALE) * ((mSwipeUnlockRadius - distance) / mSwipeUnlockRadius) + MIN_CLOCK_SCALE)));
        final float alpha = Math.max(TRANSPARENT,
                Math.min(OPAQUE, (float) ((OPAQUE - TRANSPARENT) * ((mSwipeUnlockRadius - distance) / mSwipeUnlockRadius) + TRANSPARENT)));

        for (View view : mAnimatingViews) {
            if (!FriendsPluginFeatures.SUPPORT_ALPHA_SWIPE) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
            view.setAlpha(alpha);
        }
    }

    /**
     * Animates every view from its current scale and alpha back to 1 over 250 ms; each
     * playTogether call adds to the same set, so all views move at once. It is skipped after an
     * unlock or during the tap bounce.
     */
    private void restoreChildViewVI() {
        if (mUnlockManager.isExecuted() || isTapAnimationRunning()) {
            Log.d(TAG, "restoreChildViewVI(): " + mUnlockManager.isExecuted());
            return;
        }
        mRestoreAnimSet = new AnimatorSet();
        mRestoreAnimSet.setDuration(RESTORE_ANIMATION_DURATION);
        mRestoreAnimSet.setInterpolator(mSineOut33);
        for (View view : mAnimatingViews) {
            if (!FriendsPluginFeatures.SUPPORT_ALPHA_SWIPE) {
                mRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(),
                        ORIGINAL_SCALE));
                mRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(),
                        ORIGINAL_SCALE));
            }
            mRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), OPAQUE));
        }
        mRestoreAnimSet.start();
    }

    /**
     * Snaps views back without animation; only views whose alpha is not exactly 1 are touched, so
     * an already opaque view keeps its current scale. A running full screen animation is also
     * cancelled.
     */
    public void resetChildViewVI() {
        for (View view : mAnimatingViews) {
            if (view.getAlpha() != OPAQUE) {
                view.setAlpha(OPAQUE);
                view.setScaleX(ORIGINAL_SCALE);
                view.setScaleY(ORIGINAL_SCALE);
            }
        }
        if (mFullScreenAnimSet.isRunning()) {
            mFullScreenAnimSet.cancel();
        }
    }

    /**
     * Runs a two-stage bounce: views scale to 0.95 over 150 ms, then back to scale and alpha 1
     * over 350 ms. The second set is created first so isTapAnimationRunning and setFullScreenMode
     * can see and cancel it. Its animators are added only when the first stage ends, starting from
     * the values reached then.
     */
    private void showTapAffordanceAnimation() {
        mTapRestoreAnimSet = new AnimatorSet();
        mTapRestoreAnimSet.setDuration(TAP_BOUNCE_OUT_ANIM_DURATION);
        mTapRestoreAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                resetChildViewVI();
            }
        });

        mTapAnimSet = new AnimatorSet();
        mTapAnimSet.setInterpolator(mSineOut33);
        mTapAnimSet.setDuration(TAP_BOUNCE_IN_ANIM_DURATION);
        for (View view : mAnimatingViews) {
            mTapAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(),
                    TAP_ANIMATION_SCALE));
            mTapAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(),
                    TAP_ANIMATION_SCALE));
        }
        mTapAnimSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet calls onAnimationEnd after onAnimationCancel, so this flag stops a
            // cancelled bounce from starting its second stage.
            private boolean tapAnimationCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                tapAnimationCancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tapAnimationCancelled = true;
                resetChildViewVI();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tapAnimationCancelled) {
                    return;
                }
                for (View view : mAnimatingViews) {
                    mTapRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(),
                            ORIGINAL_SCALE));
                    mTapRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(),
                            ORIGINAL_SCALE));
                    mTapRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(),
                            OPAQUE));
                }
                mTapRestoreAnimSet.start();
            }
        });
        mTapAnimSet.start();
    }

    /**
     * Called on each down: reads this gesture's mode from the container and clears the previous
     * direction and long-tap flag.
     */
    private void initDynamicLock() {
        mNonSwipeMode = mBaseLockContainer.getNonSwipeMode();
        mDirection = null;
        mLongTapConsumed = false;
        Log.d(TAG, String.format("mNonSwipeMode: 0x%08x", mNonSwipeMode));
    }

    private void resetDynamicLock() {
        mNonSwipeMode = 0;
        mDirection = null;
        mLongTapConsumed = false;
    }

    /**
     * Cancels the swipe and tap animations, then snaps views back through a new Handler on the
     * calling thread's looper, after 100 ms when delayed is true. It also clears the unlock flag
     * and the mode bitmask.
     */
    private void reset(boolean delayed) {
        mRestoreAnimSet.cancel();
        mTapAnimSet.cancel();
        mTapRestoreAnimSet.cancel();

        int delay = delayed ? 100 : 0;
        final Handler handler = new Handler();
        handler.postDelayed(this::resetChildViewVI, delay);

        mUnlockManager.reset();
        mNonSwipeMode = 0;
    }

    /**
     * Runs from the delayed callback while the finger is still down; reports LONG_TAP and sets the
     * flag so the release does not report TAP.
     */
    private void consumerLongTap() {
        printLog("consumerLongTap()");
        mLongTapConsumed = true;
        mNonSwipeConsumer.accept(Direction.LONG_TAP);
    }

    /**
     * Disabling is always allowed, enabling only while touch is handled. Enabling shrinks views to
     * 0.95 and fades them and the container to alpha 0 over 150 ms with mSineOut33. Disabling
     * returns them to 1 over 300 ms with mSineIn33. Running tap and full screen animations are
     * cancelled first.
     */
    private void setFullScreenMode(boolean enabled) {
        if (mTouchIgnored && enabled) {
            Log.w(TAG, "setFullScreenMode() ignored");
            return;
        }
        mIsFullScreenModeEnabled = enabled;
        Log.d(TAG, "setFullScreenMode enabled=" + enabled);

        if (isTapAnimationRunning()) {
            mTapAnimSet.cancel();
            mTapRestoreAnimSet.cancel();
        }
        if (mFullScreenAnimSet.isRunning()) {
            // The cancelled set's end listener runs here and sets the container alpha from the
            // already updated mIsFullScreenModeEnabled.
            mFullScreenAnimSet.cancel();
        }
        mFullScreenAnimSet = new AnimatorSet();
        mFullScreenAnimSet.setInterpolator(enabled ? mSineOut33 : mSineIn33);
        mFullScreenAnimSet.setDuration(enabled ? FULL_SCREEN_FADE_OUT_DURATION : FULL_SCREEN_FADE_IN_DURATION);
        mFullScreenAnimSet.addListener(new AnimatorListenerAdapter() {
            boolean isAnimationCanceled = false;
            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimationCanceled = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the field rather than enabled, so a set that ends after a later call
                // applies the latest requested state.
                final float alpha = mIsFullScreenModeEnabled ? TRANSPARENT : OPAQUE;
                mBaseLockContainer.setAlpha(alpha);
                if (!enabled || isAnimationCanceled) {
                    return;
                }
                // From here on, moves in this gesture are consumed without scaling the views.
                mIsFullScreenModeShown = true;
            }
        });
        float scale = enabled ? FULL_SHRINK_SCALE : ORIGINAL_SCALE;
        for (View view : mAnimatingViews) {
            if (!FriendsPluginFeatures.SUPPORT_ALPHA_SWIPE) {
                mFullScreenAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(),
                        scale));
                mFullScreenAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(),
                        scale));
            }
            mFullScreenAnimSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(),
                    enabled ? TRANSPARENT : OPAQUE));
        }
        mFullScreenAnimSet.playTogether(ObjectAnimator.ofFloat(mBaseLockContainer, View.ALPHA,
                mBaseLockContainer.getAlpha(), enabled ? TRANSPARENT : OPAQUE));
        mFullScreenAnimSet.start();
    }

    /**
     * Logs only when DEBUG is true; as declared it is false, so these calls print nothing.
     */
    private void printLog(String string) {
        if (DEBUG) {
            Log.d(TAG, string);
        }
    }

    /**
     * LEFT, RIGHT, UP, DOWN and TAP come from release handling, LONG_TAP from the long-press
     * callback, and UNLOCKED from UnlockManager.execute. SWIPE is used only internally for plain
     * drags and is never passed to the consumer.
     */
    public enum Direction {
        LEFT, RIGHT, UP, DOWN, TAP, LONG_TAP, SWIPE, UNLOCKED
    }

    /**
     * Inner class that uses the outer context and consumer; holds an executed flag that isExecuted
     * reads and reset clears.
     */
    class UnlockManager {
        private final PowerManager mPm;
        private boolean mIsExecuted = false;

        private UnlockManager() {
            mPm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }

        private boolean isExecuted() {
            return mIsExecuted;
        }

        private void reset() {
            mIsExecuted = false;
        }

        /**
         * Unlocking is allowed only while PowerManager reports the device as interactive.
         */
        private boolean isPossible() {
            return mPm.isInteractive();
        }

        /**
         * Reports UNLOCKED to the consumer when one was supplied.
         */
        private void execute() {
            if (mNonSwipeConsumer != null) {
                mNonSwipeConsumer.accept(Direction.UNLOCKED);
            }
        }
    }
}
