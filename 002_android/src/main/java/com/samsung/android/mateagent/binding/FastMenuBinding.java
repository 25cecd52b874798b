/*
 * Holds references to the fast menu's container and its download and set-as-wallpaper buttons,
 * with no bound variables. The dirty flag only records that a first pass is pending. invalidateAll
 * sets it, executeBindings clears it without touching any view, and onFieldChange ignores every
 * notification.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.R;

public final class FastMenuBinding extends FastMenuBindingBase {
    private static final ViewDataBinding.IncludedLayouts includedLayoutBinding = null;
    /**
     * Maps the three menu view ids to slots 1 to 3 of the array filled by mapBindings; slot 0 is
     * the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final RelativeLayout menuRoot;

    static {
        sViewsWithIds.put(R.id.fast_menu_container, 1);
        sViewsWithIds.put(R.id.fast_menu_download, 2);
        sViewsWithIds.put(R.id.fast_menu_set_as_wallpaper, 3);
    }

    public FastMenuBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three views found by id; there are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayoutBinding, sViewsWithIds));
    }

    private FastMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (Button) bindings[2], (Button) bindings[3]);
        this.menuRoot = (RelativeLayout) bindings[0];
        this.menuRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until the next
            // executeBindings resets the flag to 0.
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
        // Nothing is registered for observation, so no change ever asks for a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
