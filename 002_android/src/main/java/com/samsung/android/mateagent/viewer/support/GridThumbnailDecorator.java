/*
 * Sizes thumbnails for a grid whose column count and usable width depend on device orientation.
 * The constructor and updateLayout store the orientation and recompute contentWidth: the parent
 * width minus the spacing before, between and after every column. applySize then splits
 * contentWidth evenly across the columns. Each height comes from either the item's own ratio or a
 * fixed 16:9 shape.
 */
package com.samsung.android.mateagent.viewer.support;

import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ThumbnailLogicContract;

public final class GridThumbnailDecorator implements ThumbnailDecorator {
    private int columns;
    private int contentWidth;
    private int orientation;
    private int spacing;

    public GridThumbnailDecorator(int parentWidth, int columns, int spacing) {
        this.columns = columns;
        this.spacing = spacing;
        updateLayout(DeviceInfo2.getOrientation(), parentWidth);
    }

    @Override
    public final void updateLayout(int deviceOrientation, int parentWidth) {
        // The orientation is set before the width is computed because getColumnCount reads it.
        this.orientation = deviceOrientation;
        updateColumnWidth(parentWidth);
    }

    private void updateColumnWidth(int parentWidth) {
        // Example: width 1080, 2 columns and spacing 8 in orientation 1 give 1080 - 3 * 8 = 1056.
        // setColumnCount does not redo this, so updateLayout must follow it.
        this.contentWidth = parentWidth - ((getColumnCount() + 1) * this.spacing);
    }

    @Override
    public final void applySize(ThumbnailLogicContract thumbnailLogicContract) {
        int columnCount = getColumnCount();
        // One column in orientation 1, or two counted columns (one base column) in orientation 2,
        // use a fixed 16:9 shape. Every other layout uses the item's own ratio, and
        // getOriginalWidth() must be non-zero.
        if ((columnCount != 1 || this.orientation != 1) && (columnCount != 2 || this.orientation != 2)) {
            // Example: 1056 split over 2 columns gives width 528; a 1920x1080 source then gets
            // height 528 / 1920 * 1080 = 297.
            thumbnailLogicContract.setThumbnailWidth(this.contentWidth / columnCount);
            thumbnailLogicContract.setThumbnailHeight((int) (((((float) this.contentWidth) / columnCount) / thumbnailLogicContract.getOriginalWidth()) * thumbnailLogicContract.getOriginalHeight()));
            return;
        }
        thumbnailLogicContract.setThumbnailWidth(this.contentWidth / columnCount);
        // With one column, width 1080 and spacing 8, the width is 1064 and the height is 1064 / 16
        // * 9 = 598.5, truncated to 598.
        thumbnailLogicContract.setThumbnailHeight((int) (((((float) this.contentWidth) / ((float) columnCount)) / 16.0f) * 9.0f));
    }

    @Override
    public final int getColumnCount() {
        // Orientation 2 shows one column more than the configured count.
        if (this.orientation == 2) {
            return this.columns + 1;
        }
        return this.columns;
    }

    @Override
    public final void setColumnCount(int columns) {
        this.columns = columns;
    }

    @Override
    public final int getSpacing() {
        return this.spacing;
    }
}
