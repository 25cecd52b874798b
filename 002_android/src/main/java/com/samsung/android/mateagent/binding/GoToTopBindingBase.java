/*
 * Base type that exposes the go-to-top button as a final public field, so callers can attach a
 * click handler; it observes no fields.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class GoToTopBindingBase extends ViewDataBinding {

    public final Button goToTopButton;

    protected GoToTopBindingBase(Object bindingComponent, View root, int localFieldCount, Button goToTopButton) {
        super(bindingComponent, root, 0);
        this.goToTopButton = goToTopButton;
    }
}
