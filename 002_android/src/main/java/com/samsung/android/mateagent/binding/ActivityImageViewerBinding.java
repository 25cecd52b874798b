/*
 * Connects the image viewer screen to a ContentViewerPresenter. It includes a network-failure
 * layout as a child RetryButtonBinding and keeps two ViewStubs for smart-tip views. Local slot 0
 * watches the included binding and slot 1 watches the presenter. On a new presenter, a presenter
 * property 20 change or an invalidate, executeBindings hides the view pager while the presenter
 * reports no network. It then passes the presenter to the child and runs the pending bindings of
 * the child and of any inflated stubs.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.detail.ContentViewerPresenter;
import com.samsung.android.mateagent.viewer.presentation.detail.CustomViewPager;

public final class ActivityImageViewerBinding extends ImageViewerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Six binding slots. Slot 0, the root, holds one include whose binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
                new String[]{"layout_imageviewer_network_failed"},
                new int[]{2},
                new int[]{R.layout.layout_imageviewer_network_failed});
        // The toolbar and the two stubs are found by id and placed in slots 3, 4 and 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewer_toolbar, 3);
        sViewsWithIds.put(R.id.stub_smart_tips_icon, 4);
        sViewsWithIds.put(R.id.stub_smart_tips_bubble, 5);
    }

    /**
     * Bits: 0x1 means the included binding changed, 0x2 a new presenter or whole-object change,
     * 0x4 presenter property 20, and 0x8 a full invalidate.
     */
    private long mDirtyFlags = -1L;

    public ActivityImageViewerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityImageViewerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local slots: 0 for the included binding and 1 for the presenter.
        super(bindingComponent, root, 2,
                (RetryButtonBinding) bindings[2],
                new ViewStubProxy((ViewStub) bindings[5]),
                new ViewStubProxy((ViewStub) bindings[4]),
                (CustomViewPager) bindings[1],
                (RelativeLayout) bindings[0],
                (Toolbar) bindings[3]);
        // Registers the included binding as a child of this binding.
        setContainedBinding(this.networkFailedBinding);
        // Links both stub proxies to this binding, so bindings inflated from them belong to it.
        this.smartTipsBubbleStub.mContainingBinding = this;
        this.smartTipsIconStub.mContainingBinding = this;
        this.viewPager.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        // A full invalidate also resets the child, so both rebind together.
        this.networkFailedBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The screen counts as pending while the child still has work, even when its own flags are
        // clear.
        if (this.networkFailedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void setPresenter(ContentViewerPresenter presenter) {
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included layout follows the same lifecycle.
        this.networkFailedBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeIncludedBinding(object, fieldId);
            case 1:
                return onChangePresenter(object, fieldId);
        }
        return false;
    }

    private boolean onChangeIncludedBinding(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * A whole-object change shares the new-presenter bit; property 20 gets its own bit, which
     * refreshes only the pager's visibility.
     */
    private boolean onChangePresenter(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 20) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        int viewPagerVisibility = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContentViewerPresenter presenter = this.presenter;
        // 0xe covers a new presenter, property 20 or an invalidate. Without a presenter, the pager
        // counts as not hidden.
        if ((dirtyFlags & 0xeL) != 0) {
            boolean viewPagerHidden = false;
            if (presenter != null) {
                viewPagerHidden = presenter.getNoNetwork();
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewPagerHidden) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // For example, getNoNetwork() returning true gives 8 (View.GONE), and false gives 0
            // (View.VISIBLE).
            viewPagerVisibility = viewPagerHidden ? 8 : 0;
        }
        // 0xa leaves out bit 0x4, so a property 20 change alone does not pass the presenter to the
        // child again.
        if ((dirtyFlags & 0xaL) != 0) {
            this.networkFailedBinding.setPresenter(presenter);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.viewPager.setVisibility(viewPagerVisibility);
        }
        // The child and any stub binding that has been inflated run their pending bindings in the
        // same pass as this one; stubs that were never inflated are skipped.
        executeBindingsOn(this.networkFailedBinding);
        if (this.smartTipsBubbleStub.mViewDataBinding != null) {
            executeBindingsOn(this.smartTipsBubbleStub.mViewDataBinding);
        }
        if (this.smartTipsIconStub.mViewDataBinding != null) {
            executeBindingsOn(this.smartTipsIconStub.mViewDataBinding);
        }
    }
}
