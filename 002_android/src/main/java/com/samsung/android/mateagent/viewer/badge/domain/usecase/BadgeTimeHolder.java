/*
 * Holds one BadgeRepository reference in a public field for code working with badge timing.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;

public final class BadgeTimeHolder {
    public BadgeRepository repository;

    public BadgeTimeHolder(BadgeRepository repository) {
        this.repository = repository;
    }
}
