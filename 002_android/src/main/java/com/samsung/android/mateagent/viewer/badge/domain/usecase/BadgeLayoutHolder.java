/*
 * Holds one BadgePresenter reference in a public field for code needing the shared presenter.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.repository.BadgePresenter;

public final class BadgeLayoutHolder {
    public BadgePresenter presenter;

    public BadgeLayoutHolder(BadgePresenter presenter) {
        this.presenter = presenter;
    }
}
