/*
 * Queue entry that pairs an item id with its target view and the starter that loads the image into
 * that view; its fields are public and mutable.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import android.widget.ImageView;

public final class LoadableItem {
    public long mItemId;
    public ImageView imageView;
    public ImageLoadingStarter loader;

    public LoadableItem(long itemId, ImageView imageView, ImageLoadingStarter loader) {
        this.mItemId = itemId;
        this.imageView = imageView;
        this.loader = loader;
    }
}
