/*
 * Binds the go-to-top layout and exposes its single button, with no bound variables. The dirty
 * flag only marks that a first pass is pending; executeBindings clears it without changing any
 * view, and onFieldChange ignores every notification.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.R;

public final class GoToTopBinding extends GoToTopBindingBase {
    private static final ViewDataBinding.IncludedLayouts includedLayoutBinding = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final RelativeLayout goToTopRoot;

    static {
        // The button is found by id and stored in slot 1; slot 0 is the root.
        sViewsWithIds.put(R.id.go_to_top_button, 1);
    }

    public GoToTopBinding(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root and the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includedLayoutBinding, sViewsWithIds));
    }

    private GoToTopBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,(Button) bindings[1]);
        this.goToTopRoot = (RelativeLayout) bindings[0];
        this.goToTopRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Flag 2 only marks that a pass is pending; there are no view groups to select.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so every call returns false and never triggers a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
