/*
 * Shows a content item's logo and title in a toolbar, driven by a ContentListItem and a bitmask of
 * dirty flags. setPresenter and notifications from the item set bits. executeBindings takes the
 * bits and clears them under the lock, then shows or hides the logo and the title by whether
 * imageUrl and title are null. When the URL is not empty, it loads the logo through Glide at
 * toolbar icon size, and it sets the title text. The logo (mask 11) and the title (mask 13) are
 * refreshed independently.
 */
package com.samsung.android.mateagent.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListItem;
import com.samsung.android.mateagent.viewer.presentation.list.ThumbnailRequestListener;

public final class TitleToolbarBinding extends TitleToolbarBindingBase {
    private static final ViewDataBinding.IncludedLayouts includedLayoutBinding = null;
    /**
     * No id lookups: all three views are found through their layout tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;


    public TitleToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 is the root, 1 the logo and 2 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayoutBinding, sViewsWithIds));
    }

    private TitleToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, slot 0, which holds the item.
        super(bindingComponent, root, 1,(ImageView) bindings[1],(TextView) bindings[2]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.logoView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 8 is in both masks 11 and 13, so it refreshes the logo and the title.
            this.dirtyFlags = 8;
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
    public final void setPresenter(ContentListItem presenter) {
        // Observes the item in slot 0, so its notifications arrive with localFieldId 0.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized (this) {
            // Bit 1 is in both masks, so a new item redraws the logo and the title.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangePresenterVariable(fieldId);
    }

    /**
     * Field 0 sets bit 1 (both views), field 7 sets bit 2 (logo only) and field 8 sets bit 4
     * (title only). For example, field 8 gives flags 4: 4 & 11 is 0, so the logo is left alone,
     * and 4 & 13 is nonzero, so the title is redone.
     */
    private boolean onChangePresenterVariable(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 7) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 8) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
    }

    @Override
    public final void executeBindings() {
        int logoVisibility;
        long flags;
        String contentsLogoUrl = null;
        int titleVisibility = 0;
        // Taking and clearing the bits under the lock lets notifications during this pass schedule
        // a fresh pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ContentListItem presenter = this.presenter;
        String title = null;
        String logoUrl = null;

        if ((15 & flags) != 0) {
            if ((flags & 11) != 0) {
                if (presenter != null) {
                    Logger2.log("TitleToolbarPresenter", "getContentsLogoUrl: " + presenter.imageUrl);
                    contentsLogoUrl = presenter.imageUrl;
                }
                logoUrl = contentsLogoUrl;
                // Only null hides the logo; an empty URL keeps the view visible but skips the
                // image load below.
                boolean hasLogo = contentsLogoUrl != null;
                if ((flags & 11) != 0) {
                    if (hasLogo) {
                        flags |= 128;
                    } else {
                        flags |= 64;
                    }
                }
                if (hasLogo) {
                    logoVisibility = 0;
                } else {
                    logoVisibility = 8;
                }
            } else {
                // Placeholder only; it is never applied because no bit of mask 11 is set on this
                // path.
                logoVisibility = 0;
            }
            if ((flags & 13) != 0) {
                if (presenter != null) {
                    title = presenter.title;
                }
                // A null title hides the view; an empty title stays visible with no text.
                boolean hasTitle = title != null;
                if ((flags & 13) != 0) {
                    if (hasTitle) {
                        flags |= 32;
                    } else {
                        flags |= 16;
                    }
                }
                if (hasTitle) {
                    titleVisibility = 0;
                } else {
                    titleVisibility = 8;
                }
            }
        } else {
            logoVisibility = 0;
        }
        if ((flags & 11) != 0) {
            this.logoView.setVisibility(logoVisibility);
            ImageView logoView = this.logoView;
            // TextUtils.isEmpty rejects both null and an empty string, so no request is made for
            // either.
            if (!TextUtils.isEmpty(logoUrl)) {
                // getDimension returns pixels as a float, and the cast truncates it, so 24.75
                // becomes 24.
                int iconSize = (int) AppContextHolder.getContext().getResources()
                        .getDimension(R.dimen.imageviewer_toolbar_icon_size);
                RequestOptions options = new RequestOptions();
                // Caches the decoded, resized bitmap on disk, decodes it at 2 bytes per pixel in
                // RGB_565, and sizes it to a square of iconSize on each side.
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                options.format(DecodeFormat.PREFER_RGB_565);
                options.override(iconSize, iconSize);
                // Uses the application context, so the request is not tied to an activity's
                // lifecycle; the listener is built with the current item.
                Glide.with(AppContextHolder.getContext()).asBitmap().load(new GlideUrl(logoUrl)).apply(options)
                        .listener(new ThumbnailRequestListener(presenter)).into(logoView);
            }
        }
        if ((flags & 13) != 0) {
            this.titleView.setVisibility(titleVisibility);
            // TextViewBindingAdapter sets the text only when it differs from what the view already
            // shows.
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
