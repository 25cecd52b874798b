/*
 * Binds a layout whose root LinearLayout holds a shortcut image and a shortcut text view; no view
 * has a binding expression, so the binding only tracks whether a first pass has run. The
 * constructor stores the views and calls invalidateAll, which sets the single dirty bit;
 * executeBindings clears it without touching any view, and onFieldChange ignores every
 * notification because nothing is observed.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.R;

public final class LayoutLiteStartShortcutBinding extends ShortcutBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Finds the image and text by id in slots 1 and 2; the root in slot 0 is found through its
     * tag.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;


    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.shortcut_image, 1);
        sViewsWithIds.put(R.id.shortcut_text, 2);
    }

    public LayoutLiteStartShortcutBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private LayoutLiteStartShortcutBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        this(bindingComponent, view, 0, (LinearLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[2]);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag; it keeps hasPendingBindings true until executeBindings runs.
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

    private LayoutLiteStartShortcutBinding(DataBindingComponent bindingComponent, View view, int localFieldCount, LinearLayout linearLayout, ImageView imageView, TextView textView) {
        super(bindingComponent, view, localFieldCount, linearLayout, imageView, textView);
        this.mDirtyFlags = -1;
        this.shortcutLayout.setTag(null);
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
