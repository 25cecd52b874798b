/*
 * Drives the lite splash screen's two Lottie views from three LiveData flags of a SplashViewModel.
 * setViewModel and the LiveData change callbacks set dirty bits and request a rebind.
 * executeBindings rereads only the flags whose bits are set, then starts or winds down the looping
 * loading animation and plays the logo entrance animation while loading is true. The LiveData
 * objects are re-registered whenever they are reread, so observation follows whichever view model
 * is current.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AnimationListenerHolder;
import com.samsung.android.mateagent.lite.presentation.splash.SplashViewModel;
import com.samsung.android.matecommon.library.util.Logger2;

public final class LayoutLiteSplashBinding extends SplashBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 1 stop-loading flag (slot 0), 2 loading flag (slot 1), 4 loading-visible flag (slot
     * 2), 8 view model replaced, 16 full refresh. The loading view uses mask 29 (16+8+4+1) and the
     * logo uses mask 26 (16+8+2).
     */
    private long mDirtyFlags = -1L;
    private final FrameLayout containerFrame;

    public LayoutLiteSplashBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private LayoutLiteSplashBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The loading view sits in slot 2 and the logo view in slot 1; slot 0 is the root frame.
        super(bindingComponent, view, 3, (LottieAnimationView) bindings[2], (LottieAnimationView) bindings[1]);
        this.loadingView.setTag(null);
        this.logoView.setTag(null);
        this.containerFrame = (FrameLayout) bindings[0];
        this.containerFrame.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void setViewModel(SplashViewModel splashViewModel) {
        // The view model itself is not observed; only its three LiveData fields are, once
        // executeBindings registers them.
        this.mViewModel = splashViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot handler reacts only to field 0, the id a LiveData value update delivers. Slot
        // 0 holds the stop-loading LiveData, despite its handler's name.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel(fieldId);
            case 1:
                return onChangeIsLoading(fieldId);
            case 2:
                return onChangeIsLogoVisible(fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsLoading(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsLogoVisible(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SplashViewModel splashViewModel = this.mViewModel;
        AnimationListenerHolder startAnimationListener;
        boolean startLogoAnimation;
        boolean stopLoading;
        boolean startLoading;
        AnimationListenerHolder endAnimationListener;
        if ((31 & dirtyFlags) != 0) {
            // Example with dirty bits 2: mask 26 matches, so the loading value and start listener
            // are reread and the logo block runs. Mask 29 does not match, so the loading view is
            // left untouched.
            if ((dirtyFlags & 26) != 0) {
                MutableLiveData<Boolean> loading;
                if (splashViewModel != null) {
                    startAnimationListener = splashViewModel.getStartAnimationListener();
                    loading = splashViewModel.loading;
                } else {
                    startAnimationListener = null;
                    loading = null;
                }
                // With a null LiveData this drops slot 1's previous observation.
                updateRegistration(1, loading);
                Boolean loadingValue = loading != null ? loading.getValue() : null;
                startLogoAnimation = splashViewModel != null ? SplashViewModel.isTrue(loadingValue) : false;
            } else {
                startLogoAnimation = false;
                startAnimationListener = null;
            }
            if ((dirtyFlags & 29) != 0) {
                MutableLiveData<Boolean> stopLoadingAnimation;
                MutableLiveData<Boolean> loadingAnimationVisible;
                if (splashViewModel != null) {
                    stopLoadingAnimation = splashViewModel.stopLoadingAnimation;
                    endAnimationListener = splashViewModel.getEndAnimationListener();
                    loadingAnimationVisible = splashViewModel.loadingAnimationVisible;
                } else {
                    loadingAnimationVisible = null;
                    stopLoadingAnimation = null;
                    endAnimationListener = null;
                }
                // Both loading-view flags are re-registered together because both feed one
                // decision below.
                updateRegistration(0, stopLoadingAnimation);
                updateRegistration(2, loadingAnimationVisible);
                Boolean stopValue = stopLoadingAnimation != null ? stopLoadingAnimation.getValue() : null;
                Boolean visibleValue = loadingAnimationVisible != null ? loadingAnimationVisible.getValue() : null;
                if (splashViewModel != null) {
                    stopLoading = SplashViewModel.isTrue(stopValue);
                    startLoading = SplashViewModel.isTrue(visibleValue);
                } else {
                    stopLoading = false;
                    startLoading = false;
                }
            } else {
                stopLoading = false;
                startLoading = false;
                endAnimationListener = null;
            }
        } else {
            stopLoading = false;
            startLoading = false;
            startLogoAnimation = false;
            startAnimationListener = null;
            endAnimationListener = null;
        }
        // startLoading wins over stopLoading: when both are true the animation is shown and
        // played, not wound down, and when neither is true nothing changes.
        if ((dirtyFlags & 29) != 0) {
            LottieAnimationView loadingView = this.loadingView;
            if (startLoading) {
                Logger2.log("lite_BindingAdapters", "startLoadingAnimation()");
                loadingView.setVisibility(0);
                // The end listener comes from the view model and is attached each time the loading
                // animation starts.
                loadingView.addAnimatorListener(endAnimationListener);
                loadingView.playAnimation();
            } else if (stopLoading) {
                Logger2.log("lite_BindingAdapters", "stopLoadingAnimation()");
                // let the current loop finish instead of repeating
                loadingView.setRepeatCount(0);
            }
        }
        // The logo animation starts on every pass through this block while loading is true, so a
        // view model swap or full refresh in that state replays it.
        if ((dirtyFlags & 26) != 0) {
            LottieAnimationView logoView = this.logoView;
            if (startLogoAnimation) {
                Logger2.log("lite_BindingAdapters", "startAnimation()");
                Animation animation = AnimationUtils.loadAnimation(logoView.getContext(),
                        R.anim.lite_step1_splash_logo_showing);
                animation.setAnimationListener(startAnimationListener);
                logoView.startAnimation(animation);
            }
        }
    }
}
