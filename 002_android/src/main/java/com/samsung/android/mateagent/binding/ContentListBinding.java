/*
 * Binds the viewer list screen to a ContentListPresenter through a bitmask of dirty flags.
 * setPresenter and change notifications from the presenter set bits in dirtyFlags. requestRebind
 * later leads to executeBindings, which takes the bits and clears them under the lock, then reads
 * progressVisible and getNoNetwork from the presenter. It changes the visibility of the app bar,
 * the list and the progress bar only for groups whose bits are set. The included network-failed
 * binding gets the same presenter and lifecycle owner. It is invalidated with this binding and
 * counts toward pending bindings, so the two stay in step.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListPresenter;

public final class ContentListBinding extends ActivityViewerMainBinding {

    /**
     * Six slots, matching the array size passed to mapBindings; slot 4 is filled with the included
     * network-failed binding.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayoutBinding = new ViewDataBinding.IncludedLayouts(6);
    /**
     * Maps the toolbar's id to slot 5 so mapBindings can find it by id and not only by layout tag.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 16 once all
     * fields are assigned.
     */
    private long dirtyFlags = -1L;
    private final CoordinatorLayout rootLayout;

    public ContentListBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree and fills slot 0 with the root, slots 1 to 3 with the
        // app bar, list and progress bar, slot 4 with the included binding and slot 5 with the
        // toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayoutBinding, sViewsWithIds));
    }

    private ContentListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed slots: 0 is handled by onChangeLayoutVariable and 1 holds the presenter.
        super(bindingComponent, root, 2, (AppBarLayout) bindings[1],(RecyclerView) bindings[2],(ProgressBar) bindings[3],(LayoutImageviewerNetworkFailedBinding) bindings[4],(Toolbar) bindings[5]);
        // Clears the tags that mapBindings used to locate these views.
        this.appBarLayout.setTag(null);
        this.recyclerView.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers the included binding as a child of this one.
        setContainedBinding(this.networkFailedBinding);
        setRootTag(root);
        // Runs last so that the first binding pass sees fully built fields.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 16 appears in every mask that executeBindings tests (26, 22 and 18), so it
            // stands for a full refresh. Assigning rather than OR-ing is enough because 16 already
            // covers any pending bits.
            this.dirtyFlags = 16;
        }
        // The included binding has its own flags, so it must be invalidated separately to be
        // redrawn in the next pass.
        this.networkFailedBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.networkFailedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void setPresenter(ContentListPresenter presenter) {
        // Observes the new presenter in slot 1 so that its notifications reach onFieldChange with
        // localFieldId 1, in place of whatever was registered there before.
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            // Bit 2 is in masks 26, 22 and 18, so a new presenter refreshes progress, the network
            // state and the included binding.
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.networkFailedBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 goes to onChangeLayoutVariable and slot 1 to onChangePresenterVariable; any other
        // slot returns false, which means no rebind is requested.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangePresenterVariable(fieldId);
        }
        return onChangeLayoutVariable(fieldId);
    }

    private boolean onChangeLayoutVariable(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Field 0 (the whole object) sets bit 2, field 20 sets bit 4 (no-network group, mask 22) and
     * field 23 sets bit 8 (progress group, mask 26). For example, field 23 gives flags 8, and 8 &
     * 26 is nonzero while 8 & 22 is zero, so only the progress bar is updated.
     */
    private boolean onChangePresenterVariable(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 20) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 23) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    public final void executeBindings() {
        int progressVisibility;
        long flags;
        boolean noNetwork;
        boolean showView = false;
        // Taking and clearing the bits under the lock means a change that arrives during this pass
        // sets new bits and causes another pass instead of being lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ContentListPresenter presenter = this.presenter;
        int layoutVisibility = 0;
        // 30 is 2|4|8|16, every bit that feeds a view value.
        if ((30 & flags) != 0) {
            if ((flags & 26) != 0) {
                if (presenter != null) {
                    Logger.d("ContentListPresenter", "getProgressOn: " + presenter.progressVisible);
                    showView = presenter.progressVisible;
                }
                if ((flags & 26) != 0) {
                    if (showView) {
                        flags |= 64;
                    } else {
                        flags |= 32;
                    }
                }
                // Visibility 0 is View.VISIBLE and 8 is View.GONE; a null presenter leaves
                // showView false, so the bar is hidden.
                if (showView) {
                    progressVisibility = 0;
                } else {
                    progressVisibility = 8;
                }
            } else {
                progressVisibility = 0;
            }
            // Mask 22 is 2|4|16: a new presenter, field 20 or a full refresh.
            long noNetworkFlags = flags & 22;
            if (noNetworkFlags != 0) {
                if (presenter != null) {
                    noNetwork = presenter.getNoNetwork();
                } else {
                    // With no presenter, noNetwork is false and the app bar and list stay visible.
                    noNetwork = false;
                }
                if (noNetworkFlags != 0) {
                    if (noNetwork) {
                        flags |= 256;
                    } else {
                        flags |= 128;
                    }
                }
                // When there is no network, the app bar and list are hidden (8); otherwise they
                // keep the default of 0, visible.
                if (noNetwork) {
                    layoutVisibility = 8;
                }
            }
        } else {
            progressVisibility = 0;
        }
        if ((flags & 22) != 0) {
            this.appBarLayout.setVisibility(layoutVisibility);
            this.recyclerView.setVisibility(layoutVisibility);
        }
        if ((flags & 26) != 0) {
            this.progressBar.setVisibility(progressVisibility);
        }
        if ((flags & 18) != 0) {
            // The presenter is passed on only when it is replaced or after a full refresh (mask
            // 18); field-level changes 4 and 8 do not pass it again.
            this.networkFailedBinding.setPresenter(presenter);
        }
        // Runs the included binding's pending work in the same pass, so both layouts update
        // together.
        executeBindingsOn(this.networkFailedBinding);
    }

    static {
        // Declares that the root view at index 0 includes layout_imageviewer_network_failed, whose
        // binding goes into slot 4.
        includedLayoutBinding.setIncludes(0, new String[]{"layout_imageviewer_network_failed"}, new int[]{4}, new int[]{R.layout.layout_imageviewer_network_failed});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
    }
}
