/*
 * Binds a layout made of a single Button, exposed as actionButton through ActionButtonBinding. No
 * view carries a binding expression, so the binding keeps a one-bit pending flag: invalidateAll
 * sets it and requests a rebind, executeBindings clears it without changing the button, and
 * onFieldChange reports every change as unhandled.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public final class LayoutLiteStartTextShortcutBinding extends ActionButtonBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because the root button is the only view and is located by its tag, in the single slot
     * allocated below.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;

    public LayoutLiteStartTextShortcutBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 1, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private LayoutLiteStartTextShortcutBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        this(bindingComponent, view, 0, (Button) bindings[0]);
    }

    private LayoutLiteStartTextShortcutBinding(DataBindingComponent bindingComponent, View view, int localFieldCount, Button button) {
        super(bindingComponent, view, localFieldCount, button);
        this.mDirtyFlags = -1;
        // The tag only served to locate the button, so it is cleared before the binding is stored
        // on the root view.
        this.actionButton.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
