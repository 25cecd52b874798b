/*
 * Base binding for a splash layout with a loading and a logo Lottie view; a concrete binding
 * stores the SplashViewModel in setViewModel and drives both views from it.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.mateagent.lite.presentation.splash.SplashViewModel;

public abstract class SplashBinding2 extends ViewDataBinding {
    // variables
    protected SplashViewModel mViewModel;

    // views
    public final LottieAnimationView loadingView;
    public final LottieAnimationView logoView;

    protected SplashBinding2(Object obj, View root, int localFieldCount, LottieAnimationView loadingView, LottieAnimationView logoView) {
        // Three observable slots match the three LiveData flags that LayoutLiteSplashBinding
        // registers.
        super(obj, root, 3);
        this.loadingView = loadingView;
        this.logoView = logoView;
    }

    public abstract void setViewModel(SplashViewModel viewModel);
}
