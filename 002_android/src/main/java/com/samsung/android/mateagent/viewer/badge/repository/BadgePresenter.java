/*
 * Carries the badge layout item that BadgeLayoutUseCase computes, along with the logger and view
 * placeholder it is built with.
 */
package com.samsung.android.mateagent.viewer.badge.repository;

import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.badge.BadgeLayoutItem;
import com.samsung.android.mateagent.viewer.presentation.ViewerPresentationPlaceholder;

public final class BadgePresenter {
    private LogUtil mLogUtil;
    private ViewerPresentationPlaceholder view;
    /**
     * Null until BadgeLayoutUseCase assigns it, and reassigned for every badge processed.
     */
    public BadgeLayoutItem currentLayoutItem;

    public BadgePresenter(LogUtil mLogUtil, ViewerPresentationPlaceholder view) {
        this.mLogUtil = mLogUtil;
        this.view = view;
    }
}
