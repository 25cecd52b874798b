/*
 * Shows the network-failure layout only while the bound presenter reports no network, and passes
 * its retry button to the base class. setPresenter and the presenter's change callbacks set dirty
 * bits and request a rebind. executeBindings then reads getNoNetwork and sets the root layout's
 * visibility from it.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.BaseContentPresenter;

public final class LayoutImageviewerNetworkFailedBinding extends RetryButtonBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 1 presenter replaced or wholly changed, 2 presenter field 20, 4 full refresh. Mask 7
     * covers all of them, so every change rereads the flag.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Only the retry button is looked up by id, landing in slot 1; slot 0 is the root layout.
        sparseIntArray.put(R.id.no_network_retry_btn, 1);
    }

    public LayoutImageviewerNetworkFailedBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private LayoutImageviewerNetworkFailedBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 1, (Button) bindings[1]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void setPresenter(BaseContentPresenter presenter) {
        // Slot 0 follows the new presenter, so its later field changes reach onChangePresenter.
        updateRegistration(0, presenter);
        this.mPresenter = presenter;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangePresenter(fieldId);
    }

    private boolean onChangePresenter(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 20) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
    }

    @Override
    public final void executeBindings() {
        boolean noNetwork;
        long dirtyFlags;
        int visibility = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        BaseContentPresenter presenter = this.mPresenter;
        if ((dirtyFlags & 7) != 0) {
            // Without a presenter the flag counts as false, so the layout is hidden.
            if (presenter != null) {
                noNetwork = presenter.getNoNetwork();
            } else {
                noNetwork = false;
            }
            if ((dirtyFlags & 7) != 0) {
                // Bits 8 and 16 only record which branch was taken; nothing reads them.
                dirtyFlags |= noNetwork ? 16 : 8;
            }
            // Example: getNoNetwork true keeps visibility 0 (View.VISIBLE), while false sets 8
            // (View.GONE).
            if (!noNetwork) {
                visibility = 8;
            }
        }
        if ((dirtyFlags & 7) != 0) {
            this.rootLayout.setVisibility(visibility);
        }
    }
}
