/*
 * Turns raw touch events on a lock container into visual feedback and gesture or unlock callbacks.
 * onDispatchTouchEvent measures how far the finger has moved from its down point and scales and
 * fades the container's animated views as it drags. On release it restores the views, plays a tap
 * bounce, or reports UNLOCKED through the consumer when the drag passed the swipe radius and the
 * screen is interactive. A non-swipe bit mask, read from the container at each ACTION_DOWN, can
 * instead turn short drags into LEFT, RIGHT, UP, DOWN or TAP callbacks. A held press posts either
 * a full screen fade-out or a LONG_TAP callback, and the shared AnimatorSet fields are checked
 * with isRunning so the phases do not overlap.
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

public class BaseAnimatorP {
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_TOUCH_PROCESS_TIME = false;
    private static final String TAG = "BaseAnimatorP";
    private static final long FULL_SCREEN_FADE_IN_DURATION = 300;
    private static final long FULL_SCREEN_FADE_OUT_DURATION = 150;
    private static final long FULL_SCREEN_LONG_PRESS_DURATION = 500;
    private static final long RESTORE_ANIMATION_DURATION = 250;
    private static final long TAP_BOUNCE_OUT_ANIM_DURATION = 350;
    private static final long TAP_BOUNCE_IN_ANIM_DURATION = 150;
    private static final float FULL_SHRINK_SCALE = 0.95f;
    private static final float MIN_CLOCK_SCALE = 0.8f;
    private static final float ORIGINAL_SCALE = 1.0f;
    private static final float TAP_ANIMATION_SCALE = 0.95f;
    private static final float TRANSPARENT = 0.0f;
    private static final float OPAQUE = 1.0f;
    /**
     * Raw pixel distance, not scaled for density, that a drag must exceed on one axis before a
     * non-swipe direction is chosen; a continuing SWIPE also has it subtracted from mDistance.
     */
    private static final int NON_SWIPE_THRESHOLD = 70;
    private final Context mContext;
    private final BaseLockContainerP mBaseLockContainer;
    private final List<View> mAnimatingViews;
    private final UnlockManager mUnlockManager;
    private final int mTouchSlop;
    /**
     * Pixel distance past which a release unlocks; it is also the denominator that maps drag
     * distance to scale and alpha.
     */
    private final int mSwipeUnlockRadius;
    /**
     * Half the display height taken from the resource display metrics, unlike the real metrics
     * used for the radius; setChildViewPivot uses it as the pivot line.
     */
    private final int mAffordancePivotY;
    /**
     * Straight-line distance in pixels from the down point; it is zeroed on ACTION_DOWN and
     * recomputed on every move.
     */
    private double mDistance = 0.0f;
    private boolean mIsTouching = false;
    private boolean mUnlockExecuted = false;
    /**
     * Starts true, so every event is dropped until setTouchIgnored(false) is called.
     */
    private boolean mTouchIgnored = true;
    private float mTouchDownX;
    private float mTouchDownY;
    private final Interpolator mSineOut33 = new PathInterpolator(0.17f, 0.17f, 0.67f, 1.0f);
    private final Interpolator mSineIn33 = new PathInterpolator(0.33f, 0.0f, 0.83f, 0.83f);
    /**
     * The sets start empty and are replaced each time an animation is built, so isRunning and
     * cancel always act on the latest one.
     */
    private AnimatorSet mRestoreAnimSet = new AnimatorSet();
    private AnimatorSet mTapAnimSet = new AnimatorSet();
    private AnimatorSet mTapRestoreAnimSet = new AnimatorSet();
    /**
     * Enabled is set as soon as a fade starts; Shown becomes true only when an enabling fade ends
     * without being cancelled.
     */
    private boolean mIsFullScreenModeEnabled = false;
    private boolean mIsFullScreenModeShown = false;
    private AnimatorSet mFullScreenAnimSet = new AnimatorSet();
    /**
     * Receives the chosen direction on release, LONG_TAP from the long-press runnable, and
     * UNLOCKED from UnlockManager.
     */
    private final Consumer<Direction> mNonSwipeConsumer;
    /**
     * Both runnables are posted on the container at ACTION_DOWN and removed on release or once a
     * move passes the touch slop.
     */
    private final Runnable mLongPressCallback = () -> setFullScreenMode(true);
    private final Runnable mLongPressNonSwipeCallback = () -> consumerLongTap();
    public enum Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN,
        TAP,
        LONG_TAP,
        SWIPE,
        UNLOCKED,
    }
    /**
     * Stays null until a move decides it; SWIPE means the gesture falls back to normal drag
     * scaling.
     */
    private Direction mDirection = null;
    /**
     * Bit mask read at each down: 1, 2, 4 and 8 allow LEFT, RIGHT, UP and DOWN, 0x10 allows TAP,
     * and 0x20 swaps the full screen long press for a LONG_TAP callback. Zero keeps plain swipe
     * behaviour.
     */
    private int mNonSwipeMode = 0;
    /**
     * Set when LONG_TAP has been sent, so that the release does not also report TAP.
     */
    private boolean mLongTapConsumed = false;

    public BaseAnimatorP(final Context context, BaseLockContainerP container, Consumer<Direction> nonSwipeConsumer) {
        mContext = context;
        mBaseLockContainer = container;
        mAnimatingViews = container.getAnimatedViews();
        mUnlockManager = new UnlockManager();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Pivot line for scaling, taken as half the screen height.
        mAffordancePivotY = context.getResources().getDisplayMetrics().heightPixels / 2;

        mNonSwipeConsumer = nonSwipeConsumer;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // Dividing pixels by dots per inch gives the physical size in inches, and the shorter side
        // is kept.
        float minScreenSize = Math.min(displayMetrics.widthPixels / displayMetrics.xdpi, displayMetrics.heightPixels / displayMetrics.ydpi);
        float dragRatio;

        // Larger screens need a smaller share of their short side. For example, 1080 px at 400
        // xdpi is 2.7 inches, which gives a ratio of 0.5 and a radius of 540 px.
        if (minScreenSize > 4.5) {
            dragRatio = 0.3f;
        } else if (minScreenSize > 3.5) {
            dragRatio = 0.4f;
        } else {
            dragRatio = 0.5f;
        }

        int minLength = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mSwipeUnlockRadius = (int) (minLength * dragRatio);
    }

    /**
     * Returns false when touches are ignored or a move is left unclaimed; otherwise it returns
     * true and consumes the event.
     */
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so a second finger lifting matches
        // ACTION_POINTER_UP here.
        int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;

        if (mTouchIgnored) {
            return false;
        }

        switch (actionMasked) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Releasing before 500 ms cancels the pending long press so it never fires.
                mBaseLockContainer.removeCallbacks(mLongPressCallback);
                mBaseLockContainer.removeCallbacks(mLongPressNonSwipeCallback);

                // Any release that ends a full screen press fades the views back in.
                if (mIsFullScreenModeEnabled) {
                    setFullScreenMode(false);
                }

                // Lifting a second finger or a cancel always restores the views, whatever the
                // distance; otherwise restoring needs a distance within the radius.
                boolean shouldRestore = (mDistance <= mSwipeUnlockRadius) || (actionMasked == MotionEvent.ACTION_POINTER_UP) || (actionMasked == MotionEvent.ACTION_CANCEL);

                // No decision is made while an animation is still playing, so a release during a
                // bounce or fade only clears the gesture state.
                if (!isAnimationRunning() && !mUnlockManager.isExecuted()) {
                    boolean unlockDecision = false;

                    if (mDirection != null && mDirection != Direction.SWIPE) {
                        final float eventRawX = ev.getRawX();
                        final float eventRawY = ev.getRawY();

                        switch (mDirection) {
                            case LEFT:
                                // Example: down at x=500 and release at x=429 gives 500 > 499, so
                                // LEFT is reported. At x=430 it is not reported.
                                unlockDecision = (mTouchDownX) > (eventRawX + NON_SWIPE_THRESHOLD);
                                break;
                            case RIGHT:
                                unlockDecision = (mTouchDownX) + NON_SWIPE_THRESHOLD < eventRawX;
                                break;
                            case UP:
                                unlockDecision = (mTouchDownY) > (eventRawY + NON_SWIPE_THRESHOLD);
                                break;
                            case DOWN:
                                unlockDecision = (mTouchDownY) + NON_SWIPE_THRESHOLD < eventRawY;
                                break;
                            case TAP:
                                // If long tap is consumed, skip to notify tap to lock plugin.
                                unlockDecision = !mLongTapConsumed;
                                break;
                            default:
                                break;
                        }

                        printLog("up: " + mDirection.name() + ", mDistance " + mDistance + ", consume " + unlockDecision);
                        if (unlockDecision) {
                            mNonSwipeConsumer.accept(mDirection);
                        }

                    } else if (mDistance < mTouchSlop) {
                        resetChildViewVI();
                        showTapAffordanceAnimation();
                    } else if (shouldRestore) {
                        restoreChildViewVI();
                    } else {
                        // Unlock is reported only while the screen is interactive. reset(true)
                        // then delays the visual reset by 100 ms.
                        if (mUnlockManager.isPossible()) {
                            mUnlockManager.execute();
                            reset(true);
                        } else {
                            reset(false);
                        }
                    }
                }
                // Clears the per-gesture mode, direction and long-tap flag after every release,
                // whether or not a callback was sent.
                resetDynamicLock();
                mIsTouching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                mIsFullScreenModeShown = false;
                mDistance = 0.0f;
                mTouchDownX = ev.getRawX();
                mTouchDownY = ev.getRawY();

                // The mask must be read before the long press is scheduled, because bit 0x20
                // decides which runnable is posted.
                initDynamicLock();
                setChildViewPivot();

                // Native long tap is used only while the non-swipe long tap bit (0x20) is clear.
                if (((mNonSwipeMode & 0x20) == 0) && !mIsFullScreenModeEnabled && !mFullScreenAnimSet.isRunning()) {
                    printLog("down: register callback for native long tap");
                    // Posting on the container lets the removeCallbacks calls on the same
                    // container cancel it.
                    mBaseLockContainer.postDelayed(mLongPressCallback, FULL_SCREEN_LONG_PRESS_DURATION);
                }

                // The two conditions differ only in bit 0x20, so at most one long-press runnable
                // is posted per down.
                if (((mNonSwipeMode & 0x20) == 0x20) && !mIsFullScreenModeEnabled && !mFullScreenAnimSet.isRunning()) {
                    printLog("down: register callback for non swipe long tap");
                    mBaseLockContainer.postDelayed(mLongPressNonSwipeCallback, FULL_SCREEN_LONG_PRESS_DURATION);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive without a recorded down are not consumed.
                if (!mIsTouching) {
                    return false;
                }
                // If full screen mode is confirmed, skip to move.
                if (mIsFullScreenModeShown) {
                    return true;
                }
                final float moveRawX = ev.getRawX();
                final float moveRawY = ev.getRawY();
                final int diffX = (int) (moveRawX - mTouchDownX);
                final int diffY = (int) (moveRawY - mTouchDownY);
                // Example: a move of 30 px right and 40 px down gives a distance of 50.
                mDistance = Math.sqrt(Math.pow(diffX, 2.0f) + Math.pow(diffY, 2.0f));

                // Once the finger is clearly moving, a press no longer counts as a long press.
                if (mTouchSlop < mDistance) {
                    mBaseLockContainer.removeCallbacks(mLongPressCallback);
                    mBaseLockContainer.removeCallbacks(mLongPressNonSwipeCallback);
                }

                if (mNonSwipeMode != 0) {
                    final int absDiffX = Math.abs(diffX);
                    final int absDiffY = Math.abs(diffY);
                    // Angle in degrees from the down point; screen y grows downward, so positive
                    // angles point down.
                    final double angle = getAngle(mTouchDownX, mTouchDownY, moveRawX, moveRawY);
                    if (absDiffX > NON_SWIPE_THRESHOLD || absDiffY > NON_SWIPE_THRESHOLD) {
                        if (mDirection != null && mDirection != Direction.TAP) {
                            // Direction is already decided; a swipe keeps updating past the threshold.
                            if (mDirection == Direction.SWIPE) {
                                // mDistance is rebuilt on every move, so the subtraction is not
                                // cumulative. A drag of 120 px scales as 50 px, and because
                                // release reads this value, unlocking needs the radius plus 70.
                                mDistance -= NON_SWIPE_THRESHOLD;
                                updateChildViewVI(mDistance);
                            }
                            printLog("move final: " + mDirection.name());
                            return true;
                        }
                        // A disallowed direction, or one whose axis has not passed the threshold,
                        // falls through to SWIPE. The first move past the threshold fixes the
                        // direction for the rest of the gesture, except that a TAP can still be
                        // replaced.
                        if ((mNonSwipeMode & 1) != 0 && absDiffX > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.LEFT)) {
                            mDirection = Direction.LEFT;
                        } else if ((mNonSwipeMode & 2) != 0 && absDiffX > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.RIGHT)) {
                            mDirection = Direction.RIGHT;
                        } else if ((mNonSwipeMode & 4) != 0 && absDiffY > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.UP)) {
                            mDirection = Direction.UP;
                        } else if ((mNonSwipeMode & 8) != 0 && absDiffY > NON_SWIPE_THRESHOLD && getDirection(angle).equals(Direction.DOWN)) {
                            mDirection = Direction.DOWN;
                        } else {
                            mDirection = Direction.SWIPE;
                        }
                        printLog("move: " + mDirection.name());
                    } else {
                        // Inside the threshold with the tap bit set, the gesture is marked TAP
                        // once and scaling is skipped. Without the bit, the move is returned
                        // unconsumed and the views are left untouched.
                        if ((mNonSwipeMode & 0x10) == 0x10) {
                            if (mDirection == null) {
                                printLog("move: tap");
                                mDirection = Direction.TAP;
                            }
                            return true;
                        } else {
                            printLog("move: ignore");
                            return false;
                        }
                    }
                }

                // A fixed non-swipe direction keeps the views unscaled.
                if (mDirection != null && mDirection != Direction.SWIPE) {
                    return true;
                }

                // Reached with mDirection null when the mask is zero, or with SWIPE.
                updateChildViewVI(mDistance);
                break;
            default:
                break;
        }
        return true;
    }

    private double getAngle(double touchDownX, double touchDownY, double moveRawX, double moveRawY) {
        // atan2 returns radians in -pi..pi, and multiplying by 180/pi converts them to degrees,
        // with 0 pointing right.
        double angle = Math.atan2((moveRawY - touchDownY), (moveRawX - touchDownX)) * (180 / Math.PI);
        return angle;
    }

    private Direction getDirection(double angle) {
        // Boundary angles go to the first matching branch: 135 and -135 give LEFT, while 45 and
        // -45 give RIGHT.
        if (angle >= 135 || angle <= -135) {
            return Direction.LEFT;
        } else if (angle >= -45 && angle <= 45) {
            return Direction.RIGHT;
        } else if (angle >= -135 && angle <= -45) {
            return Direction.UP;
        } else if (angle >= 45 && angle <= 135) {
            return Direction.DOWN;
        }

        return Direction.SWIPE;
    }

    private boolean isTapAnimationRunning() {
        return mTapAnimSet.isRunning() || mTapRestoreAnimSet.isRunning();
    }

    private boolean isAnimationRunning() {
        // Gates drag scaling and release decisions so they never fight a running tap, restore or
        // full screen animation.
        return isTapAnimationRunning() || mFullScreenAnimSet.isRunning() || mRestoreAnimSet.isRunning();
    }

    private void setChildViewPivot() {
        for (View v : mAnimatingViews) {
            // Pivot X is the view's horizontal centre.
            v.setPivotX(v.getWidth() / 2.0f);
            // Views placed below the pivot line are resized with pivot Y set negative.
            boolean isBelowPivot = (v.getY() > mAffordancePivotY);
            v.setPivotY(isBelowPivot ? -mAffordancePivotY : mAffordancePivotY);
        }
    }

    /**
     * This method to set property for ignoring.
     * @param touchIgnored set true if want to ignore.
     */
    public void setTouchIgnored(boolean touchIgnored) {
        Logger2.log(TAG, "setTouchIgnored() %s", touchIgnored);
        mTouchIgnored = touchIgnored;
    }

    /**
     * This method animates child View
     * scaleX/scaleY/alpha value for Visual Indication.
     *
     * @param distance the distance that the user swiped.
     */

    private void updateChildViewVI(double distance) {
        // Dragging has no visual effect while any animation runs, so a restore or bounce finishes
        // undisturbed.
        if (isAnimationRunning() || mUnlockExecuted) {
            return;
        }

        // Linear map from distance 0 to scale 1.0, down to 0.8 at the radius. Example: with radius
        // 540 and distance 270, (0.5 × 0.2) + 0.8 = 0.9.
        float childViewScale = (float) (((mSwipeUnlockRadius - distance) / mSwipeUnlockRadius * (OPAQUE - MIN_CLOCK_SCALE))
                + MIN_CLOCK_SCALE);
        float scale = Math.max(MIN_CLOCK_SCALE,
                Math.min(OPAQUE, childViewScale));

        // The same ratio mapped onto alpha from 1 to 0, so distance 270 of 540 gives 0.5. Beyond
        // the radius the clamps hold scale at 0.8 and alpha at 0.
        float translate = (float) (((mSwipeUnlockRadius - distance) / mSwipeUnlockRadius
                * (OPAQUE - TRANSPARENT)) + TRANSPARENT);
        float alpha = Math.max(TRANSPARENT, Math.min(OPAQUE, translate));

        for (View v : mAnimatingViews) {
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setAlpha(alpha);
        }
    }

    /**
     * This method restores child View's alpha/scaleX/scaleY value for Visual Indication.
     *
     */
    private void restoreChildViewVI() {
        // A running tap bounce is left alone so that the restore does not override it.
        if (mUnlockManager.isExecuted() || isTapAnimationRunning()) {
            Log.d(TAG, "restoreChildViewVI(): " + mUnlockManager.isExecuted());
            return;
        }

        // A fresh set is built each time, so earlier children are never replayed.
        mRestoreAnimSet = new AnimatorSet();
        mRestoreAnimSet.setDuration(RESTORE_ANIMATION_DURATION);
        mRestoreAnimSet.setInterpolator(mSineOut33);

        for (View v : mAnimatingViews) {
            // Each animation starts from the view's current value, so the restore continues
            // smoothly from wherever the drag left it. ORIGINAL_SCALE doubles as full alpha.
            mRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.SCALE_X, v.getScaleX(),
                    ORIGINAL_SCALE));
            mRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.SCALE_Y, v.getScaleY(),
                    ORIGINAL_SCALE));
            mRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.ALPHA, v.getAlpha(),
                    ORIGINAL_SCALE));
        }
        mRestoreAnimSet.start();
    }

    /** This method resets scale/alpha of the animating views. */
    public void resetChildViewVI() {
        for (View v : mAnimatingViews) {
            // Scale is reset only when alpha differs from 1, and then together with it.
            if (v.getAlpha() != 1.0f) {
                v.setAlpha(ORIGINAL_SCALE);
                v.setScaleX(ORIGINAL_SCALE);
                v.setScaleY(ORIGINAL_SCALE);
            }
        }

        if (mFullScreenAnimSet.isRunning()) {
            // Cancelling triggers that set's end listener, which snaps the container alpha to
            // match mIsFullScreenModeEnabled.
            mFullScreenAnimSet.cancel();
        }
    }

    /**
     * This method animates child View's scaleX/scaleY value for Visual Indication.
     */
    private void showTapAffordanceAnimation() {
        // Two-stage bounce: the views shrink to 0.95 over 150 ms, then return to 1 over 350 ms.
        // The return set is created empty here and filled only when the first stage ends, so it
        // starts from the scale reached at that moment.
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

        for (View v : mAnimatingViews) {
            mTapAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.SCALE_X, v.getScaleX(),
                    TAP_ANIMATION_SCALE));
            mTapAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.SCALE_Y, v.getScaleY(),
                    TAP_ANIMATION_SCALE));
        }

        mTapAnimSet.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel, so this flag stops the return
            // stage from starting after a cancel.
            private boolean tapAnimationCancelled = false;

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

                for (View v : mAnimatingViews) {
                    mTapRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.SCALE_X,
                            v.getScaleX(),
                            ORIGINAL_SCALE));
                    mTapRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.SCALE_Y,
                            v.getScaleY(),
                            ORIGINAL_SCALE));
                    mTapRestoreAnimSet.playTogether(ObjectAnimator.ofFloat(v, View.ALPHA,
                            v.getAlpha(),
                            ORIGINAL_SCALE));
                }
                mTapRestoreAnimSet.start();
            }
        });
        mTapAnimSet.start();
    }

    private void initDynamicLock() {
        // Runs at each down so every gesture uses the container's current mask and starts with no
        // direction and no long tap.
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

    private void printLog(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    /**
     * Reset child view's VI and state.
     *
     * @param isUnlocked unlock status
     */
    private void reset(boolean isUnlocked) {
        // Stops any restore or bounce so the delayed reset is not overwritten by a running
        // animator.
        mRestoreAnimSet.cancel();
        mTapAnimSet.cancel();
        mTapRestoreAnimSet.cancel();
        int delay = isUnlocked ? 100 : 0;
        // new Handler() binds to the calling thread's looper. After an unlock the views are reset
        // 100 ms later; otherwise the reset is posted with no delay.
        new Handler().postDelayed(() -> {
            resetChildViewVI();
        }, delay);

        mUnlockManager.reset();
        mNonSwipeMode = 0;
    }

    private void consumerLongTap() {
        printLog("consumerLongTap()");
        // Set before the callback, so a release that follows skips the TAP report.
        mLongTapConsumed = true;
        mNonSwipeConsumer.accept(Direction.LONG_TAP);
    }

    private void setFullScreenMode(boolean enabled) {
        // The flag is updated before any cancel, so the end listener of a cancelled earlier set
        // already sees the new state.
        mIsFullScreenModeEnabled = enabled;
        Log.d(TAG, "setFullScreenMode enabled=" + enabled);
        if (isTapAnimationRunning()) {
            mTapAnimSet.cancel();
            mTapRestoreAnimSet.cancel();
        }
        if (mFullScreenAnimSet.isRunning()) {
            mFullScreenAnimSet.cancel();
        }

        mFullScreenAnimSet = new AnimatorSet();
        // Enabling uses the 150 ms sine-out fade to 0.95 scale and transparent; disabling uses the
        // 300 ms sine-in fade back to full scale and opaque.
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
                // The container alpha is set to its final value on both normal end and cancel,
                // because Animator calls onAnimationEnd in both cases.
                float alpha = mIsFullScreenModeEnabled ? TRANSPARENT : OPAQUE;
                mBaseLockContainer.setAlpha(alpha);

                // Only an enabling fade that was not cancelled marks the mode as shown, which then
                // makes onDispatchTouchEvent swallow moves.
                if (enabled && !isAnimationCanceled) {
                    mIsFullScreenModeShown = true;
                }
            }
        });

        float scale = enabled ? FULL_SHRINK_SCALE : ORIGINAL_SCALE;
        for (View v : mAnimatingViews) {
            mFullScreenAnimSet.playTogether(
                    ObjectAnimator.ofFloat(v, View.SCALE_X, v.getScaleX(), scale));
            mFullScreenAnimSet.playTogether(
                    ObjectAnimator.ofFloat(v, View.SCALE_Y, v.getScaleY(), scale));
            mFullScreenAnimSet.playTogether(
                    ObjectAnimator.ofFloat(v, View.ALPHA, v.getAlpha(), enabled ? TRANSPARENT : OPAQUE));
        }
        // The container's own alpha is faded together with its children.
        mFullScreenAnimSet.playTogether(ObjectAnimator.ofFloat(mBaseLockContainer, View.ALPHA, mBaseLockContainer.getAlpha(), enabled ? TRANSPARENT : OPAQUE));

        mFullScreenAnimSet.start();
    }

    /**
     * Inner class that uses the outer context and consumer to decide whether a release may unlock
     * and to report it.
     */
    class UnlockManager {
        private boolean mIsExecuted = false;
        /**
         * The outer constructor assigns mContext before creating this object, so this initializer
         * sees the context.
         */
        private final PowerManager mPm = (PowerManager) mContext.getSystemService(Context
                .POWER_SERVICE);

        private UnlockManager() {
        }

        private boolean isExecuted() {
            return mIsExecuted;
        }

        private void reset() {
            mIsExecuted = false;
        }

        private boolean isPossible() {
            // An unlock is possible only while the screen is interactive.
            return mPm.isInteractive();
        }

        private void execute() {
            // UNLOCKED goes through the same consumer as the non-swipe directions.
            if (mNonSwipeConsumer != null) {
                mNonSwipeConsumer.accept(Direction.UNLOCKED);
            }
        }
    }
}
