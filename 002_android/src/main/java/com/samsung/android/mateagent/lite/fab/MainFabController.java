/*
 * Drives the floating button from touches on its main container. A press schedules a long press
 * that opens the remove box, and a drag moves the window and highlights the remove box when the
 * finger is over it. On release it launches SplashActivity for a tap, asks the host to finish when
 * the button is dropped on the remove box, or animates the button to the nearest side edge, with a
 * fling carrying it further. Position lives in the host's shared window layout params with x
 * measured from the right edge; the service also reads lastPosition, snappedRight and the screen
 * size on rotation.
 */
package com.samsung.android.mateagent.lite.fab;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.lite.presentation.splash.SplashActivity;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;

public final class MainFabController implements View.OnTouchListener {
    /**
     * Screen size in pixels from the current display metrics; the service refreshes it on
     * rotation.
     */
    int screenHeight;
    int screenWidth;
    /**
     * Button position at the start of the current drag, and also the base the service rescales on
     * rotation.
     */
    Point lastPosition = new Point();

    /**
     * Which side the button last snapped to; it starts true to match the initial x = 0.
     */
    boolean snappedRight = true;
    int statusBarHeight;

    private Handler mHandler = new Handler();
    /**
     * Raw screen coordinates of the ACTION_DOWN that started the drag.
     */
    private Point touchDownPoint = new Point();
    /**
     * Half the button size, taken from the view when the controller is built.
     */
    private Point touchOffset = new Point();

    FabContract.Host host;
    FrameLayout mainFabView;
    Configuration configuration;
    WindowManager.LayoutParams layoutParams;

    private FrameLayout mainContainer;
    private Context mContext;
    private RemoveBoxController removeBoxController;

    /**
     * Set once the finger has travelled past the touch threshold. It decides tap versus drag on
     * release and is reset at the end of each gesture.
     */
    private boolean isMinimizeMoved;
    private final Logger mLogUtil;
    private FlingTracker velocityTracker;

    private AccessoryData mAccessoryData;

    /**
     * Opens the remove box. It is posted 500 ms after ACTION_DOWN and removed only on ACTION_UP or
     * ACTION_CANCEL, so it fires on any hold of that length, whether the finger is dragging or
     * not.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            RemoveBoxController controller = removeBoxController;
            Logger.verbose("lite_LiteFabRemoveBoxController", "open()");
            int openDelay = 0;

            LiteFabRemoveBoxLayout layout = controller.removeBoxLayout;
            // Cancels both a running animator and any box animation. A cancelled
            // ViewPropertyAnimator skips its withEndAction, so a close still in flight cannot hide
            // the box that was just reopened.
            if (layout.currentAnimator != null && layout.currentAnimator.isRunning()) {
                layout.currentAnimator.cancel();
            }
            layout.boxView.animate().cancel();
            controller.removeBoxLayout.initialize();
            controller.removeBoxLayout.setAlpha(1.0f);
            controller.removeBoxLayout.setVisibility(View.VISIBLE);

            layout = controller.removeBoxLayout;
            // The background grows from 60% to full size while fading in, and the box scales up
            // from nothing, both over 333 ms.
            final float FEEDBACK_SCALE = 0.6f;
            layout.backgroundView.setScaleX(FEEDBACK_SCALE);
            layout.backgroundView.setScaleY(FEEDBACK_SCALE);
            layout.backgroundView.setAlpha(0.0f);

            layout.backgroundView.animate().cancel();
            layout.backgroundView.animate()
                    .scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                    .setDuration(333).setStartDelay(openDelay)
                    .setInterpolator(FabInterpolators.easeOutSharp).withLayer()
                    .start();

            layout = controller.removeBoxLayout;
            layout.boxView.setScaleX(0);
            layout.boxView.setScaleY(0);

            layout.boxView.animate().cancel();
            layout.boxView.animate()
                    .scaleX(1.0f).scaleY(1.0f)
                    .setDuration(333).setStartDelay(openDelay)
                    .setInterpolator(FabInterpolators.easeOutSharp).withLayer()
                    .start();
        }
    };

    /**
     * Needs the host's window already added: it takes the shared layout params, places the button
     * at the top right (x = 0, y = status bar height) and moves the window at once.
     */
    public MainFabController(Context context, FabContract.Host host, FrameLayout mainFabView,
                             RemoveBoxController removeBoxController, Logger mLogUtil, AccessoryData mAccessoryData) {
        mContext = context;
        this.mLogUtil = mLogUtil;
        this.host = host;
        this.mAccessoryData = mAccessoryData;
        this.mainFabView = mainFabView;
        mainContainer = mainFabView.findViewById(R.id.main_fab_main_container);
        this.removeBoxController = removeBoxController;
        velocityTracker = new FlingTracker(mContext);
        layoutParams = this.host.getLayoutParams();

        updateScreenWidth();
        updateScreenHeight();

        statusBarHeight = this.host.getStatusBarHeight();
        mainContainer.setOnTouchListener(this);

        touchOffset.x = mainFabView.getWidth() / 2;
        touchOffset.y = mainFabView.getHeight() / 2;

        configuration = new Configuration(mContext.getResources().getConfiguration());
        layoutParams.x = 0;
        layoutParams.y = this.host.getStatusBarHeight();

        this.host.updateLayout(mainFabView, layoutParams);

        // Entry animation from 60% scale and invisible to the idle look of 80% scale at 70% alpha,
        // which each gesture returns to on release.
        mainFabView.setVisibility(View.VISIBLE);
        mainFabView.setScaleX(0.6f);
        mainFabView.setScaleY(0.6f);
        mainFabView.setAlpha(0.0f);
        mainFabView.animate().cancel();
        mainFabView.animate()
                .scaleX(0.8f).scaleY(0.8f)
                .alpha(0.7f)
                .setDuration(500)
                .setStartDelay(0)
                .setInterpolator(FabInterpolators.easeOutSharp).withLayer()
                .start();
    }

