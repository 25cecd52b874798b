package com.samsung.android.mateagent.common.util;

import android.animation.Animator;
import android.view.animation.Animation;

import java.util.function.Consumer;

/**
 * One listener object for both view animations and animators: at the end of an animation it
 * calls whichever end callbacks were set.
 */
public class AnimationListenerHolder implements Animation.AnimationListener, Animator.AnimatorListener {
    public Consumer<Animation> animationEndCallback;
    public Consumer<Animation> animationEndListener;
    public Consumer<Animation> consumer;
    public Consumer<Animator> animatorEndCallback;
    public Consumer<Animator> animatorEndListener;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animationEndCallback != null) {
            animationEndCallback.accept(animation);
        }
        if (animationEndListener != null) {
            animationEndListener.accept(animation);
        }
        if (consumer != null) {
            consumer.accept(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animatorEndCallback != null) {
            animatorEndCallback.accept(animator);
        }
        if (animatorEndListener != null) {
            animatorEndListener.accept(animator);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
