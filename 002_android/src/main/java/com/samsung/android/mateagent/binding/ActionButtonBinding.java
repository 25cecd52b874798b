/*
 * Abstract binding whose layout is one button, exposed as actionButton; it observes no data, so
 * the superclass gets zero observable slots.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class ActionButtonBinding extends ViewDataBinding {
    public final Button actionButton;

    protected ActionButtonBinding(Object bindingComponent, View view, int localFieldCount, Button button) {
        super(bindingComponent, view, 0);
        this.actionButton = button;
    }

}
