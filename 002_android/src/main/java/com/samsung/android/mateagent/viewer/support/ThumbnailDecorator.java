/*
 * Sizing contract for thumbnail grids. It holds the column count and spacing, and applies widths
 * and heights after updateLayout reports the orientation and parent width.
 */
package com.samsung.android.mateagent.viewer.support;

import com.samsung.android.mateagent.viewer.presentation.model.logic.ThumbnailLogicContract;

public interface ThumbnailDecorator {
    void applySize(ThumbnailLogicContract thumbnailLogicContract);

    int getColumnCount();

    int getSpacing();

    void setColumnCount(int columnCount);

    void updateLayout(int orientation, int parentWidth);
}
