package com.samsung.android.mateagent.viewer.badge.domain.model;

import androidx.databinding.a_2;

/**
 * Reordering these constants changes their ordinal() values and compareTo order.
 */
public final class Badge extends a_2 {

    /**
     * Badge types
     */
    public enum BadgeType
    {
        NEW,
        EXCLUSIVE
    }
}
