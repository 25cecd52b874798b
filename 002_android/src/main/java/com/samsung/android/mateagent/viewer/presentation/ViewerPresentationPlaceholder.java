package com.samsung.android.mateagent.viewer.presentation;

/**
 * Has no members and is never instantiated by the code shown.
 */
public final class ViewerPresentationPlaceholder {
}
