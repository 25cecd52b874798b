/*
 * Base type that exposes the toolbar's logo ImageView and title TextView and holds the
 * ContentListItem that subclasses receive through setPresenter. The superclass is given one
 * observed field slot for that item.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.viewer.presentation.list.ContentListItem;

public abstract class TitleToolbarBindingBase extends ViewDataBinding {
    public final ImageView logoView;

    public final TextView titleView;
    /**
     * Assigned only by setPresenter and read by executeBindings.
     */
    protected ContentListItem presenter;

    abstract public void setPresenter(ContentListItem presenter);

    protected TitleToolbarBindingBase(Object bindingComponent, View root, int localFieldCount,
                                      ImageView logoView, TextView titleView) {
        super(bindingComponent, root, 1);
        this.logoView = logoView;
        this.titleView = titleView;
    }
}
