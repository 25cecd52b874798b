/*
 * Base binding for a layout with a retry button and a BaseContentPresenter; a concrete binding
 * implements setPresenter to store the presenter, observe it and rebind.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.viewer.presentation.BaseContentPresenter;

public abstract class RetryButtonBinding extends ViewDataBinding {
    // variables
    protected BaseContentPresenter mPresenter;

    // views
    public final Button retryButton;

    protected RetryButtonBinding(Object obj, View view, int localFieldCount, Button button) {
        super(obj, view, 1);
        this.retryButton = button;
    }

    public abstract void setPresenter(BaseContentPresenter presenter);
}
