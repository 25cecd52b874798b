package com.samsung.android.mateagent.lite.presentation.start;

import com.samsung.android.mateagent.lite.domain.model.StartData;

public interface Start {

    enum State {
        ANIMATION, INTRO, SKIP, START, UPDATE, READY_TO_INSTALLER, WEB_VIEW, EXIT
    }

    interface Navigator {

        void showPage(final int pos);

        void showIntro();

        void showStartButtons(final StartData data);

        void showTextButtons(final StartData data);

        void showUpdate();

        void showReadyToInstall();

        void showWebView();

        void exit();
    }
}
