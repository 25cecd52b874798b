/*
 * Holds one BadgeRepository reference in a public field so callers can reach shared badge state.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;

public final class BadgeStateHolder {
    public BadgeRepository repository;

    public BadgeStateHolder(BadgeRepository repository) {
        this.repository = repository;
    }
}
