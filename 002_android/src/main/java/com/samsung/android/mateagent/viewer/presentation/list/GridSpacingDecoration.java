/*
 * Gives each cell of a staggered grid horizontal and top gaps chosen from its column and adapter
 * position.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int rightSpacing;
    private int leftSpacing;
    private int topSpacing;

    GridSpacingDecoration(int leftSpacing, int rightSpacing, int topSpacing) {
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This is -1 when the view has no adapter position, which gives it no top gap.
        int itemPosition = parent.getChildAdapterPosition(view);
        int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();

        // The first column gets only a left gap, and with more than two columns the last column
        // gets only a right gap; other columns get both. With 3 columns, index 0 gets left, 2 gets
        // right and 1 gets both; with 2 columns, index 1 gets both; a single column gets both.
        if (spanIndex == 0 && spanCount > 1) {
            outRect.right = 0;
            outRect.left = leftSpacing;
        }  else if (spanCount > 2 && spanIndex == spanCount - 1) {
            outRect.right = rightSpacing;
            outRect.left = 0;
        } else {
            outRect.right = rightSpacing;
            outRect.left = leftSpacing;
        }

        // items below the first row get a top gap
        if (itemPosition >= spanCount) {
            outRect.top = topSpacing;
        }
    }
}
