/*
 * Declares the views of a start screen: an intro area with a splash image, a video texture and a
 * Lottie animation, a card pager with its indicator, and a bottom area with next and close buttons
 * and a footer, plus the StartViewModel bound to them. A concrete subclass maps the views from its
 * layout, passes them to this constructor, and implements setViewModel to store the view model and
 * keep the views in step with it.
 */
package com.samsung.android.mateagent.binding;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.mateagent.lite.presentation.start.StartViewModel;

public abstract class LiteStartBinding extends ViewDataBinding {
    public final LinearLayout bottomLayout;
    public final FrameLayout animationContainer;
    public final LottieAnimationView animationView;
    public final LinearLayout circleIndicator;
    public final LinearLayout footerLayout;
    public final ImageButton nextImageButton;
    public final ImageView splashImage;
    public final TextureView videoTexture;
    public final ImageButton closeButton;
    public final LinearLayout introContent;
    public final RelativeLayout introLayout;
    public final TextView introSkipText;
    public final RelativeLayout startButtonContainer;
    public final RelativeLayout startCardLayout;
    public final ViewPager startCardList;

    /**
     * Null until setViewModel runs; subclasses read it to compute view values and to forward
     * clicks.
     */
    protected StartViewModel viewModel;

    protected LiteStartBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout circleIndicator, LinearLayout introContent, RelativeLayout introLayout, RelativeLayout startButtonContainer, TextView introSkipText, RelativeLayout startCardLayout, ViewPager startCardList, ImageButton closeButton, LinearLayout bottomLayout, FrameLayout animationContainer, ImageButton nextImageButton, ImageView splashImage, TextureView videoTexture, LottieAnimationView animationView, LinearLayout footerLayout) {
        // Hands the superclass one observable slot, which subclasses use for the view model.
        super(bindingComponent, view, 1);
        this.circleIndicator = circleIndicator;
        this.introContent = introContent;
        this.introLayout = introLayout;
        this.startButtonContainer = startButtonContainer;
        this.introSkipText = introSkipText;
        this.startCardLayout = startCardLayout;
        this.startCardList = startCardList;
        this.closeButton = closeButton;
        this.bottomLayout = bottomLayout;
        this.animationContainer = animationContainer;
        this.nextImageButton = nextImageButton;
        this.splashImage = splashImage;
        this.videoTexture = videoTexture;
        this.animationView = animationView;
        this.footerLayout = footerLayout;
    }

    /**
     * Subclasses store the view model here and schedule a rebind.
     */
    public abstract void setViewModel(StartViewModel startViewModel);
}
