/*
 * Declares the views of a setup splash screen: a web view, a scrolling content area with logo,
 * title and description, progress bars for loading, download and install, cancel and continue
 * buttons and a footer, plus the SplashPresenter they are bound to. Callers get an instance
 * through inflate, which builds the splash layout, and then pass a presenter to setPresenter.
 */
package com.samsung.android.mateagent.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.setup.wizard.splash.SplashPresenter;
import com.samsung.android.mateagent.widgets.ResizableTextView;

public abstract class SplashBindingBase extends ViewDataBinding {

    public final Button cancelButton;

    public final ScrollView contentScroll;

    public final Button continueButton;

    public final RelativeLayout contentLayout;

    public final ResizableTextView descriptionText;

    public final ResizableTextView titleText;


    public final RelativeLayout buttonLayout;

    public final View divider;

    public final TextView footerText;

    public final LinearLayout footerLayout;

    public final ImageView logoImage;

    public final ProgressBar loadingProgress;

    public final ProgressBar downloadProgress;

    public final ProgressBar installProgress;

    public final WebView webView;

    /**
     * Null until setPresenter runs; the concrete subclass reads it when binding.
     */
    protected SplashPresenter presenter;

    protected SplashBindingBase(Object bindingComponent, View view, int localFieldCount, WebView webView, Button cancelButton, Button continueButton, ProgressBar loadingProgress, ProgressBar downloadProgress, ProgressBar installProgress, ScrollView contentScroll, RelativeLayout contentLayout, ImageView logoImage, ResizableTextView titleText, ResizableTextView descriptionText, TextView footerText, View divider, RelativeLayout buttonLayout, LinearLayout footerLayout) {
        // One observable slot is handed to the superclass.
        super(bindingComponent, view, 1);
        this.webView = webView;
        this.cancelButton = cancelButton;
        this.continueButton = continueButton;
        this.loadingProgress = loadingProgress;
        this.downloadProgress = downloadProgress;
        this.installProgress = installProgress;
        this.contentScroll = contentScroll;
        this.contentLayout = contentLayout;
        this.logoImage = logoImage;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.footerText = footerText;
        this.divider = divider;
        this.buttonLayout = buttonLayout;
        this.footerLayout = footerLayout;
    }

    public static SplashBindingBase inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent and without attaching, so the caller must add the root view to
        // its hierarchy itself; the cast holds only if the splash layout's binding class extends
        // this type, and the default binding component is checked and cast before use.
        return (SplashBindingBase) DataBindingUtil.inflate(layoutInflater, R.layout.layout_setupwizard_splash, null, false, ViewDataBinding.checkAndCastToBindingComponent(DataBindingUtil.getDefaultComponent()));
    }

    /**
     * Subclasses store the presenter for use by the bound views.
     */
    public abstract void setPresenter(SplashPresenter splashPresenter);
}
