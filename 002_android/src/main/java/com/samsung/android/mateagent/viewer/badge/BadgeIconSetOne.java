/*
 * Builds a fixed table of hot badge layouts keyed by integer style number, one BadgeLayoutItem per
 * key. Each item holds a drawable, a help icon slot and dimension resource ids for size and
 * margins. The table is filled once in the constructor and exposed through the public styles field
 * for callers to look up by key.
 */
package com.samsung.android.mateagent.viewer.badge;

import android.util.SparseArray;

import com.samsung.android.mateagent.R;

public final class BadgeIconSetOne {
    /**
     * Raw element type: the 999 entry holds String icon values while the others hold resource ids,
     * so a reader must check the type of iconResId before using it.
     */
    public SparseArray<BadgeLayoutItem> styles = new SparseArray<>();

    /**
     * Keys are appended in ascending order (8 to 14, then 999); SparseArray.append is cheapest
     * when each key is larger than all present, so keeping this order avoids the slower insertion
     * path. Every entry passes 0 as the help icon.
     */
    public BadgeIconSetOne() {
        this.styles.append(8, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_1, 0, R.dimen.imageviewer_ic_hot_badge_1_size, R.dimen.imageviewer_ic_hot_badge_1_size, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin));
        this.styles.append(9, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_2, 0, R.dimen.imageviewer_ic_hot_badge_1_size, R.dimen.imageviewer_ic_hot_badge_1_size, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin));
        // Keys 8 and 9 share the badge_1 size and margin; keys 10 and 11 share badge_3 in the same
        // slots.
        this.styles.append(10, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_3, 0, R.dimen.imageviewer_ic_hot_badge_3_size, R.dimen.imageviewer_ic_hot_badge_3_size, R.dimen.imageviewer_ic_hot_badge_3_margin, R.dimen.imageviewer_ic_hot_badge_3_margin, R.dimen.imageviewer_ic_hot_badge_3_margin, R.dimen.imageviewer_ic_hot_badge_3_margin));
        this.styles.append(11, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_4, 0, R.dimen.imageviewer_ic_hot_badge_3_size, R.dimen.imageviewer_ic_hot_badge_3_size, R.dimen.imageviewer_ic_hot_badge_3_margin, R.dimen.imageviewer_ic_hot_badge_3_margin, R.dimen.imageviewer_ic_hot_badge_3_margin, R.dimen.imageviewer_ic_hot_badge_3_margin));
        // Keys 12 to 14 take a separate width and height and distinct top, left and right margin
        // resources.
        this.styles.append(12, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_5, 0, R.dimen.imageviewer_ic_hot_badge_5_width, R.dimen.imageviewer_ic_hot_badge_5_height, R.dimen.imageviewer_ic_hot_badge_5_margin_top, R.dimen.imageviewer_ic_hot_badge_5_margin_left, R.dimen.imageviewer_ic_hot_badge_5_margin_right, R.dimen.imageviewer_ic_hot_badge_5_margin_right));
        this.styles.append(13, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_6, 0, R.dimen.imageviewer_ic_hot_badge_5_width, R.dimen.imageviewer_ic_hot_badge_5_height, R.dimen.imageviewer_ic_hot_badge_5_margin_top, R.dimen.imageviewer_ic_hot_badge_5_margin_left, R.dimen.imageviewer_ic_hot_badge_5_margin_right, R.dimen.imageviewer_ic_hot_badge_5_margin_right));
        this.styles.append(14, new BadgeLayoutItem<>(R.drawable.viewer_ic_hot_7, 0, R.dimen.imageviewer_ic_hot_badge_5_width, R.dimen.imageviewer_ic_hot_badge_5_height, R.dimen.imageviewer_ic_hot_badge_5_margin_top, R.dimen.imageviewer_ic_hot_badge_5_margin_left, R.dimen.imageviewer_ic_hot_badge_5_margin_right, R.dimen.imageviewer_ic_hot_badge_5_margin_right));
        this.styles.append(999, new BadgeLayoutItem<>("", "", R.dimen.imageviewer_ic_hot_badge_1_size, R.dimen.imageviewer_ic_hot_badge_1_size, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin, R.dimen.imageviewer_ic_hot_badge_1_margin));
    }
}
