/*
 * Tracks which dot in a row of dot images is selected by swapping each dot between a selected and
 * an unselected drawable. The images array and both drawable ids must be set before select is
 * called.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public final class DotIndicator {
    /**
     * Margin in pixels on every side of each dot, for whoever lays the dots out.
     */
    public int margin;
    public Context mContext;
    public ImageView[] images;
    public int selectedImageRes;
    public int unselectedImageRes;

    public DotIndicator(Context context) {
        this.mContext = context;
    }

    public final void select(int position) {
        for (int i = 0; i < this.images.length; i++) {
            if (i == position) {
                this.images[i].setImageResource(this.selectedImageRes);
                setTagChecked(this.images[i], true);
            } else {
                try {
                    // Each dot's state is kept as a Boolean tag under its own view id, so only a
                    // dot already marked selected is redrawn as unselected.
                    if (((Boolean) this.images[i].getTag(this.images[i].getId())).booleanValue()) {
                        this.images[i].setImageResource(this.unselectedImageRes);
                        setTagChecked(this.images[i], false);
                    }
                } catch (NullPointerException e) {
                    return;
                }
            }
        }
    }

    /**
     * View.setTag with a key requires that key to be an application resource id, so every dot
     * needs an id defined in resources.
     */
    private static void setTagChecked(View view, boolean isSelected) {
        view.setTag(view.getId(), Boolean.valueOf(isSelected));
    }
}
