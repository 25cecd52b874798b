/*
 * Abstract base for the image viewer binding. It holds the included network-failure binding, two
 * stub proxies for the smart-tip views, the view pager, the root layout, the toolbar and the
 * ContentViewerPresenter. A generated subclass fills these in and implements setPresenter.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.samsung.android.mateagent.viewer.presentation.detail.CustomViewPager;
import com.samsung.android.mateagent.viewer.presentation.detail.ContentViewerPresenter;

public abstract class ImageViewerBinding extends ViewDataBinding {

    /**
     * The included layout's binding; the subclass forwards its presenter to it.
     */
    public final RetryButtonBinding networkFailedBinding;
    /**
     * Proxies whose bindings exist only after the stubs are inflated.
     */
    public final ViewStubProxy smartTipsBubbleStub;
    public final ViewStubProxy smartTipsIconStub;
    public final CustomViewPager viewPager;
    public final RelativeLayout rootLayout;
    public final Toolbar toolbar;

    /**
     * Written by setPresenter and read when the subclass binds.
     */
    protected ContentViewerPresenter presenter;

    protected ImageViewerBinding(Object bindingComponent, View root, int localFieldCount,
                                 RetryButtonBinding networkFailedBinding,
                                 ViewStubProxy smartTipsBubbleStub,
                                 ViewStubProxy smartTipsIconStub,
                                 CustomViewPager viewPager,
                                 RelativeLayout rootLayout,
                                 Toolbar toolbar) {
        // Asks the superclass for two local observable slots: one for the included binding and one
        // for the presenter.
        super(bindingComponent, root, 2);
        this.networkFailedBinding = networkFailedBinding;
        this.smartTipsBubbleStub = smartTipsBubbleStub;
        this.smartTipsIconStub = smartTipsIconStub;
        this.viewPager = viewPager;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
    }

    /**
     * The subclass registers the presenter, stores it and schedules a rebind.
     */
    public abstract void setPresenter(ContentViewerPresenter presenter);
}
