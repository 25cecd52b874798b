/*
 * Base data binding for one content list item. It holds the item layout's four views and the bound
 * DefaultContent, and leaves setContent to a concrete binding. getContent returns whatever the
 * last setContent stored, or null before the first call.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;

public abstract class ContentItemBinding extends ViewDataBinding {
    // variables
    protected DefaultContent mItem;

    // views
    public final ImageView thumbnailView;
    public final FrameLayout clickView;
    public final ImageButton playButton;
    public final TextView durationView;

    protected ContentItemBinding(Object obj, View root, int localFieldCount, ImageView imageView, FrameLayout container, ImageButton playButton, TextView durationView) {
        // Three observable slots are reserved, matching the item, video logic and photo logic
        // slots that LayoutImagesListItemBinding registers.
        super(obj, root, 3);
        this.thumbnailView = imageView;
        this.clickView = container;
        this.playButton = playButton;
        this.durationView = durationView;
    }

    public final DefaultContent getContent() { return mItem; }

    /**
     * The shown implementation stores the item in mItem, which is what getContent returns.
     */
    public abstract void setContent(DefaultContent item);
}
