/*
 * Builds the table of exclusive badge layouts, each with a badge drawable and a matching help
 * drawable, keyed by a running counter plus one fixed key. Entries carry size resources only;
 * every margin is 0.
 */
package com.samsung.android.mateagent.viewer.badge;

import android.util.SparseArray;

import com.samsung.android.mateagent.R;

public final class BadgeIconSetTwo {
    /**
     * Post-increment hands out keys 1 to 7 in call order, leaving nextKey at 8; inserting a line
     * shifts the key of every later entry.
     */
    private int nextKey = 1;
    public SparseArray<BadgeLayoutItem> styles = new SparseArray<>();

    public BadgeIconSetTwo() {
        // The first call gets key 1, so exclusive_7 sits at key 1 and exclusive_1 to exclusive_6
        // sit at keys 2 to 7.
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_7, R.drawable.viewer_help_ic_exclusive_7, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_1, R.drawable.viewer_help_ic_exclusive_1, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_2, R.drawable.viewer_help_ic_exclusive_2, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_3, R.drawable.viewer_help_ic_exclusive_3, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_4, R.drawable.viewer_help_ic_exclusive_4, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_5, R.drawable.viewer_help_ic_exclusive_5, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
        // Key 7 is the only entry with a separate height resource.
        this.styles.append(nextKey++, new BadgeLayoutItem<>(R.drawable.viewer_ic_exclusive_6, R.drawable.viewer_help_ic_exclusive_6, R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_6_heigh, 0, 0, 0, 0));
        // Appended after key 7, so the ascending order that SparseArray.append favours still
        // holds; its icon and help icon are empty strings instead of resource ids.
        this.styles.append(999, new BadgeLayoutItem<>("", "", R.dimen.imageviewer_ic_exclusive_badge_1_size, R.dimen.imageviewer_ic_exclusive_badge_1_size, 0, 0, 0, 0));
    }
}
