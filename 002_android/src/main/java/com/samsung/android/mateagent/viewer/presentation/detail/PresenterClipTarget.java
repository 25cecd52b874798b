/*
 * Wraps the viewer presenter as a VideoClipTarget, passed with the presenter's delete-clip
 * command.
 */
package com.samsung.android.mateagent.viewer.presentation.detail;

import com.samsung.android.mateagent.viewer.presentation.core.VideoClipTarget;

final class PresenterClipTarget implements VideoClipTarget {
    final ContentViewerPresenter presenter;

    PresenterClipTarget(ContentViewerPresenter viewerPresenter) {
        this.presenter = viewerPresenter;
    }
}
