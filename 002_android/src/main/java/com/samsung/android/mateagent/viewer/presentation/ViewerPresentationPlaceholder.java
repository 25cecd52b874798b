package com.samsung.android.mateagent.viewer.presentation;

/**
 * Has no members. BadgeManager creates the one that BadgePresenter holds.
 */
public final class ViewerPresentationPlaceholder {
}
