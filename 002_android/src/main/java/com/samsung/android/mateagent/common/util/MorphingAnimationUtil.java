/*
 * Drives a two-phase morph of a button view. configure stores the view, direction, duration and
 * callbacks and computes the target sizes; start then runs the phases. Expanding plays a view
 * animation first and then animates width, height and corner radius together. Collapsing morphs
 * first and then plays a closing view animation whose listener is the caller's. endCallback
 * receives the direction when a run starts and again when the morph ends, as state moves from
 * Start to End. configure must come before start, since start relies on the view, params and
 * callback it sets.
 */
package com.samsung.android.mateagent.common.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.widgets.animation.EaseInterpolator;
import com.samsung.android.view.animation.b;

import java.util.function.Consumer;

public final class MorphingAnimationUtil {
    public enum State {
        Start,
        End
    }

    private View mView;
    final private Context mContext;
    final private GradientDrawable background;
    public State state;

    private boolean expanding;
    private AnimationListenerHolder animationListener;
    private Consumer<Boolean> endCallback;
    private AnimationParams params;

    public MorphingAnimationUtil(Context context) {
        mContext = context;
        // A single drawable instance serves as the view's background and is also the target of the
        // corner-radius animator.
        background = (GradientDrawable) context.getDrawable(R.drawable.lite_intro_skip_button_ripple);
    }

    public final void configure(View view, boolean expanding, long duration, AnimationListenerHolder listener, Consumer<Boolean> endCallback) {
        mView = view;
        animationListener = listener;
        this.expanding = expanding;
        this.endCallback = endCallback;

        mView.setBackground(background);

        // Only the width changes, by 730 px. A 300-wide view expands to 1030, and a 1030-wide one
        // collapses back to 300, while height start and end stay equal. Sizes are read here, so
        // the view must already be laid out.
        int expdandOffset = 730;
        if (this.expanding) {
            params = new AnimationParams(view.getHeight(), view.getHeight(), view.getWidth(), view.getWidth() + expdandOffset, 1000.0f,1000.0f, duration);
        } else {
            params = new AnimationParams(view.getHeight(), view.getHeight(), view.getWidth(), view.getWidth() - expdandOffset, 1000.0f,1000.0f, duration);
        }
    }

    public final void start() {
        state = State.Start;
        // This fires before any animation runs, and onCollapseEnd fires it again at the end, so
        // the callback runs twice per start.
        endCallback.accept(expanding);
        if (expanding) {
            AnimationListenerHolder animeExpand = new AnimationListenerHolder();
            animeExpand.animationEndCallback = this::onExpandEnd;
            Animation animationExpand = AnimationUtils.loadAnimation(mContext, R.anim.lite_step3_intro_skip_button);
            animationExpand.setInterpolator(new b());
            animationExpand.setAnimationListener(animeExpand);
            mView.startAnimation(animationExpand);
        } else {
            startMorphAnimation();
        }

    }

    private void onExpandEnd(Animation animation) {
        startMorphAnimation();
    }

    /**
     * Runs when the morph animator set ends, in either direction. Only a collapse continues into
     * the closing animation, whose end goes to the listener given to configure.
     */
    private void onCollapseEnd(Animator animator) {
        state = State.End;
        endCallback.accept(expanding);
        if (!expanding) {
            Animation animationClose = AnimationUtils.loadAnimation(mContext, R.anim.lite_step4_intro_skip_button_close);
            animationClose.setAnimationListener(animationListener);
            mView.startAnimation(animationClose);
        }
    }

    private void startMorphAnimation() {
        AnimationListenerHolder morphAnimeListener = new AnimationListenerHolder();
        // Here the holder serves as an Animator listener, and its animator callback receives the
        // ending animator.
        morphAnimeListener.animatorEndCallback = animator -> onCollapseEnd((Animator) animator);

        // The property name reaches GradientDrawable.setCornerRadius by reflection. Both radii are
        // 1000, so the value stays constant.
        ObjectAnimator cornerRadiusAnimation = ObjectAnimator.ofFloat(background, "cornerRadius", params.startCornerRadius, params.endCornerRadius);

        ValueAnimator widthAnimation = ValueAnimator.ofInt(params.startWidth, params.endWidth);
        widthAnimation.addUpdateListener(this::updateWidth);

        ValueAnimator heightAnimation = ValueAnimator.ofInt(params.startHeight, params.endHeight);
        heightAnimation.addUpdateListener(this::updateHeight);

        AnimatorSet animeSet = new AnimatorSet();
        animeSet.setStartDelay(10);
        animeSet.setDuration(params.duration);
        animeSet.playTogether(cornerRadiusAnimation, widthAnimation, heightAnimation);
        animeSet.setInterpolator(new EaseInterpolator());
        animeSet.addListener(morphAnimeListener);
        animeSet.start();
    }

    private void updateWidth(ValueAnimator animation) {
        // Each frame writes the animated value into the layout params and reapplies them, which
        // triggers a new layout pass.
        int width = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        layoutParams.width = width;
        mView.setLayoutParams(layoutParams);
    }

    private void updateHeight(ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        layoutParams.height = height;
        mView.setLayoutParams(layoutParams);
    }

    final static class AnimationParams {
        public AnimationParams(int startHeight, int endHeight, int startWidth, int endWidth, float startCornerRadius, float endCornerRadius, long duration) {
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            // Both radii are stored as 1000 whatever the arguments say.
            this.startCornerRadius = 1000.0f;
            this.endCornerRadius = 1000.0f;
            this.duration = duration;
        }

        final int startHeight;
        final int endHeight;
        final int startWidth;
        final int endWidth;
        final float startCornerRadius;
        final float endCornerRadius;
        final long duration;
    }
}