    public final void updateScreenWidth() {
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        Logger.verbose("lite_LiteFabController", "setScreenWidth " + screenWidth);
    }

    public final void updateScreenHeight() {
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        Logger.verbose("lite_LiteFabController", "setScreenHeight " + screenHeight);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (view.getId()) {
            case R.id.main_fab_main_container:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Logger.verbose("lite_LiteFabController", "sub_shortcut ACTION_DOWN");
                        // Clears a pending long press from an earlier gesture before scheduling
                        // this one.
                        mHandler.removeCallbacks(longPressRunnable);
                        mHandler.postDelayed(longPressRunnable, 500);

                        // The drag is computed relative to this start position and touch point.
                        lastPosition.x = layoutParams.x;
                        lastPosition.y = layoutParams.y;

                        touchDownPoint.x = rawX;
                        touchDownPoint.y = rawY;

                        // Press feedback: the button grows from its idle 80% scale and 70% alpha
                        // to full size and opacity.
                        mainFabView.setScaleX(0.8f);
                        mainFabView.setScaleY(0.8f);
                        mainFabView.setAlpha(0.7f);
                        mainFabView.animate().cancel();
                        mainFabView.animate()
                                .scaleX(1.0f).scaleY(1.0f)
                                .alpha(1.0f)
                                .setDuration(500)
                                .setStartDelay(0)
                                .setInterpolator(FabInterpolators.easeOutSharp).withLayer()
                                .start();

                        // Each gesture gets a fresh VelocityTracker; one left over from an
                        // interrupted gesture is recycled first.
                        if (velocityTracker.velocityTracker != null) {
                            velocityTracker.velocityTracker.recycle();
                        }

                        velocityTracker.velocityTracker = VelocityTracker.obtain();
                        return false;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (!isMinimizeMoved) {
                            // Once the distance from the down point exceeds the dimen threshold,
                            // the gesture counts as a drag for the rest of its length. Small
                            // jitter still moves the button but leaves the gesture a tap.
                            int touchThreshold = mContext.getResources().getDimensionPixelSize(R.dimen.minimized_button_touch_threshold);
                            if (distance(touchDownPoint.x, touchDownPoint.y, rawX, rawY) > touchThreshold) {
                                isMinimizeMoved = true;
                                Logger.verbose("lite_LiteFabController", "mIsMinimizeBtnMoved" + isMinimizeMoved);
                            }
                        }

                        // x grows leftward from the right edge, so finger motion is subtracted.
                        // Example: lastPosition.x = 0 with the finger down at rawX 1000 and now at
                        // 900 gives x = 0 + 100 + touchOffset.x.
                        layoutParams.x = lastPosition.x - (rawX - touchDownPoint.x) + touchOffset.x;
                        layoutParams.y = lastPosition.y + (rawY - touchDownPoint.y) - touchOffset.y;

                        // Keeps the button from moving under the status bar.
                        if (layoutParams.y < statusBarHeight) {
                            layoutParams.y = statusBarHeight;
                        }

                        RemoveBoxController controller = removeBoxController;
                        // Hit test in raw screen coordinates; focus is shown only while the remove
                        // box is open.
                        boolean isFocused = controller.containsPoint(rawX, rawY);
                        if (controller.isOpened()) {
                            LiteFabRemoveBoxLayout boxLayout = controller.removeBoxLayout;
                            boxLayout.setRemoveRect(isFocused);
                        }

                        host.updateLayout(mainFabView, layoutParams);

                        FlingTracker tracker = velocityTracker;
                        // Only move events are fed to the tracker, not the down event.
                        if (tracker.velocityTracker != null && event != null) {
                            tracker.velocityTracker.addMovement(event);
                        }
                        return false;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        Logger.verbose("lite_LiteFabController", "sub_shortcut ACTION_UP");
                        // Lifting before 500 ms cancels the long press, so a quick tap never opens
                        // the remove box.
                        mHandler.removeCallbacks(longPressRunnable);

                        RemoveBoxController controller = removeBoxController;
                        Logger.verbose("lite_LiteFabRemoveBoxController", "close()");
                        // Closing mirrors opening: the background shrinks to 70% and fades, and
                        // the box scales to zero and then runs the remove box controller's hide
                        // action.
                        if (controller.isOpened()) {
                            LiteFabRemoveBoxLayout layout = controller.removeBoxLayout;
                            Runnable hideEndAction = controller.hideAction;
                            layout.backgroundView.animate().cancel();
                            layout.backgroundView.animate()
                                    .scaleX(0.7f).scaleY(0.7f).alpha(0.0f)
                                    .setDuration(333).setStartDelay(0)
                                    .setInterpolator(FabInterpolators.easeOutSharp).withLayer()
                                    .start();
                            layout.boxView.animate().cancel();
                            layout.boxView.animate()
                                    .scaleX(0.0f).scaleY(0.0f)
                                    .setDuration(333).setStartDelay(0)
                                    .setInterpolator(FabInterpolators.easeOutSharp)
                                    .withEndAction(hideEndAction).withLayer()
                                    .start();
                        }

                        // A gesture with no drag past the threshold counts as a tap.
                        // SplashActivity opens with the service id, type and serial number taken
                        // from the accessory data. NEW_TASK is needed to start an activity from a
                        // service context.
                        if (isMinimizeMoved == false) {
                            Logger.verbose("lite_LiteFabController", "resumeLiteUx()");
                            Intent intent = new Intent(mContext, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("svcId", AccessoryData.InternalState.getServiceId2(mAccessoryData.internalState));
                            intent.putExtra("svcType", mAccessoryData.getServiceType());
                            intent.putExtra("serialNo", AccessoryData.InternalState.getSerialNumber2(mAccessoryData.internalState));
                            mContext.startActivity(intent);
                        } else {
                            // Dropped on the remove box: the host tears down both windows, the
                            // flag is reset and the rest of the release handling is skipped.
                            boolean containsPoint = removeBoxController.containsPoint(rawX, rawY);
                            if (containsPoint) {
                                host.finish();
                                isMinimizeMoved = false;
                                return false;
                            }

                            boolean isFling = false;
                            float[] pointFArray = new float[2];

                            FlingTracker tracker = velocityTracker;
                            if (tracker.velocityTracker != null) {
                                // Velocity is in pixels per second. The threshold is 300 dp/s
                                // converted to pixels, e.g. 900 at density 3. Above it on either
                                // axis, velocities are scaled by 0.15, so 4000 px/s becomes a 600
                                // px throw.
                                tracker.velocityTracker.computeCurrentVelocity(1000);

                                float minFlingVelocity = tracker.minFlingVelocity * tracker.mContext.getResources().getDisplayMetrics().density;
                                float xVelocity = tracker.velocityTracker.getXVelocity();
                                float yVelocity = tracker.velocityTracker.getYVelocity();

                                if (Math.abs(xVelocity) > minFlingVelocity || Math.abs(yVelocity) > minFlingVelocity) {
                                    float flingFactor = tracker.flingFactor;
                                    isFling = true;

                                    xVelocity *= flingFactor;
                                    yVelocity *= flingFactor;

                                    pointFArray[0] = xVelocity;
                                    pointFArray[1] = yVelocity;
                                }
                            }

                            if (isFling) {
                                Logger.verbose("lite_LiteFabController", "flickFB()");

                                float[] pointF = pointFArray;
                                int mainFabLeft = layoutParams.x;
                                int mainFabTop = layoutParams.y;

                                // screenWidth - x turns the right-edge offset into a left-based
                                // position before the throw is added, matching computeSnapX.
                                // Example: width 1080, x = 200 and a throw of -600 give 1080 - 200
                                // - 600 = 280, which is below 540, so the button snaps left.
                                int moveToX = screenWidth - mainFabLeft + (int) pointF[0];
                                int moveToY = mainFabTop + (int) pointF[1];

                                int snapX = computeSnapX(moveToX);
                                int snapY = Math.max(
                                        moveToY,
                                        statusBarHeight
                                );

                                lastPosition.x = snapX;
                                lastPosition.y = snapY;

                                // Duration comes from the throw length: 400 ms up to 2000 px,
                                // otherwise 200 ms plus up to 200 ms that shrinks with length. For
                                // example, 4500 px gives 200 + 200 * 0.5 = 300 ms, and 7000 px or
                                // more gives 200 ms.
                                int distance = distance(0, 0, (int) pointF[0], (int) pointF[1]);
                                int duration = distance > 2000
                                        ? 200 + (int) (200 * Math.max((7000 - distance) / 5000F, 0))
                                        : 400;

                                // The second control point's y of 1.16 makes the curve overshoot
                                // past the target and settle back.
                                PathInterpolator interpolator = new PathInterpolator(0.07f, 0.87f, 0.1f, 1.16f);

                                // dx and dy are only keys for the two animated values;
                                // ValueAnimator calls no setter, and applyFlickFrame reads them
                                // back by name.
                                PropertyValuesHolder moveX = PropertyValuesHolder.ofFloat("dx",
                                        layoutParams.x, snapX);
                                PropertyValuesHolder moveY = PropertyValuesHolder.ofFloat("dy",
                                        layoutParams.y, snapY);
                                Logger.verbose("lite_LiteFabController", "moveToX : " + snapX);
                                Logger.verbose("lite_LiteFabController", "moveToY : " + snapY);

                                ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(moveX, moveY);
                                valueAnimator.setInterpolator(interpolator);
                                valueAnimator.setDuration(duration);
                                valueAnimator.addUpdateListener((valueAnimation) -> {
                                    applyFlickFrame(valueAnimator, valueAnimation);
                                });
                                valueAnimator.start();
                            } else {
                                // Without a fling, the side is chosen from the finger's left-based
                                // rawX. Only x animates to the edge, over 400 ms, and y stays
                                // where it is.
                                int snapX = computeSnapX(rawX);

                                PathInterpolator interpolator = new PathInterpolator(0.07f, 0.87f, 0.1f, 1.16f);
                                ValueAnimator valueAnimator = ValueAnimator.ofFloat(
                                        layoutParams.x, snapX
                                );
                                valueAnimator.setInterpolator(interpolator);
                                valueAnimator.setDuration(400);
                                valueAnimator.addUpdateListener((valueAnimation) -> {
                                    applySnapFrame(valueAnimator, valueAnimation);
                                });
                                valueAnimator.start();
                            }
                        }
                        // Runs right after the snap animation starts, so it stores the release
                        // position rather than the snap target; the next ACTION_DOWN reads
                        // layoutParams again.
                        lastPosition.x = layoutParams.x;
                        lastPosition.y = layoutParams.y;

                        // Release feedback returns the button to its idle 80% scale and 70% alpha.
                        mainFabView.setScaleX(1.0f);
                        mainFabView.setScaleY(1.0f);
                        mainFabView.setAlpha(1.0f);
                        mainFabView.animate().cancel();
                        mainFabView.animate()
                                .scaleX(0.8f).scaleY(0.8f)
                                .alpha(0.7f)
                                .setDuration(500)
                                .setStartDelay(0)
                                .setInterpolator(FabInterpolators.easeOutSharp).withLayer()
                                .start();

                        // Ends the gesture: the drag flag is reset and the tracker is recycled and
                        // dropped, so the next ACTION_DOWN starts from scratch.
                        isMinimizeMoved = false;
                        FlingTracker tracker = velocityTracker;
                        if (tracker.velocityTracker != null) {
                            tracker.velocityTracker.recycle();
                            tracker.velocityTracker = null;
                        }
                        return false;
                    }

                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * Per-frame update for a fling: both values are truncated to whole pixels and the window is
     * moved through the host.
     */
    private void applyFlickFrame(ValueAnimator animator, ValueAnimator valueAnimation) {
        Float newX = (Float) animator.getAnimatedValue("dx");
        Float newY = (Float) animator.getAnimatedValue("dy");

        layoutParams.x = newX.intValue();
        layoutParams.y = newY.intValue();

        host.updateLayout(mainFabView, layoutParams);
    }

    // x is measured from the right screen edge, so snapping right means x = 0
    private int computeSnapX(int x) {
        int resultX = screenWidth;
        if (x > screenWidth / 2) {
            snappedRight = true;
            resultX = 0;
        } else {
            snappedRight = false;
        }
        return resultX;
    }

    /**
     * Euclidean distance, truncated to an int.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
    }

    /**
     * Per-frame update for a plain snap: only x is animated, rounded to the nearest pixel.
     */
    private void applySnapFrame(ValueAnimator animator, ValueAnimator valueAnimation) {
        layoutParams.x = Math.round(((Float) animator.getAnimatedValue()).floatValue());

        host.updateLayout(mainFabView, layoutParams);
    }
}
