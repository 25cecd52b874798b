/*
 * Defines the start flow's states and the Navigator contract a screen implements, so the flow can
 * show intro, start, error and progress views, go home or exit.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import com.samsung.android.mateagent.lite.domain.model.StartData;

public interface Start {

    enum State {
        ANIMATION, INTRO, SKIP, START, UPDATE, READY_TO_INSTALLER, WEB_VIEW, EXIT
    }

    interface Navigator {

        void setStartView(final StartData data);

        void setIntroView(final StartData data);

        void scheduleIntroSkipButton();

        void showErrorDialog(final int type);

        void showProgress();

        void hideProgressAndShowFailure();

        void goHome();

        void exit();
    }
}
