/*
 * Item decoration that runs after the children are drawn, and only on API 28 and later. For each
 * visible item holder of the two adapters it reads a style value and passes it to itemRounder.h.
 * It then calls itemRounder.a with the child view and the canvas. After the loop it calls
 * edgeRounder.a once with the canvas.
 */
package com.samsung.android.mateagent.setting;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import androidx.appcompat.e.b;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.mateagent.setting.blocked.adapter.BlockedAccAdapter;
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListAdapter;

public class RoundedDecoration extends RecyclerView.ItemDecoration {
    private b itemRounder;
    private b edgeRounder;

    public RoundedDecoration(b itemRounder, b edgeRounder) {
        this.itemRounder = itemRounder;
        this.edgeRounder = edgeRounder;
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Below API 28 the decoration draws nothing beyond the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                // Holders of any other type, such as headers, are skipped.
                if (viewHolder instanceof AccessoryListAdapter.ItemViewHolder
                        || viewHolder instanceof BlockedAccAdapter.ItemViewHolder) {
                    int viewType;
                    if (viewHolder instanceof AccessoryListAdapter.ItemViewHolder) {
                        viewType = ((AccessoryListAdapter.ItemViewHolder) viewHolder).getRoundedCorners();
                    } else {
                        viewType = ((BlockedAccAdapter.ItemViewHolder) viewHolder).getItemStyle();
                    }
                    // Only 3, 12 and 15 are passed through; any other value, e.g. 7, is passed as
                    // 0.
                    switch (viewType) {
                        case 3:
                            itemRounder.h(3);
                            break;
                        case 12:
                            itemRounder.h(12);
                            break;
                        case 15:
                            itemRounder.h(15);
                            break;
                        default:
                            itemRounder.h(0);
                            break;
                    }
                    itemRounder.a(view, c);
                }
            }
            // Runs once per frame, after every child is handled.
            edgeRounder.a(c);
        }
    }
}
