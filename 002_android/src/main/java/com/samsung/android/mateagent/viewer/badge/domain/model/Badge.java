/*
 * An observable data-binding model whose only member is the enum of badge kinds.
 */
package com.samsung.android.mateagent.viewer.badge.domain.model;

import androidx.databinding.BaseObservable;

public final class Badge extends BaseObservable {

    /**
     * Badge types
     */
    public enum BadgeType
    {
        NEW,
        EXCLUSIVE
    }
}
